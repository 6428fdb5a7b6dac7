/*
 * Rebuilds the card text on every frame and draws it under the title: the profile name first, then
 * one line per DojutsuSlotInventory.Eye constant in declaration order, so the card never shows
 * stale slots.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;

/** The ninja card (N): the local player's name and the eyes equipped in each slot. */
public class CartaNinjaScreen extends Screen {
    public CartaNinjaScreen() {
        super(Component.m_237115_("gui.quavivel.carta_ninja"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new CartaNinjaScreen());
    }

    private List<Component> lines() {
        List<Component> lines = new ArrayList<>();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player the list stays empty, so only the title is drawn.
        if (player == null) {
            return lines;
        }
        lines.add(Component.m_237113_(player.m_36316_().getName()));
        for (DojutsuSlotInventory.Eye eye : DojutsuSlotInventory.Eye.values()) {
            ItemStack stack = DojutsuSlotInventory.getEyeDojutsu(player, eye);
            // Lower-cases the constant name with Locale.ROOT so the translation key does not
            // change with the default locale.
            lines.add(Component.m_237110_("gui.quavivel.carta_ninja.eye_" + eye.name().toLowerCase(java.util.Locale.ROOT),
                    stack.m_41619_() ? Component.m_237115_("gui.quavivel.carta_ninja.none") : stack.m_41786_()));
        }
        return lines;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 20, 0xFFFFFFFF);
        List<Component> lines = lines();
        // Rows start at y 40 and step 12 apart, so with three lines the last one sits at y 64.
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280137_(f_96547_, lines.get(i).getString(), f_96543_ / 2, 40 + i * 12, 0xFFFFFFFF);
        }
    }
}
