/*
 * Toggles the Unlimited Void domain for a caster. If the bridge reports the domain active, the
 * call is passed to the bridge. An open arena owned by the caster is closed. Otherwise the domain
 * opens only after the cooldown check and a 200-chakra charge.
 */
package com.sysalix.voidscythe.v6.arena;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class InfiniteVoidDomain {
    public static final String ABILITY_NAME = "Domain Expansion: Unlimited Void";
    public static final String SHORT_NAME = "Domain Expansion: Unlimited Void - 0.2 Seconds";
    private static final int CHAKRA_COST = 200;

    public static boolean activate(ServerPlayer caster, ItemStack stack) {
        if (LegendaryTechniqueBridge.unlimitedVoidActive(caster)) {
            // This path skips the cooldown and chakra checks and returns whatever the bridge call
            // reports.
            return LegendaryTechniqueBridge.limitless(caster, 3);
        }

        ArenaRecord existing = ArenaManager.activeByOwner(caster.f_8924_, caster.m_20148_(), ArenaManager.INFINITE_VOID);
        if (existing != null) {
            // A use while the arena is open closes it at no chakra cost and leaves the cooldown
            // alone.
            ArenaManager.requestClose(caster.f_8924_, existing);
            return true;
        }
        if (AbilityCooldowns.isOnCooldown(caster, stack, ABILITY_NAME)) {
            return false;
        }
        // Chakra is spent only after the cooldown check, so a caster on cooldown keeps their
        // chakra.
        if (!ChakraSystem.spendExact(caster, CHAKRA_COST)) {
            return false;
        }
        if (!LegendaryTechniqueBridge.limitless(caster, 3)) {
            // Refund the chakra when the domain could not be opened.
            ChakraSystem.restore(caster, CHAKRA_COST);
            return false;
        }
        // The cooldown starts only after the domain has opened, and its length is read from config
        // on each use.
        AbilityCooldowns.start(caster, stack, ABILITY_NAME, ArenaConfig.INFINITE_VOID_COOLDOWN.get());
        caster.m_5661_(Component.m_237113_(ABILITY_NAME)
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), true);
        return true;
    }

    private InfiniteVoidDomain() {
    }
}
