/*
 * Holds fifteen moves with cost and cooldown tables in the same order, and runs the selected move
 * through LegendaryTechniqueBridge.hybrid. The selection is an int in the stack's tag under
 * SELECTED. getSelectedAbilityIndex wraps that int with floorMod, and useSecondary and
 * selectAbility advance and rewrite it. usePrimary checks access, then cooldown, then chakra. It
 * refunds the chakra if the bridge reports failure and starts the cooldown only after a success. A
 * move that matches the player's active, unexpired domain skips both the cost and the cooldown.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import java.util.List;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class MalevolentLimitlessItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "MalevolentLimitlessMove";
    /**
     * MOVES, COSTS and COOLDOWNS are matched by index, so all three must keep fifteen entries in
     * the same order. The same index is passed unchanged to LegendaryTechniqueBridge.hybrid, so
     * reordering MOVES also changes which technique runs.
     */
    public static final String[] MOVES = {"Limitless: Red","Limitless: Blue","Hollow Purple","Unlimited Void","Limitless: Blue (Normal)","Blue Amplified Palm","Dismantle","Cleave","Divine Flames","Malevolent Shrine","Heian Era Transformation","Red Dismantle","Blue Cleave","Hollow Supernova: Cosmic Inferno","Domain Expansion: Malevolent Void"};
    private static final int[] COSTS = {70,85,110,200,45,40,18,26,45,90,0,105,95,260,300};
    /**
     * A zero entry, as for Blue Amplified Palm, Cleave or Heian Era Transformation, makes
     * usePrimary skip AbilityCooldowns.start, so those moves can be repeated at once.
     */
    private static final int[] COOLDOWNS = {160,240,600,1200,180,0,25,0,240,6000,0,180,140,900,6000};

    public MalevolentLimitlessItem(Properties properties) { super(properties); }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) return InteractionResultHolder.m_19100_(stack);
            // Sneaking routes to useSecondary, which only cycles the selection; otherwise
            // usePrimary performs the move. The boolean each returns picks the success or failure
            // holder.
            return (serverPlayer.m_6144_() ? useSecondary(serverPlayer, hand, stack) : usePrimary(serverPlayer, hand, stack)) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }
    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        int index = getSelectedAbilityIndex(stack); String move = MOVES[index];
        // Using the move of the player's currently active domain skips cost and cooldown.
        int domain = index == 3 ? 1 : index == 9 ? 2 : index == 14 ? 3 : 0; boolean dismiss = domain != 0 && player.getPersistentData().m_128451_(LegendaryTechniqueBridge.DOMAIN_TYPE) == domain && player.getPersistentData().m_128454_(LegendaryTechniqueBridge.DOMAIN_UNTIL) > player.m_284548_().m_46467_();
        if (!dismiss && AbilityCooldowns.isOnCooldown(player, stack, move)) return false;
        // Chakra is spent before the bridge call so that a failed call can hand back exactly
        // COSTS[index]. A dismiss never spent anything, so it is never refunded.
        if (!dismiss && !ChakraSystem.spendExact(player, COSTS[index])) return false;
        boolean ok = LegendaryTechniqueBridge.hybrid(player, index);
        if (!ok) { if (!dismiss) ChakraSystem.restore(player, COSTS[index]); return false; }
        if (!dismiss && COOLDOWNS[index] > 0) AbilityCooldowns.start(player, stack, move, COOLDOWNS[index]);
        player.m_5661_(Component.m_237113_(move).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true); return true;
    }
    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) { return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1); }
    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    /**
     * floorMod keeps any stored value inside the fifteen moves. For example, a stored 16 reads as
     * 1 and a stored -1 reads as 14.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        // The wrapped index is written back, so stepping past the last move (index 15) stores 0
        // and announces Limitless: Red.
        int next = Math.floorMod(index, MOVES.length); stack.m_41784_().m_128405_(SELECTED, next); player.m_5661_(Component.m_237113_("Malevolent Limitless: " + MOVES[next]).m_130940_(ChatFormatting.DARK_PURPLE), true); return true;
    }
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Limitless and Shrine fused into one release.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Right-click: use | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
