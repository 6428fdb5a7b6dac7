/*
 * Registers the mod's items in one deferred register, built through three kinds of supplier. The
 * first is an item's own class. The second is plain(), a bare item with a set stack size. The
 * third is thrown(), a stack of 64 whose use spawns a projectile of a ModEntities type. No item is
 * built until the register calls its supplier.
 */
package net.quavivel.init;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.entity.EntityKunaiExplosive;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.item.ItemByakugan;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemSuiton;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.item.ItemTenseigan;

/**
 * Quavivel items, registered by Quavivel. One line per item; an entry whose own item class exists uses it as its
 * supplier, the others are {@code plain()} items.
 */
public final class ModItems {
    /**
     * Every item below is registered through this register under the quavivel namespace.
     */
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "quavivel");

    // Basic jutsu natures and taijutsu.
    public static final RegistryObject<Item> NINJUTSU = REGISTRY.register("ninjutsu", () -> new ItemNinjutsu.RangedItem(new Item.Properties()));
    /**
     * Items made from their own classes get default properties, so their stack size is the
     * Item.Properties default; the plain entries set it to 1.
     */
    public static final RegistryObject<Item> TAIJUTSU = REGISTRY.register("taijutsu", () -> new ItemTaijutsu.RangedItem(new Item.Properties()));
    /**
     * plain(1) builds a bare item that does not stack and has no use behaviour of its own.
     */
    public static final RegistryObject<Item> KATON = REGISTRY.register("katon", plain(1));
    public static final RegistryObject<Item> SUITON = REGISTRY.register("suiton", () -> new ItemSuiton.RangedItem(new Item.Properties()));
    public static final RegistryObject<Item> RAITON = REGISTRY.register("raiton", () -> new ItemRaiton.RangedItem(new Item.Properties()));
    public static final RegistryObject<Item> FUTON = REGISTRY.register("futon", () -> new ItemFuton.RangedItem(new Item.Properties()));
    public static final RegistryObject<Item> DOTON = REGISTRY.register("doton", plain(1));

    // Kekkei genkai and kekkei mora.
    public static final RegistryObject<Item> SHIKOTSUMYAKU = REGISTRY.register("shikotsumyaku", plain(1));
    /**
     * An entry named senninka that is built from the senjutsu item class.
     */
    public static final RegistryObject<Item> SENNINKA = REGISTRY.register("senninka", () -> new ItemSenjutsu.RangedItem(new Item.Properties()));
    public static final RegistryObject<Item> HYOTON = REGISTRY.register("hyoton", plain(1));
    public static final RegistryObject<Item> YOOTON = REGISTRY.register("yooton", plain(1));
    public static final RegistryObject<Item> YOTON = REGISTRY.register("yoton", plain(1));
    public static final RegistryObject<Item> SHAKUTON = REGISTRY.register("shakuton", plain(1));
    public static final RegistryObject<Item> JITON = REGISTRY.register("jiton", plain(1));
    public static final RegistryObject<Item> BAKUTON = REGISTRY.register("bakuton", plain(1));
    public static final RegistryObject<Item> RANTON = REGISTRY.register("ranton", plain(1));
    public static final RegistryObject<Item> FUTTON = REGISTRY.register("futton", plain(1));
    public static final RegistryObject<Item> SHOTON = REGISTRY.register("shoton", plain(1));
    public static final RegistryObject<Item> KOTON = REGISTRY.register("koton", plain(1));
    public static final RegistryObject<Item> MEITON = REGISTRY.register("meiton", plain(1));
    public static final RegistryObject<Item> SWIFT_RELEASE = REGISTRY.register("swift_release", plain(1));
    public static final RegistryObject<Item> JINTON = REGISTRY.register("jinton", plain(1));
    public static final RegistryObject<Item> TENSEIGAN_CHAKRA_MODE = REGISTRY.register("tenseigan_chakra_mode", plain(1));

    // Dojutsu (eyes, worn on the HEAD slot).
    public static final RegistryObject<Item> SHARINGAN_HELMET = REGISTRY.register("sharingan_helmet", () -> new ItemSharingan.Base(new Item.Properties()));
    public static final RegistryObject<Item> BYAKUGAN_HELMET = REGISTRY.register("byakugan_helmet", () -> new ItemByakugan.Base(new Item.Properties()));
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_HELMET = REGISTRY.register("mangekyo_sharingan_helmet", () -> new ItemMangekyoSharingan.Base(new Item.Properties()));
    public static final RegistryObject<Item> RINNEGAN_HELMET = REGISTRY.register("rinnegan_helmet", () -> new ItemRinnegan.Base(new Item.Properties()));
    public static final RegistryObject<Item> TENSEIGAN_HELMET = REGISTRY.register("tenseigan_helmet", () -> new ItemTenseigan.Base(new Item.Properties()));
    public static final RegistryObject<Item> KETSURYUGAN_HELMET = REGISTRY.register("ketsuryugan_helmet", () -> new ItemKetsuryugan.Base(new Item.Properties()));

    // Tailed beast chakra cloak (put on by the cloak, worn as head, body and legs).
    public static final RegistryObject<Item> BIJU_CLOAK_HELMET = REGISTRY.register("biju_cloak_helmet", () -> new ItemBijuCloak.Piece(ArmorItem.Type.HELMET, new Item.Properties()));
    /**
     * Same class as the helmet; only the armour type passed in tells the three pieces apart.
     */
    public static final RegistryObject<Item> BIJU_CLOAK_BODY = REGISTRY.register("biju_cloak_body", () -> new ItemBijuCloak.Piece(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> BIJU_CLOAK_LEGS = REGISTRY.register("biju_cloak_legs", () -> new ItemBijuCloak.Piece(ArmorItem.Type.LEGGINGS, new Item.Properties()));

    // Weapons and tools.
    public static final RegistryObject<Item> KUNAI = REGISTRY.register("kunai",
            thrown((level, player) -> new EntityKunaiShuriken(ModEntities.KUNAI_PROJECTILE.get(), player, level)));
    /**
     * The throw code is the same as the kunai's; only the projectile class and its type differ.
     */
    public static final RegistryObject<Item> KUNAI_EXPLOSIVE = REGISTRY.register("kunai_explosive",
            thrown((level, player) -> new EntityKunaiExplosive(ModEntities.KUNAI_EXPLOSIVE_PROJECTILE.get(), player, level)));
    /**
     * Reuses the kunai's projectile class, but with the shuriken type.
     */
    public static final RegistryObject<Item> SHURIKEN = REGISTRY.register("shuriken",
            thrown((level, player) -> new EntityKunaiShuriken(ModEntities.SHURIKEN_PROJECTILE.get(), player, level)));
    public static final RegistryObject<Item> TOTSUKA_SWORD = REGISTRY.register("totsuka_sword", plain(1));
    public static final RegistryObject<Item> CHOKUTO = REGISTRY.register("chokuto", plain(1));
    public static final RegistryObject<Item> FLYING_THUNDER_GOD_KUNAI = REGISTRY.register("flying_thunder_god_kunai", () -> new ItemFlyingThunderGodKunai(new Item.Properties()));

    /**
     * Returns a fresh supplier, so each entry that uses it builds its own item.
     */
    private static Supplier<Item> plain(int maxStack) {
        return () -> new Item(new Item.Properties().m_41487_(maxStack));
    }

    /** A stack of 64 whose use throws one of them as the projectile made for it, along the player's look. */
    private static Supplier<Item> thrown(BiFunction<Level, Player, AbstractArrow> projectile) {
        // An anonymous Item whose only change is the use action, with stacks of 64.
        return () -> new Item(new Item.Properties().m_41487_(64)) {
            @Override
            public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.m_21120_(hand);
                // The projectile is spawned only on the server, while both sides shrink the stack
                // below so the client's view matches.
                if (!level.m_5776_()) {
                    AbstractArrow arrow = projectile.apply(level, player);
                    Vec3 look = player.m_20154_();
                    // Aims along the look with speed 1.5 and spread 1.0. The look vector is unit
                    // length, so the speed sets the starting velocity.
                    arrow.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 1.0F);
                    // Added to the level after aiming so it enters with its motion already set.
                    level.m_7967_(arrow);
                }
                // One item is used per use, with no cooldown. A stack of 64 drops to 63, and using
                // the last one leaves an empty stack.
                stack.m_41774_(1);
                // Sided success: success on the client and consume on the server, both carrying
                // the shrunk stack.
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
            }
        };
    }

    /**
     * Holds only static fields and helpers; it is never instantiated.
     */
    private ModItems() {
    }
}
