/*
 * Right-click handler for the Key. On the client it reports a consumed success and does nothing.
 * On the server it checks operator access, asks FateGateProjectileSystem for one volley of a
 * randomly picked treasure kind, and starts the vanilla cooldown and shows the gold title only
 * when at least one treasure launched.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.world.entity.GateProjectileKind;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Key to the Gate of Babylon: using it opens the gate for one volley of a random treasure, then the Key cools down. */
public class KeyToTheGateOfBabylonItem extends Item {
    /**
     * Treasures requested per use. fire can launch fewer when the caster is near MAX_ACTIVE, for
     * example only 2 launch while 22 are in flight.
     */
    private static final int VOLLEY = 5;
    /**
     * Vanilla item cooldown in ticks: 60 ticks is 3 seconds.
     */
    private static final int COOLDOWN = 60;

    public KeyToTheGateOfBabylonItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        GateProjectileKind[] kinds = GateProjectileKind.values();
        // nextInt(kinds.length) picks every kind with equal chance. When the volley launches
        // nothing, for example with 24 treasures already active, the use fails and no cooldown
        // starts.
        if (FateGateProjectileSystem.fire(serverPlayer, kinds[serverPlayer.m_217043_().m_188503_(kinds.length)], VOLLEY) == 0) {
            return InteractionResultHolder.m_19100_(stack);
        }
        serverPlayer.m_36335_().m_41524_(this, COOLDOWN);
        serverPlayer.m_5661_(Component.m_237113_("Gate of Babylon").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        return InteractionResultHolder.m_19090_(stack);
    }
}
