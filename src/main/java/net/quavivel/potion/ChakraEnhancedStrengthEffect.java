package net.quavivel.potion;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Chakra-enhanced strength (Tsunade's punch): its blows send a shockwave ahead of the fist. */
public class ChakraEnhancedStrengthEffect extends MobEffect {
    public ChakraEnhancedStrengthEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x4FC3F7);
    }

    /**
     * The shockwave of an empowered punch: every other living entity within {@code range} blocks in front of the
     * puncher (inside a 60 degree cone) takes half the puncher's attack damage, scaled down with distance, and is
     * pushed away by {@code knockback} per block of range.
     */
    public static class AirPunch {
        private final Level level;

        public AirPunch(Level level) {
            this.level = level;
        }

        public void execute(Player puncher, double range, double knockback) {
            if (level.m_5776_()) {
                return;
            }
            Vec3 origin = puncher.m_20299_(1.0F);
            Vec3 look = puncher.m_20154_();
            // The box is only a coarse prefilter; the distance and cone tests below decide who is
            // hit.
            AABB area = new AABB(origin, origin.m_82549_(look.m_82490_(range))).m_82400_(range * 0.5D);
            // Half the attack attribute, read once per punch: an attack of 10 gives 5 before
            // falloff.
            float damage = (float) (puncher.m_21133_(Attributes.f_22281_) * 0.5D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> e != puncher && e.m_6084_())) {
                Vec3 offset = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
                double distance = offset.m_82553_();
                // Skips targets beyond range, or, with a look of unit length, more than 60 degrees
                // off the aim (a dot product under 0.5). A target at the origin has no direction,
                // so it skips the cone test and is always hit.
                if (distance > range || distance > 0.0001D && offset.m_82541_().m_82526_(look) < 0.5D) {
                    continue;
                }
                // Never reaches zero inside range. With range 4, a target at 2 takes 1 - 2/5 = 0.6
                // of the damage, and one at 4 takes 0.2.
                double falloff = 1.0D - distance / (range + 1.0D);
                target.m_6469_(puncher.m_269291_().m_269075_(puncher), (float) (damage * falloff));
                // The horizontal push grows with range but the upward part does not: knockback 0.2
                // at range 5 gives look x and z times 1.0 sideways and 0.2 up.
                target.m_5997_(look.f_82479_ * knockback * range, knockback, look.f_82481_ * knockback * range);
                target.f_19864_ = true;
            }
            if (level instanceof ServerLevel server) {
                Vec3 tip = origin.m_82549_(look.m_82490_(range));
                server.m_8767_(ParticleTypes.f_123796_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 8, 0.3D, 0.3D, 0.3D, 0.05D);
            }
        }
    }
}
