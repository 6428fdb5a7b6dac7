/*
 * Turns a server-side right click with one of five plain items into its power. For those items the
 * click is cancelled first, so the item's own use never runs. The access check can then stop the
 * power with a message, and the cancellation result reports whether it went off. Move choice for
 * Shun Shun Rikka and Idle Transfiguration is an index kept in each stack's tag: sneak-use
 * advances it, and plain use hands it to the matching system.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Uses of the plain power items: Hakai erases the faced target, Shun Shun Rikka and Idle Transfiguration run their
 * selected move (sneak-use selects the next), and the two transformations are put on by using them.
 */
public final class PowerEventHandler {
    public static final String ORIHIME_MOVE = "ShunShunRikkaMove";
    public static final String TRANSFIGURATION_MOVE = "IdleTransfigurationMove";
    private static final double HAKAI_RANGE = 24.0;

    @SubscribeEvent
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        boolean hakai = stack.m_150930_(V6Items.HAKAI.get());
        boolean orihime = stack.m_150930_(V6Items.SHUN_SHUN_RIKKA.get());
        boolean transfiguration = stack.m_150930_(V6Items.IDLE_TRANSFIGURATION.get());
        boolean transformation = stack.m_150930_(V6Items.MASTERED_ULTRA_INSTINCT.get()) || stack.m_150930_(V6Items.ULTRA_EGO.get());
        if (!hakai && !orihime && !transfiguration && !transformation) {
            return;
        }
        // Cancelled before the access check, so a denied player gets the message and a FAIL result
        // rather than the item's normal use.
        event.setCanceled(true);
        if (!LegendaryAccess.isAllowed(player)) {
            LegendaryAccess.denyWithMessage(player);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        boolean done;
        if (hakai) {
            LivingEntity target = PowerTargets.faced(player, HAKAI_RANGE);
            // Fails when nothing is faced within 24 blocks or when HakaiSystem refuses the target.
            done = target != null && HakaiSystem.beginOnTarget(player, target);
        } else if (orihime) {
            done = player.m_6144_() ? select(player, stack, ORIHIME_MOVE, OrihimePowerSystem.MOVES)
                    : OrihimePowerSystem.use(player, stack.m_41784_().m_128451_(ORIHIME_MOVE));
        } else if (transfiguration) {
            done = player.m_6144_() ? select(player, stack, TRANSFIGURATION_MOVE, IdleTransfigurationSystem.MOVES)
                    : IdleTransfigurationSystem.use(player, stack, stack.m_41784_().m_128451_(TRANSFIGURATION_MOVE));
        } else {
            // Putting the transformation on swaps it with whatever the head slot held.
            ItemStack worn = player.m_6844_(EquipmentSlot.HEAD);
            // A copy goes on the head and the hand receives the old head item, which may be empty,
            // so the held stack is replaced rather than duplicated.
            player.m_8061_(EquipmentSlot.HEAD, stack.m_41777_());
            player.m_21008_(event.getHand(), worn);
            done = true;
        }
        event.setCancellationResult(done ? InteractionResult.SUCCESS : InteractionResult.FAIL);
    }

    private static boolean select(ServerPlayer player, ItemStack stack, String tag, String[] moves) {
        // Wraps past the last move: with four Orihime moves and 3 stored, next is 0. A stack with
        // no stored index reads 0, so the first sneak selects move 1.
        int next = Math.floorMod(stack.m_41784_().m_128451_(tag) + 1, moves.length);
        stack.m_41784_().m_128405_(tag, next);
        player.m_5661_(Component.m_237113_(moves[next]).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    private PowerEventHandler() {
    }
}
