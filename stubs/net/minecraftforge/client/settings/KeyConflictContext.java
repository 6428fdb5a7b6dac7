// Stand-in for Forge's KeyConflictContext: IN_GAME mappings are live only while no screen is open, GUI ones only
// while one is.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME;

    @Override
    public boolean isActive() {
        Minecraft mc = Minecraft.m_91087_();
        boolean screenOpen = mc != null && mc.f_91080_ != null;
        return this == UNIVERSAL || (this == GUI) == screenOpen;
    }
}
