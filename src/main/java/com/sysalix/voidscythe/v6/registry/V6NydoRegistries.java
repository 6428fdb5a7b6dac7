/*
 * Queues two menu types and one block under the "voidscythe" namespace in two deferred registers,
 * both attached by register(). The menus come from IForgeMenuType.create, which builds a menu type
 * whose client-side factory also receives the extra buffer sent when the menu opens. Because of
 * this, each menu class must offer a constructor of that shape.
 */
package com.sysalix.voidscythe.v6.registry;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.gui.GuiMedicalScroll;
import net.quavivel.gui.SharinganCrowMenu;

/**
 * The Nydo port's menus (the Sharingan crow and the medical scroll) and blocks: the black flames of Amaterasu, which
 * burn in place, block nothing and cannot be mined.
 */
public final class V6NydoRegistries {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "voidscythe");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "voidscythe");

    public static final RegistryObject<MenuType<SharinganCrowMenu>> SHARINGAN_CROW_MENU =
            MENUS.register("sharingan_crow", () -> IForgeMenuType.create(SharinganCrowMenu::new));
    public static final RegistryObject<MenuType<GuiMedicalScroll.Menu>> MEDICAL_SCROLL_MENU =
            MENUS.register("medical_scroll", () -> IForgeMenuType.create(GuiMedicalScroll.Menu::new));
    /**
     * The float and the two flags go straight to this Block constructor, so what they set depends
     * on that constructor.
     */
    public static final RegistryObject<Block> AMATERASU_BLOCK = BLOCKS.register("amaterasu_block", () -> new Block(-1.0F, false, false));

    /**
     * Both registers must be attached to the mod bus or their entries never exist; the two are
     * independent, so their order does not matter.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
        BLOCKS.register(modBus);
    }

    private V6NydoRegistries() {
    }
}
