/*
 * Runs the four Shun Shun Rikka moves for a server player and enforces their two shields. Each
 * shield is a game-time deadline that use() writes into the player's persistent data. On every
 * attack on a server player, onAttack compares those deadlines with the current game time and
 * cancels the hit while either is in force. The healing and cutting moves act at once, and every
 * successful move shows particles and its name.
 */
package com.sysalix.voidscythe.v6.system;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Shun Shun Rikka, Orihime's fairies: Santen Kesshun (a shield that rejects hits), Soten Kisshun (instant healing
 * that also undoes harmful effects), Koten Zanshun (a cut through the faced target) and Shiten Koshun (a shield
 * that rejects a hit and sends it back to the attacker).
 */
public final class OrihimePowerSystem {
    public static final String[] MOVES = {"Santen Kesshun", "Soten Kisshun", "Koten Zanshun", "Shiten Koshun"};
    public static final String SHIELD_UNTIL = "voidscythe:orihime_shield_until";
    public static final String REFLECT_UNTIL = "voidscythe:orihime_reflect_until";
    /**
     * 100 ticks is five seconds at 20 ticks per second. Recasting moves the deadline rather than
     * adding to it.
     */
    private static final int SHIELD_TICKS = 100;
    private static final float ZANSHUN_DAMAGE = 14.0F;

    public static boolean use(ServerPlayer player, int move) {
        long now = player.m_284548_().m_46467_();
        boolean done = switch (move) {
            case 0 -> {
                player.getPersistentData().m_128356_(SHIELD_UNTIL, now + SHIELD_TICKS);
                yield true;
            }
            case 1 -> {
                player.m_21153_(player.m_21233_());
                // The harmful effect types are copied into a list before removal, so the
                // active-effect collection is not changed while the stream is still reading it.
                player.m_21220_().stream().filter(effect -> effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                        .map(MobEffectInstance::m_19544_).toList().forEach(player::m_21195_);
                yield true;
            }
            case 2 -> {
                LivingEntity target = PowerTargets.faced(player, 24.0);
                // Counts as done only when a target is faced within 24 blocks and the hurt call
                // accepts the damage.
                yield target != null && target.m_6469_(player.m_269291_().m_269104_(player, player), ZANSHUN_DAMAGE);
            }
            case 3 -> {
                player.getPersistentData().m_128356_(REFLECT_UNTIL, now + SHIELD_TICKS);
                yield true;
            }
            default -> false;
        };
        if (done) {
            player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    16, 0.6, 0.6, 0.6, 0.01);
            player.m_5661_(Component.m_237113_(MOVES[move]).m_130940_(ChatFormatting.GOLD), true);
        }
        return done;
    }

    /** The shields reject hits while they last; Shiten Koshun also turns the hit back on its source. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        // A missing key reads as 0, which is never later than the game time, so a player who never
        // cast either shield is unaffected.
        boolean reflect = player.getPersistentData().m_128454_(REFLECT_UNTIL) > now;
        if (!reflect && player.getPersistentData().m_128454_(SHIELD_UNTIL) <= now) {
            return;
        }
        // The reflecting shield also blocks on its own; Santen Kesshun alone blocks without
        // sending anything back.
        event.setCanceled(true);
        // The attacker takes the same amount the player would have taken. A hit with no living
        // source is only blocked, and the self check keeps a player's own hit from bouncing back
        // onto them.
        if (reflect && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != player) {
            attacker.m_6469_(player.m_269291_().m_269104_(player, player), event.getAmount());
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 6, 0.5, 0.5, 0.5, 0.05);
        }
    }

    private OrihimePowerSystem() {
    }
}
