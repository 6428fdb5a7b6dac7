// Stand-in for Minecraft's CreativeModeTab: a titled tab with an icon; its contents come from the tab-contents event.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Only a title and an icon are built; Minecraft's builder also takes the tab's display items,
 * which this stub lacks.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;

    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
    }

    /** builder */
    public static Builder m_257815_() {
        return new Builder();
    }

    public static class Builder {
        private Component displayName = Component.m_237113_("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;

        /** title */
        public Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(displayName, iconGenerator);
        }
    }
}
