package net.quavivel.ai;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Who may hurt whom. An entity's faction is the "NYDOAIFaction" text in its persistent data; members of one
 * faction never damage each other, whether by attacks or by their thrown kunai.
 */
public final class NYDOAIFactionRules {
    private static final String FACTION_KEY = "NYDOAIFaction";

    private NYDOAIFactionRules() {
    }

    private static String factionOf(Entity entity) {
        // A null entity has the empty faction, which canDamage treats as belonging to no faction.
        return entity == null ? "" : entity.getPersistentData().m_128461_(FACTION_KEY);
    }

    public static void setFaction(Entity entity, String faction) {
        // Null stores the empty faction, so the entity no longer shares a faction with anyone.
        entity.getPersistentData().m_128359_(FACTION_KEY, faction == null ? "" : faction);
    }

    public static boolean canDamage(Entity attacker, LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        // Damage with no attacker is allowed once the target has passed the check above.
        if (attacker == null) {
            return true;
        }
        if (attacker == target) {
            return false;
        }
        String faction = factionOf(attacker);
        // An attacker with no faction may damage anyone else. One with a faction may not damage
        // its own members.
        return faction.isEmpty() || !faction.equals(factionOf(target));
    }

    /** Unprovoked attacks go only to players and to ninjas of another faction, never to bystanders. */
    public static boolean canProactivelyAttack(Entity attacker, LivingEntity target) {
        if (!canDamage(attacker, target)) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        // Other mobs are bystanders, and a ninja host without a faction is left alone too.
        return target instanceof NYDONinjaAIHost && !factionOf(target).isEmpty();
    }
}
