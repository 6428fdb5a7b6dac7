/*
 * Ties a lightning-arc jutsu to its caster. Jutsu.createJutsu spawns an EC at the caster on the
 * server. EC then follows the caster in m_8119_, adding one EntityLightningArc per call once
 * f_19797_ passes waitTime, until a power-based duration runs out. The caster's id and the power
 * sit in synched data so both sides read the same values, while the shooter field only caches the
 * entity found from that id. For players, a forceBowPose flag is set in persistent data when
 * f_19797_ is 1 and removed again in m_142687_.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Only a holder for the nested EC; the private constructor stops it from being instantiated.
 */
public class EntityIntonRaiha {
    private EntityIntonRaiha() {
    }

    public static class EC extends Entity implements ItemJutsu.IJutsu {
        /**
         * Holds the caster's m_19879_ id so the caster can be looked up again after a reload, when
         * the shooter field is null.
         */
        private static final EntityDataAccessor<Integer> OWNER_ID =
                SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Float> POWER =
                SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);

        /**
         * Cache only; it is not written to the tag, and getShooter rebuilds it from OWNER_ID.
         */
        @Nullable
        private LivingEntity shooter;
        /**
         * Zero unless power is at least 4, then 50. It is saved in the tag so a reloaded entity
         * keeps the same delay before arcs start.
         */
        private int waitTime;

        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
            this.m_20242_(true);
            this.f_19794_ = true;
        }

        public EC(Level level) {
            this(ModEntities.INTON_RAIHA.get(), level);
        }

        /**
         * Starts at the caster's coordinates with zero rotations and writes the id and power into
         * synched data that m_8097_ has already defined.
         */
        public EC(LivingEntity shooterIn, float powerIn) {
            this(shooterIn.m_9236_());
            this.shooter = shooterIn;
            this.f_19804_.m_135381_(OWNER_ID, shooterIn.m_19879_());
            this.f_19804_.m_135381_(POWER, powerIn);
            this.m_7678_(shooterIn.m_20185_(), shooterIn.m_20186_(), shooterIn.m_20189_(), 0.0F, 0.0F);
        }

        @Override
        protected void m_8097_() {
            // Placeholders until the caster constructor or m_7378_ overwrites them.
            this.f_19804_.m_135372_(OWNER_ID, -1);
            this.f_19804_.m_135372_(POWER, 0.0F);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SENJUTSU;
        }

        @Nullable
        private LivingEntity getShooter() {
            // Returns the cached caster if it is still m_6084_, otherwise looks the id up in the
            // level and caches the result. Null means the caster is gone or not alive.
            if (shooter != null && shooter.m_6084_())
                return shooter;
            Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER_ID));
            if (entity instanceof LivingEntity livingEntity && livingEntity.m_6084_()) {
                shooter = livingEntity;
                return shooter;
            }
            return null;
        }

        private float getPower() {
            return this.f_19804_.m_135370_(POWER);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            LivingEntity owner = getShooter();

            if (owner != null && owner.m_6084_()) {
                float power = getPower();

                // Runs only when f_19797_ is 1, so the sound and the 50-tick wait are set once;
                // below power 4, arcs begin right away.
                if (this.f_19797_ == 1) {
                    if (owner instanceof Player)
                        owner.getPersistentData().m_128379_(QuavivelVariables.forceBowPose, true);
                    if (power >= 4.0f) {
                        playOriginalSound("intonraiha", 1.0f, 1.0f);
                        waitTime = 50;
                    }
                }

                // Moves to the caster every call, so the sound origin follows the caster.
                this.m_6027_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                // Example: power 4 gives 50 + 40 = 90; power 3 gives 0 + 30 = 30; the maximum
                // power of 6 gives 50 + 60 = 110.
                float duration = waitTime + (power * 10);

                if (this.f_19797_ > waitTime) {
                    playOriginalSound("electricity", 0.6f, this.f_19796_.m_188501_() + 0.5f);

                    Vec3 look = owner.m_20252_(1.0F);
                    // Arc start is 1.3 above the caster's position plus one look vector, jittered
                    // by up to ±0.1 on each axis.
                    Vec3 start = owner.m_20182_().m_82520_(0, 1.3, 0).m_82549_(look).m_82520_(
                            (f_19796_.m_188500_() - 0.5) * 0.2,
                            (f_19796_.m_188500_() - 0.5) * 0.2,
                            (f_19796_.m_188500_() - 0.5) * 0.2
                    );
                    // random spread of up to 60 degrees around the look direction
                    Vec3 end = owner.m_20299_(1.0F).m_82549_(
                            look.m_82490_(power * 5.0f)
                                    .m_82524_((f_19796_.m_188501_() - 0.5f) * 1.0472f)
                                    .m_82496_((f_19796_.m_188501_() - 0.5f) * 1.0472f)
                    );

                    // Example with power 4 at f_19797_ 51: 5 + 20 + 1/(51 - 90 - 0.4) ≈ 24.97,
                    // cast to 24.
                    float arcLifetime = 5.0f + power * 5.0f + 1.0f / (this.f_19797_ - duration - 0.4f);
                    EntityLightningArc arc = new EntityLightningArc(
                            this.m_9236_(),
                            start,
                            end,
                            0x80FF00FF,
                            (int) arcLifetime,
                            0.4f,
                            0.04f
                    );
                    arc.setDamage(ItemJutsu.causeSenjutsuDamage(this, owner), power, true, owner);
                    this.m_9236_().m_7967_(arc);
                }

                // Compared against the truncated duration, so with duration 90 the last arc is
                // added when f_19797_ is 90 and the entity is discarded on that same call.
                if (this.f_19797_ > (int) duration) {
                    this.m_146870_();
                }
            } else if (!this.m_9236_().m_5776_()) {
                this.m_146870_();
            }
        }

        private void playOriginalSound(String name, float volume, float pitch) {
            // Sounds are only played where m_5776_ is false; an unregistered name under the
            // quavivel namespace is skipped without error.
            if (this.m_9236_().m_5776_())
                return;
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel", name));
            if (sound != null) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.NEUTRAL, volume, pitch);
            }
        }

        @Override
        public void m_142687_(RemovalReason reason) {
            // Clears the pose flag set when f_19797_ was 1. It runs for any caster, including
            // non-players that never got the flag.
            LivingEntity owner = getShooter();
            if (!this.m_9236_().m_5776_() && owner != null)
                owner.getPersistentData().m_128473_(QuavivelVariables.forceBowPose);
            super.m_142687_(reason);
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
            this.f_19804_.m_135381_(POWER, tag.m_128457_("Power"));
            this.waitTime = tag.m_128451_("WaitTime");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128405_("OwnerId", this.f_19804_.m_135370_(OWNER_ID));
            tag.m_128350_("Power", this.f_19804_.m_135370_(POWER));
            tag.m_128405_("WaitTime", this.waitTime);
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        @Override
        public boolean m_6783_(double distance) {
            // Compares with range squared, so distance is treated as a squared distance; with
            // m_20150_ at 1 the limit is 68.5² = 4692.25.
            double range = 68.5 * this.m_20150_();
            return distance < range * range;
        }

        public static class Jutsu implements ItemJutsu.IJutsuCallback {
            @Override
            public boolean createJutsu(ItemStack itemStack, LivingEntity entity, float power) {
                // EC is added only where m_5776_ is false, but true is returned on both sides.
                if (!entity.m_9236_().m_5776_()) {
                    entity.m_9236_().m_7967_(new EC(entity, power));
                }
                return true;
            }

            @Override
            public float getPowerupDelay() {
                return 80.0f;
            }

            @Override
            public float getMaxPower() {
                // With a maximum of 6, only powers from 4 to 6 trigger the longer wait and the
                // intonraiha sound.
                return 6.0f;
            }
        }
    }
}
