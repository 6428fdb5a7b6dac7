/*
 * Summons the selected Ten Shadows shikigami through TenShadowsSystem, or dismisses them with the
 * last entry, charging chakra and starting a per-move cooldown. The selected index lives in the
 * stack tag under MODE and wraps with floorMod, and sneak use or useSecondary advances it.
 * usePrimary checks the cooldown, spends the cost, then calls summon or dismiss. It refunds the
 * cost when that call fails and starts the cooldown only on success.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity.Variant;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.List;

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

public final class TenShadowsItem extends Item implements LegendaryAbilityItem {
    private static final String MODE = "TenShadowsMode";

    /**
     * NAMES has thirteen entries and VARIANTS has twelve. The final name, Dismiss Shikigami, has
     * no variant and is handled separately in usePrimary, so VARIANTS must match NAMES position
     * for position at indices 0 to 11.
     */
    private static final String[] NAMES = {
            "Divine Dogs","Nue","Toad","Great Serpent","Max Elephant","Rabbit Escape",
            "Round Deer","Piercing Ox","Tiger Funeral","Divine Dog: Totality",
            "Mahoraga","Merged Beast Agito","Dismiss Shikigami"
    };
    private static final int[] COSTS = {22,34,24,36,50,18,48,42,54,62,95,78,0};
    /**
     * COSTS and COOLDOWNS follow NAMES by index. The dismiss entry costs 0 chakra but still starts
     * a cooldown of 20.
     */
    private static final int[] COOLDOWNS = {80,140,100,160,220,90,200,180,220,260,600,420,20};
    private static final Variant[] VARIANTS = {
            Variant.DIVINE_DOG_WHITE, Variant.NUE, Variant.TOAD, Variant.GREAT_SERPENT, Variant.MAX_ELEPHANT,
            Variant.RABBIT_ESCAPE, Variant.ROUND_DEER, Variant.PIERCING_OX, Variant.TIGER_FUNERAL,
            Variant.DIVINE_DOG_TOTALITY, Variant.MAHORAGA, Variant.MERGED_BEAST_AGITO
    };

    public TenShadowsItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) { LegendaryAccess.denyWithMessage(serverPlayer); return InteractionResultHolder.m_19100_(stack); }
            return (serverPlayer.m_6144_() ? useSecondary(serverPlayer, hand, stack) : usePrimary(serverPlayer, hand, stack)) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int index = getSelectedAbilityIndex(stack); String move = NAMES[index];
        if (AbilityCooldowns.isOnCooldown(player, stack, move)) return false;
        if (!ChakraSystem.spendExact(player, COSTS[index])) return false;
        // The last index never reads VARIANTS, where it would be out of range. Every other index
        // summons the variant at the same position, so index 10 summons MAHORAGA.
        boolean ok = index == NAMES.length - 1 ? TenShadowsSystem.dismiss(player) : TenShadowsSystem.summon(player, VARIANTS[index]);
        // When summon or dismiss returns false, the full cost is refunded and no cooldown starts,
        // so the move can be tried again immediately.
        if (!ok) { ChakraSystem.restore(player, COSTS[index]); return false; }
        AbilityCooldowns.start(player, stack, move, COOLDOWNS[index]);
        player.m_5661_(Component.m_237113_(move).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true); return true;
    }

    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) { return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1); }
    @Override public int getAbilityCount(ItemStack stack) { return NAMES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return NAMES[Math.floorMod(index, NAMES.length)]; }
    /**
     * Wraps the stored value into 0 to 12, so a stored 13 reads as Divine Dogs.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(MODE), NAMES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        // Stepping past Dismiss Shikigami wraps to index 0. Selecting costs no chakra and always
        // returns true.
        int next = Math.floorMod(index, NAMES.length); stack.m_41784_().m_128405_(MODE, next); player.m_5661_(Component.m_237113_("Ten Shadows: " + NAMES[next]).m_130940_(ChatFormatting.DARK_PURPLE), true); return true;
    }
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Conjure and command all Ten Shadows shikigami.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Move: " + NAMES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Right-click: summon | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
