/*
 * Defines the Tailed Beast Bomb on top of the thrown-jutsu base. The base carries it through
 * forming, throwing and flight, and this subclass supplies the timings, the spot where it is held
 * and the blow when it lands. Its only extra state is a power value, saved with the entity, which
 * scales both the explosion and the hit on a struck entity.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.procedure.ProcedureUtils;

public class EntityTailedBeast {
    private EntityTailedBeast() {
    }

    /**
     * The Tailed Beast Bomb: gathered in front of the caster's mouth for 30 ticks, then
     * fired (speed 1.5, up to 100 ticks of flight). It explodes where it lands with radius power / 100, and the one
     * it flies into also takes power / 10 damage.
     */
    public static class EntityTailBeastBall extends ThrownJutsuEntity {
        /**
         * Not synced to clients; only the server reads it, in land. A save without the key reads
         * back as 0, which gives a zero-radius explosion and no damage.
         */
        private float power;

        public EntityTailBeastBall(EntityType<? extends EntityTailBeastBall> type, Level level) {
            super(type, level);
        }

        /**
         * The super constructor already calls heldPosition before power is assigned, so
         * heldPosition must not depend on power.
         */
        public EntityTailBeastBall(LivingEntity caster, float scale, float power) {
            super(ModEntities.TAIL_BEAST_BALL.get(), caster, scale);
            this.power = power;
        }

        @Override
        protected int getFormTicks() {
            return 30;
        }

        @Override
        protected float getThrowSpeed() {
            return 1.5F;
        }

        @Override
        protected int getMaxFlightTicks() {
            return 100;
        }

        @Override
        protected Vec3 heldPosition(LivingEntity caster) {
            // The offset runs forward along the look by half the caster's width plus 0.6 of the
            // ball's size. For example, width 0.6 and size 2 give 0.3 + 1.2 = 1.5 blocks.
            Vec3 front = caster.m_20154_().m_82490_(caster.m_20205_() * 0.5 + getSize() * 0.6);
            // The point is taken from the eyes, then lowered by a quarter of the size (0.5 for
            // size 2), so a large ball hangs below the eyes rather than around them.
            return caster.m_20299_(1.0F).m_82549_(front).m_82520_(0.0, -getSize() * 0.25, 0.0);
        }

        @Override
        protected void land(@Nullable Entity struck, @Nullable LivingEntity caster) {
            if (struck != null) {
                // Damage comes before the explosion, so the struck entity takes both. Power 400
                // deals 40 here and gives radius 4 below.
                struck.m_6469_(m_9236_().m_269111_().m_269104_(this, caster), power / 10.0F);
            }
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), power / 100.0F, false,
                    ProcedureUtils.jutsuExplosionInteraction(m_9236_(), caster));
            // Removed right after landing so the blow is dealt only once.
            m_146870_();
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // Forming, flight and landing run only on the server.
            if (!m_9236_().m_5776_()) {
                tickFlight();
            }
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            power = tag.m_128457_("Power");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128350_("Power", power);
        }
    }
}
