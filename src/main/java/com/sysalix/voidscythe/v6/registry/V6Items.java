/*
 * Creates every expansion item through one deferred register under the "voidscythe" namespace.
 * Most entries go through plain(), which makes a bare Item with a stack limit of one, so their
 * behaviour lives in the systems that test for them. The ability items get their own classes, and
 * the six hollow entries share HollowPowerItem with a different Power each. The static fields only
 * queue suppliers; the items exist once register() has attached the register to the mod bus, and
 * before then get() on any field has nothing to return.
 */
package com.sysalix.voidscythe.v6.registry;

import com.sysalix.voidscythe.v6.item.HogyokuItem;
import com.sysalix.voidscythe.v6.item.HollowPowerItem;
import com.sysalix.voidscythe.v6.item.MalevolentLimitlessItem;
import com.sysalix.voidscythe.v6.item.MenmaReleaseItem;
import com.sysalix.voidscythe.v6.item.NydoCreditItem;
import com.sysalix.voidscythe.v6.item.TenShadowsItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The expansion's items. Powers of the plain items (Hakai, the transformations, Shun Shun Rikka, Idle
 * Transfiguration) are run by PowerEventHandler; the ability items carry their own moves.
 */
public final class V6Items {
    /**
     * Shared by plain() and hollow(). Every field below queues a supplier here, and the suppliers
     * run only when Forge fires item registration.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "voidscythe");

    /**
     * Only their registry names tell these plain items apart. Code that gives them a power
     * compares held stacks against these fields, as PowerEventHandler and ChakraSystem do.
     */
    public static final RegistryObject<Item> MAKIMA_CONTRACT = plain("makima_contract");
    public static final RegistryObject<Item> SUNSHINE = plain("sunshine");
    public static final RegistryObject<Item> DIVINE_AXE_RITA = plain("divine_axe_rita");
    public static final RegistryObject<Item> ALMIGHTY = plain("almighty");
    public static final RegistryObject<Item> HAKAI = plain("hakai");
    public static final RegistryObject<Item> MASTERED_ULTRA_INSTINCT = plain("mastered_ultra_instinct");
    public static final RegistryObject<Item> ULTRA_EGO = plain("ultra_ego");
    public static final RegistryObject<Item> BASE_SHARINGAN = plain("base_sharingan");
    public static final RegistryObject<Item> AMATERASU_MANGEKYO = plain("amaterasu_mangekyo");
    public static final RegistryObject<Item> KAMUI_MANGEKYO = plain("kamui_mangekyo");
    public static final RegistryObject<Item> ETERNAL_MANGEKYO = plain("eternal_mangekyo");
    public static final RegistryObject<Item> RINNEGAN = plain("rinnegan");
    public static final RegistryObject<Item> MANGEKYO_FUSION_SCROLL = plain("mangekyo_fusion_scroll");
    public static final RegistryObject<Item> MEDICAL_SCROLL = plain("medical_scroll");
    public static final RegistryObject<Item> EYE_SCALPEL = plain("eye_scalpel");
    public static final RegistryObject<Item> AKATSUKI_CLOAK = plain("akatsuki_cloak");
    public static final RegistryObject<Item> MENMA_RELEASE = ITEMS.register("menma_release",
            () -> new MenmaReleaseItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SHUN_SHUN_RIKKA = plain("shun_shun_rikka");
    public static final RegistryObject<Item> IDLE_TRANSFIGURATION = plain("idle_transfiguration");
    public static final RegistryObject<Item> MALEVOLENT_LIMITLESS = ITEMS.register("malevolent_limitless",
            () -> new MalevolentLimitlessItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HOGYOKU = ITEMS.register("hogyoku",
            () -> new HogyokuItem(new Item.Properties().m_41487_(1)));
    /**
     * One class serves all six hollow items; each is told apart by the Power its supplier
     * captures.
     */
    public static final RegistryObject<Item> HOLLOW_CERO = hollow("hollow_cero", HollowPowerItem.Power.CERO);
    public static final RegistryObject<Item> HOLLOW_BALA = hollow("hollow_bala", HollowPowerItem.Power.BALA);
    public static final RegistryObject<Item> HOLLOW_SONIDO = hollow("hollow_sonido", HollowPowerItem.Power.SONIDO);
    public static final RegistryObject<Item> HOLLOW_HIERRO = hollow("hollow_hierro", HollowPowerItem.Power.HIERRO);
    public static final RegistryObject<Item> HOLLOW_REGENERATION = hollow("hollow_regeneration", HollowPowerItem.Power.REGENERATION);
    public static final RegistryObject<Item> HOLLOW_GARGANTA = hollow("hollow_garganta", HollowPowerItem.Power.GARGANTA);
    public static final RegistryObject<Item> TEN_SHADOWS = ITEMS.register("ten_shadows",
            () -> new TenShadowsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BLACK_RECEIVER = plain("black_receiver");
    /**
     * Unlike every other entry, the credit gets default properties with no stack limit of one, so
     * it stacks like an ordinary item.
     */
    public static final RegistryObject<Item> NYDO_CREDIT = ITEMS.register("nydo_credit",
            () -> new NydoCreditItem(new Item.Properties()));

    /**
     * Must run once with the mod event bus during mod construction; without it none of the fields
     * above ever get a value.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /**
     * The name is also the registry path, so it must be unique within the namespace or the
     * deferred register rejects the duplicate.
     */
    private static RegistryObject<Item> plain(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties().m_41487_(1)));
    }

    /**
     * The lambda captures power, so each registry entry keeps the Power it was declared with.
     */
    private static RegistryObject<Item> hollow(String name, HollowPowerItem.Power power) {
        return ITEMS.register(name, () -> new HollowPowerItem(power, new Item.Properties().m_41487_(1)));
    }

    private V6Items() {
    }
}
