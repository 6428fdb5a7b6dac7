/*
 * Deferred register for the mod's single creative tab, void_scythe_tab. Its title comes from the
 * itemGroup.voidscythe translation key, and a Void Scythe stack serves as its icon.
 */
package com.sysalix.voidscythe.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The mod's creative tab, shown with the Void Scythe; its items are added by the tab-contents event. */
public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "voidscythe");

    /**
     * The icon supplier reads ModItems.VOID_SCYTHE lazily, when the icon is first needed, after
     * item registration has run.
     */
    public static final RegistryObject<CreativeModeTab> VOID_SCYTHE_TAB = TABS.register("void_scythe_tab",
            () -> CreativeModeTab.m_257815_()
                    .m_257941_(Component.m_237115_("itemGroup.voidscythe"))
                    .m_257737_(() -> new ItemStack(ModItems.VOID_SCYTHE.get()))
                    .m_257652_());

    private ModCreativeTabs() {
    }
}
