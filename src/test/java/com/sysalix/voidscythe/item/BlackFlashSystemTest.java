package com.sysalix.voidscythe.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.TrainingDummy;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Black Flash rides the normal hurt path: with ctrl held on the client the attacker's hit is amplified, then locked out
 *  until the server ticks. */
class BlackFlashSystemTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;

    /** Hurts a fresh 500-health dummy for 10 as the player and returns the damage it took. */
    private float hit() {
        // Use a fresh dummy for each hit so earlier damage, or invulnerability after the last
        // hurt, cannot lower the reading.
        TrainingDummy target = TrainingDummy.spawn(dev.m_284548_(), 2.0D, 2.0D);
        // Set max health first; health set above the current maximum would be capped.
        target.m_21051_(Attributes.f_22276_).m_22100_(500.0D);
        target.m_21153_(500.0F);
        target.m_6469_(dev.m_9236_().m_269111_().m_269075_(dev), 10.0F);
        // Remove the dummy straight away so dummies do not pile up in the level across hits.
        target.m_146870_();
        // Damage taken is 500 minus what is left, e.g. 500 - 450 = 50 for an amplified hit.
        return 500.0F - target.m_21223_();
    }

    /** Ctrl pressed or released on the client's keyboard; the client tells the server, which handles it a tick later. */
    private void ctrl(int action) {
        game.client.f_91068_.m_90893_(0L, 341, 0, action, 0); // left ctrl
        // Two ticks: one for the client to send the key state, one for the server to handle it.
        game.tick();
        game.tick();
    }

    @Test
    void forcedFlashAmplifiesLocksOutAndStartsItsCooldown() {
        ctrl(GLFW.GLFW_PRESS);
        assertEquals(10.0F, hit(), 1.0E-3F, "no supported weapon, no flash");

        dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SIX_EYES_LIMITLESS.get()));
        // Flash damage is 10 x 3.2 + 18 = 50 instead of 10.
        assertEquals(10.0F * 3.2F + 18.0F, hit(), 1.0E-3F);
        assertTrue(AbilityCooldowns.isOnCooldown(dev, ModItems.SIX_EYES_LIMITLESS.get(), "Forced Black Flash"));
        // A second hit before any server tick lands unamplified at 10.
        assertEquals(10.0F, hit(), 1.0E-3F, "locked out until the server ticks");

        // The full Yuji set alone qualifies; its forced cooldown is kept on the chestplate.
        dev.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        dev.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.YUJI_ITADORI_HELMET.get()));
        dev.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.YUJI_ITADORI_CHESTPLATE.get()));
        dev.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.YUJI_ITADORI_LEGGINGS.get()));
        dev.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.YUJI_ITADORI_BOOTS.get()));
        // Ticking clears the lockout from the weapon's flash before the set is tried.
        game.tick();
        game.tick();
        // The set gives the same amplification as the weapon: 50 damage.
        assertEquals(50.0F, hit(), 1.0E-3F);
        assertTrue(AbilityCooldowns.isOnCooldown(dev, ModItems.YUJI_ITADORI_CHESTPLATE.get(), "Forced Black Flash"));

        // Release ctrl and strip the armour so the player is left unequipped, as the main hand
        // already is.
        ctrl(GLFW.GLFW_RELEASE);
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            dev.m_8061_(slot, ItemStack.f_41583_);
        }
    }
}
