/*
 * Deferred item register. The Void Scythe and the three treasures are plain single-stack Items
 * made by weapon(). The other weapons use their own classes, and the four outfit pieces go through
 * armor(). Each RegistryObject resolves only after the register has run on the mod bus.
 * legendaryWeapons gathers seven of these into one list, leaving out the armor and the treasures.
 */
package com.sysalix.voidscythe.registry;

import com.sysalix.voidscythe.item.DangaiTensaZangetsuItem;
import com.sysalix.voidscythe.item.KeyToTheGateOfBabylonItem;
import com.sysalix.voidscythe.item.KingOfCursesItem;
import com.sysalix.voidscythe.item.ModuloYujiItem;
import com.sysalix.voidscythe.item.SixEyesLimitlessItem;
import com.sysalix.voidscythe.item.YujiItadoriArmorItem;

import java.util.List;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The legacy voidscythe items: the legendary weapons, Yuji Itadori's outfit and the Gate of Babylon treasures. */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "voidscythe");

    /**
     * Also serves as the icon of the creative tab in ModCreativeTabs.
     */
    public static final RegistryObject<Item> VOID_SCYTHE = ITEMS.register("void_scythe", ModItems::weapon);
    public static final RegistryObject<Item> KEY_TO_THE_GATE_OF_BABYLON = ITEMS.register("key_to_the_gate_of_babylon", KeyToTheGateOfBabylonItem::new);
    /**
     * Fully qualified here, since EaItem is not imported.
     */
    public static final RegistryObject<Item> EA = ITEMS.register("ea", com.sysalix.voidscythe.item.EaItem::new);
    public static final RegistryObject<SixEyesLimitlessItem> SIX_EYES_LIMITLESS = ITEMS.register("six_eyes_limitless", SixEyesLimitlessItem::new);
    public static final RegistryObject<KingOfCursesItem> KING_OF_CURSES = ITEMS.register("king_of_curses", KingOfCursesItem::new);
    public static final RegistryObject<ModuloYujiItem> MODULO_YUJI = ITEMS.register("modulo_yuji", ModuloYujiItem::new);
    public static final RegistryObject<DangaiTensaZangetsuItem> DANGAI_TENSA_ZANGETSU = ITEMS.register("dangai_tensa_zangetsu", DangaiTensaZangetsuItem::new);

    /**
     * Each ArmorItem type is registered once, one for each slot that isWearingFullSet checks.
     */
    public static final RegistryObject<YujiItadoriArmorItem> YUJI_ITADORI_HELMET = armor("yuji_itadori_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<YujiItadoriArmorItem> YUJI_ITADORI_CHESTPLATE = armor("yuji_itadori_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<YujiItadoriArmorItem> YUJI_ITADORI_LEGGINGS = armor("yuji_itadori_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<YujiItadoriArmorItem> YUJI_ITADORI_BOOTS = armor("yuji_itadori_boots", ArmorItem.Type.BOOTS);

    /** The treasures the gate fires; a gate projectile renders as its kind's treasure. */
    public static final RegistryObject<Item> GRAM = ITEMS.register("gram", ModItems::weapon);
    public static final RegistryObject<Item> DAINSLEIF = ITEMS.register("dainsleif", ModItems::weapon);
    public static final RegistryObject<Item> VAJRA = ITEMS.register("vajra", ModItems::weapon);

    private ModItems() {
    }

    /** Every legendary weapon, whose vanilla item cooldowns /resetcd clears. */
    public static List<RegistryObject<? extends Item>> legendaryWeapons() {
        // List.of builds a new unmodifiable list on each call. Callers should call get() on its
        // entries only after registration.
        return List.of(VOID_SCYTHE, KEY_TO_THE_GATE_OF_BABYLON, EA, SIX_EYES_LIMITLESS, KING_OF_CURSES, MODULO_YUJI,
                DANGAI_TENSA_ZANGETSU);
    }

    /**
     * Makes a new Item each time the supplier runs, so each registered name gets its own object.
     */
    private static Item weapon() {
        return new Item(new Item.Properties().m_41487_(1));
    }

    /**
     * Hands a supplier to the register instead of building the item now, so the armor is created
     * when registration runs.
     */
    private static RegistryObject<YujiItadoriArmorItem> armor(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new YujiItadoriArmorItem(type));
    }
}
