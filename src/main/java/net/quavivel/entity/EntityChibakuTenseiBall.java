/*
 * Defines a floating entity that, on the server, pulls nearby entities toward its center and grows
 * as it catches them. Its profile id and scale are synced entity data and are written to and read
 * from NBT. Each tick the profile from GravityMassProfiles supplies the lifetime, pull radius and
 * pull strength. Client copies run only the base tick.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.gravity.GravityMassProfiles;
import net.quavivel.init.ModEntities;

/**
 * Holder only; the entity lives in the nested class.
 */
public class EntityChibakuTenseiBall {
    private EntityChibakuTenseiBall() {
    }

    /**
     * The gravity core of Chibaku Tensei: it hangs in the air and draws every entity within its profile's pull radius
     * toward itself (harder the closer they are), growing by one unit of scale for each entity it holds at its
     * surface, until its profile's lifetime ends.
     */
    public static class EntityCustom extends Entity {
        /**
         * Synced so clients see the ball grow; read by getEntityScale and raised in the tick.
         */
        private static final EntityDataAccessor<Float> SCALE =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        /**
         * Synced profile id; every lookup goes through GravityMassProfiles.byId.
         */
        private static final EntityDataAccessor<String> PROFILE =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135030_);

        public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
            super(type, level);
            // With physics and gravity off, the ball stays where it is placed.
            this.f_19794_ = true;
            m_20242_(true);
        }

        public EntityCustom(Level level, Vec3 center, GravityMassProfiles.Profile profile) {
            this(ModEntities.CHIBAKU_TENSEI_BALL.get(), level);
            // Written after the base constructor has defined the synced data, so it replaces the
            // Chibaku Tensei default.
            f_19804_.m_135381_(PROFILE, profile.id);
            m_146884_(center);
        }

        @Override
        protected void m_8097_() {
            // Every ball starts at scale 1 with the Chibaku Tensei profile unless the spawn
            // constructor or saved data overrides it.
            f_19804_.m_135372_(SCALE, 1.0F);
            f_19804_.m_135372_(PROFILE, GravityMassProfiles.CHIBAKU_TENSEI.id);
        }

        public String getProfileId() {
            return f_19804_.m_135370_(PROFILE);
        }

        public GravityMassProfiles.Profile getProfile() {
            // Resolved again on each call rather than cached, so a changed profile id takes effect
            // on the next tick.
            return GravityMassProfiles.byId(getProfileId());
        }

        public float getEntityScale() {
            return f_19804_.m_135370_(SCALE);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (m_9236_().m_5776_()) {
                return;
            }
            GravityMassProfiles.Profile profile = getProfile();
            // The ball is removed only once its age passes the lifetime, so it acts on the tick
            // where age equals the lifetime.
            if (f_19797_ > profile.lifetime) {
                m_146870_();
                return;
            }
            Vec3 center = m_20182_();
            // Catch radius: scale 1 gives 0.542, and scale 25 gives 1.55.
            double surface = 0.5 + getEntityScale() * 0.042;
            int held = 0;
            // The box query is trimmed to a sphere of the pull radius, and other balls are left
            // out so two cores never pull each other.
            for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82400_(profile.pullRadius),
                    e -> !(e instanceof EntityCustom) && e.m_20238_(center) <= profile.pullRadius * profile.pullRadius)) {
                Vec3 toCenter = center.m_82546_(entity.m_20182_());
                double distance = toCenter.m_82553_();
                // A caught entity is frozen in place and counted for growth, and this happens
                // again on every tick it stays inside.
                if (distance <= surface) {
                    entity.m_20256_(Vec3.f_82478_);
                    held++;
                } else {
                    // Pull fades with distance but stays above zero inside the radius, since
                    // distance is at most R and R is less than R + 1. With R 20 and distance 10.5
                    // it is half the profile strength.
                    double pull = profile.pullStrength * (1.0 - distance / (profile.pullRadius + 1.0));
                    // toCenter scaled by pull / distance is a unit vector times pull, added to
                    // current velocity. Distance is above the surface here, so it is never zero.
                    entity.m_20256_(entity.m_20184_().m_82549_(toCenter.m_82490_(pull / distance)));
                    // Marks the velocity change so it is sent to clients.
                    entity.f_19864_ = true;
                }
            }
            if (held > 0) {
                // Scale rises by the number held this tick, so three caught entities held for two
                // ticks add 6.
                f_19804_.m_135381_(SCALE, getEntityScale() + held);
            }
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            // Keys must match the ones written below.
            f_19804_.m_135381_(PROFILE, tag.m_128461_("Profile"));
            f_19804_.m_135381_(SCALE, tag.m_128457_("Scale"));
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128359_("Profile", getProfileId());
            tag.m_128350_("Scale", getEntityScale());
        }
    }
}
