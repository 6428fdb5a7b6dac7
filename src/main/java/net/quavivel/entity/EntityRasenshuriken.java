/*
 * Defines the Rasenshuriken as a thrown jutsu entity whose held and flying phases come from
 * ThrownJutsuEntity through tickFlight and land. Once it lands it stops calling tickFlight and
 * cuts the area around itself instead. The synced impact counter switches between the two phases:
 * land sets it to 1, each server tick raises it by one, a cut falls on every fifth count, and the
 * entity removes itself at 40. The sage flag is fixed when the entity is constructed from the
 * caster. Both values are saved and loaded with the entity, so a reloaded one resumes in the same
 * phase.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;

public class EntityRasenshuriken {
    private EntityRasenshuriken() {
    }

    /**
     * The Rasenshuriken: raised above the caster's head for 20 ticks, then thrown (speed 1.2, up to 80 ticks of
     * flight). Where it lands its wind blades spin for 40 ticks, cutting every living thing within 2.5 x size blocks
     * every 5 ticks for 4 x size (x1.5 and senjutsu damage when the caster was in sage mode).
     */
    public static class EC extends ThrownJutsuEntity implements ItemJutsu.IJutsu {
        private static final EntityDataAccessor<Boolean> SENJUTSU =
                SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);
        /**
         * Synced counter that is 0 while held or flying and set to 1 by land; any nonzero value
         * makes m_8119_ skip tickFlight and run the spin instead.
         */
        private static final EntityDataAccessor<Integer> IMPACT_TICKS =
                SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        /**
         * Last counter value: at 40 the entity is discarded instead of incremented, so counts 1 to
         * 40 give the 40 ticks of spin.
         */
        private static final int IMPACT_DURATION = 40;

        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
        }

        public EC(LivingEntity caster, float size) {
            super(ModEntities.RASENSHURIKEN.get(), caster, size);
            // Sage mode is sampled once here and only a Player caster can make it true; a later
            // change in the caster's mode does not alter this entity.
            f_19804_.m_135381_(SENJUTSU, caster instanceof Player player && ItemSenjutsu.isSageModeActivated(player));
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(SENJUTSU, false);
            f_19804_.m_135372_(IMPACT_TICKS, 0);
        }

        public boolean isSenjutsu() {
            return f_19804_.m_135370_(SENJUTSU);
        }

        /** 0 until it lands, then the ticks its blades have spun. */
        public int getImpactTicks() {
            return f_19804_.m_135370_(IMPACT_TICKS);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return isSenjutsu() ? ItemJutsu.JutsuEnum.Type.SENJUTSU : ItemJutsu.JutsuEnum.Type.FUTON;
        }

        @Override
        protected int getFormTicks() {
            return 20;
        }

        @Override
        protected float getThrowSpeed() {
            return 1.2F;
        }

        @Override
        protected int getMaxFlightTicks() {
            return 80;
        }

        @Override
        protected Vec3 heldPosition(LivingEntity caster) {
            // Centred on the caster horizontally, with its position at the top of the caster's
            // bounding box, i.e. above the head.
            return new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20206_(), caster.m_20189_());
        }

        @Override
        protected void land(@Nullable Entity struck, @Nullable LivingEntity caster) {
            // Both arguments are ignored: landing on an entity or on a block starts the same spin,
            // and this method deals no direct-hit damage.
            f_19804_.m_135381_(IMPACT_TICKS, 1);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // Counter and cuts run only on the server; clients just read the synced values.
            if (m_9236_().m_5776_()) {
                return;
            }
            int impact = getImpactTicks();
            if (impact == 0) {
                tickFlight();
                return;
            }
            // Cuts fall at counts 1, 6, 11, 16, 21, 26, 31 and 36, giving eight cuts across the
            // spin, the first at the count land sets.
            if (impact % 5 == 1) {
                cutAround();
            }
            if (impact >= IMPACT_DURATION) {
                m_146870_();
            } else {
                f_19804_.m_135381_(IMPACT_TICKS, impact + 1);
            }
        }

        private void cutAround() {
            Entity caster = getOwner();
            // Size 2 gives a 5-block radius and 8 damage per cut, or 12 with senjutsu.
            double radius = 2.5 * getSize();
            DamageSource source = isSenjutsu() ? ItemJutsu.causeSenjutsuDamage(this, caster)
                    : m_9236_().m_269111_().m_269104_(this, caster);
            float damage = 4.0F * getSize() * (isSenjutsu() ? 1.5F : 1.0F);
            // The box only narrows the search, being this entity's box grown by the radius; the
            // squared-distance test below makes the hit area a sphere round the entity's position.
            AABB area = m_20191_().m_82400_(radius);
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, area,
                    e -> e != caster && e.m_6084_() && e.m_20238_(m_20182_()) <= radius * radius)) {
                target.m_6469_(source, damage);
            }
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            f_19804_.m_135381_(SENJUTSU, tag.m_128471_("Senjutsu"));
            // Restores the phase so an entity saved mid-spin keeps counting from where it stopped;
            // a missing key reads as 0, which puts it back in flight.
            f_19804_.m_135381_(IMPACT_TICKS, tag.m_128451_("ImpactTicks"));
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("Senjutsu", isSenjutsu());
            tag.m_128405_("ImpactTicks", getImpactTicks());
        }
    }
}
