/*
 * Decides whether a living entity is using a Rasengan or Chidori jutsu, so that combat attack and
 * guard handling can be skipped for a player. A match is found in one of two ways. The first is an
 * activated jutsu stack among those returned by m_21205_ and m_21206_, or, for a player, in
 * m_150109_. The second is a nearby EntityRasengan.EC or EntityChidori.EC that passes m_6084_ and
 * whose owner has the same m_19879_ value as the entity. The class holds no state and cannot be
 * instantiated.
 */
package net.quavivel.combat.core;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemSenjutsu;

public final class NYCombatJutsuCompat {
    private NYCombatJutsuCompat() {
    }

    /**
     * Returns false for null. Otherwise the stack test runs first, and the two world scans run
     * only when it fails, because || stops at the first true result.
     */
    public static boolean hasActiveForwardHandJutsu(LivingEntity entity) {
        return entity != null && (hasActiveForwardHandStack(entity)
                || hasOwnedRasenganEntity(entity)
                || hasOwnedChidoriEntity(entity));
    }

    /**
     * Attack bypass and guard bypass both delegate to the same test, so changing
     * hasActiveForwardHandJutsu changes both at once.
     */
    public static boolean shouldBypassCombatAttack(Player player) {
        return hasActiveForwardHandJutsu(player);
    }

    public static boolean shouldBypassCombatGuard(Player player) {
        return hasActiveForwardHandJutsu(player);
    }

    private static boolean hasActiveForwardHandStack(LivingEntity entity) {
        if (isActiveForwardHandStack(entity.m_21205_()) || isActiveForwardHandStack(entity.m_21206_())) {
            return true;
        }
        // Only players get the full m_150109_ scan; other living entities are judged by their two
        // stacks and the nearby-entity scans alone.
        if (entity instanceof Player player) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (isActiveForwardHandStack(player.m_150109_().m_8020_(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A stack matches only when the item class and the current jutsu agree and that jutsu reports
     * isActivated. For example, an ItemNinjutsu.RangedItem whose current jutsu is
     * ItemRaiton.CHIDORI falls through to false.
     */
    private static boolean isActiveForwardHandStack(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base)) {
            return false;
        }
        ItemJutsu.JutsuEnum current = ItemJutsu.getCurrentJutsu(stack);
        if (stack.m_41720_() instanceof ItemNinjutsu.RangedItem && current == ItemNinjutsu.RASENGAN) {
            return ItemNinjutsu.RASENGAN.jutsu.isActivated(stack);
        }
        if (stack.m_41720_() instanceof ItemSenjutsu.RangedItem && current == ItemSenjutsu.RASENGAN) {
            return ItemSenjutsu.RASENGAN.jutsu.isActivated(stack);
        }
        if (stack.m_41720_() instanceof ItemRaiton.RangedItem && current == ItemRaiton.CHIDORI) {
            return ItemRaiton.CHIDORI.jutsu.isActivated(stack);
        }
        return false;
    }

    private static boolean hasOwnedRasenganEntity(LivingEntity entity) {
        if (entity.m_9236_() == null) {
            return false;
        }
        int ownerId = entity.m_19879_();
        // Searches a region of 5.0 taken from m_20191_ via m_82400_. A rasengan farther out, or
        // one owned by someone else, does not count.
        for (EntityRasengan.EC rasengan : entity.m_9236_().m_45976_(EntityRasengan.EC.class, entity.m_20191_().m_82400_(5.0))) {
            if (rasengan.m_6084_() && owns(rasengan.getOwner(), ownerId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOwnedChidoriEntity(LivingEntity entity) {
        if (entity.m_9236_() == null) {
            return false;
        }
        int ownerId = entity.m_19879_();
        for (EntityChidori.EC chidori : entity.m_9236_().m_45976_(EntityChidori.EC.class, entity.m_20191_().m_82400_(5.0))) {
            if (chidori.m_6084_() && owns(chidori.getOwner(), ownerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ownership is compared by m_19879_ value rather than by reference, and a null owner never
     * matches.
     */
    private static boolean owns(Entity owner, int ownerId) {
        return owner != null && owner.m_19879_() == ownerId;
    }
}
