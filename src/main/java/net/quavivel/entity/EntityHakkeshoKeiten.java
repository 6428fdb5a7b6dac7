/*
 * Defines the spinning dome entity its user rides. On the server, each tick it keeps the rider
 * placed, removes projectiles within its radius and pushes living entities outward, damaging them
 * every ten ticks. It ends when it has no rider or its age passes DURATION. The age is saved in
 * NBT.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;

public class EntityHakkeshoKeiten {
    private EntityHakkeshoKeiten() {
    }

    /**
     * The Eight Trigrams Palm Heavenly Rotation: a spinning dome of chakra the user rides for 40 ticks. Projectiles
     * that reach it are destroyed; living things inside it take 4 damage every 10 ticks and are flung outward.
     */
    public static class EC extends Entity {
        /**
         * Ticks of age allowed before removal.
         */
        private static final int DURATION = 40;
        /**
         * Reach of the dome in blocks; used for both the box query and the sphere check.
         */
        private static final double RADIUS = 3.0;

        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
            this.f_19794_ = true;
            m_20242_(true);
        }

        public EC(LivingEntity user) {
            this(ModEntities.HAKKESHO_KEITEN.get(), user.m_9236_());
            m_146884_(user.m_20182_());
            // The user mounts the dome, and the dome ends when the user leaves.
            user.m_20329_(this);
        }

        @Override
        public double m_6048_() {
            // Keeps the rider at the dome's base height.
            return 0.0;
        }

        @Override
        protected void m_8097_() {
            // The rotation syncs nothing beyond its position and rider.
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (m_9236_().m_5776_()) {
                return;
            }
            // A dismount or an age past 40 discards the dome.
            if (!m_20160_() || f_19797_ > DURATION) {
                m_146870_();
                return;
            }
            // The first passenger counts as the user; it is spared from the push and credited with
            // the damage.
            Entity user = m_20197_().get(0);
            m_7332_(user);
            for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82400_(RADIUS),
                    e -> e != user && e.m_20238_(m_20182_()) <= RADIUS * RADIUS)) {
                if (entity instanceof Projectile) {
                    entity.m_146870_();
                } else if (entity instanceof LivingEntity living) {
                    // Damage lands at ages 1, 11, 21 and 31 within the 40-tick life, so a target
                    // stays inside for at most four hits.
                    if (f_19797_ % 10 == 1) {
                        living.m_6469_(m_9236_().m_269111_().m_269104_(this, user), 4.0F);
                    }
                    // The vector from the dome to the target, lifted by 0.2, so the push goes
                    // outward and slightly up.
                    Vec3 out = living.m_20182_().m_82546_(m_20182_()).m_82520_(0.0, 0.2, 0.0);
                    if (out.m_82556_() > 1.0E-6) {
                        // Velocity is replaced rather than added to, which gives a fixed outward
                        // speed of 0.8.
                        living.m_20256_(out.m_82541_().m_82490_(0.8));
                        living.f_19864_ = true;
                    }
                }
            }
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            // The saved age is restored so a reload continues the countdown instead of restarting
            // it.
            f_19797_ = tag.m_128451_("Age");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128405_("Age", f_19797_);
        }
    }
}
