// Stand-in for Minecraft's Screen: a GUI screen with a title, shown through Minecraft.setScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** hasShiftDown: either shift key held. */
    public static boolean m_96638_() {
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 340)
                || com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 344);
    }

    /** hasControlDown: either control key held. */
    public static boolean m_96637_() {
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 341)
                || com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 345);
    }
}
