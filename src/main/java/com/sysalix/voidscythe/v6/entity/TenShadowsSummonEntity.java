/*
 * Drives a summoned creature from its own server-side tick. It drops a dead target or one that is
 * its owner, takes up whoever hurt the owner or whoever the owner last hurt, then closes in and
 * strikes at most once every 20 ticks, or else follows its owner, jumps to it or waits beside it.
 * The variant, synced as an ordinal and saved by name, sets its health, attack and speed. The
 * owner comes from a cached player or the owner UUID, and the summon is discarded once no living
 * owner is found. Mahoraga alone keeps per-damage-type hit counts in persistent data that scale
 * the damage it takes.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A Ten Shadows shikigami. It keeps near its summoner, takes up the fight against whoever the summoner is fighting
 * (or what it is set on), and strikes in melee. Mahoraga adapts: every hit of one kind it takes makes the next hit of
 * that kind a quarter weaker, until it is immune.
 */
public class TenShadowsSummonEntity extends TamableAnimal {
    /**
     * Each constant carries max health, attack damage and a speed that moveToward uses as blocks
     * per tick of horizontal step; the ordinal is what gets synced and the name is what gets
     * saved.
     */
    public enum Variant {
        DIVINE_DOG_WHITE("Divine Dog (White)", 24.0, 5.0, 0.38),
        DIVINE_DOG_BLACK("Divine Dog (Black)", 24.0, 5.0, 0.38),
        NUE("Nue", 30.0, 6.0, 0.42),
        TOAD("Toad", 30.0, 3.0, 0.30),
        GREAT_SERPENT("Great Serpent", 50.0, 8.0, 0.32),
        MAX_ELEPHANT("Max Elephant", 80.0, 10.0, 0.22),
        RABBIT_ESCAPE("Rabbit Escape", 4.0, 1.0, 0.45),
        ROUND_DEER("Round Deer", 40.0, 2.0, 0.30),
        PIERCING_OX("Piercing Ox", 50.0, 12.0, 0.45),
        TIGER_FUNERAL("Tiger Funeral", 45.0, 9.0, 0.40),
        DIVINE_DOG_TOTALITY("Divine Dog: Totality", 60.0, 11.0, 0.42),
        MAHORAGA("Mahoraga", 300.0, 20.0, 0.33),
        MERGED_BEAST_AGITO("Merged Beast Agito", 120.0, 14.0, 0.38);

        public final String displayName;
        public final double maxHealth;
        public final double attackDamage;
        public final double speed;

        Variant(String displayName, double maxHealth, double attackDamage, double speed) {
            this.displayName = displayName;
            this.maxHealth = maxHealth;
            this.attackDamage = attackDamage;
            this.speed = speed;
        }
    }

    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(TenShadowsSummonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Key of a compound in persistent data that maps each damage type id to a hit count from 0 to
     * MAX_ADAPTATION.
     */
    private static final String ADAPTATION = "voidscythe:mahoraga_adaptation";
    /**
     * Within 6 blocks of its owner the summon stands still, beyond 24 it jumps to the owner's
     * position, and in between it walks.
     */
    private static final double FOLLOW_DISTANCE = 6.0;
    private static final double TELEPORT_DISTANCE = 24.0;
    private static final int MAX_ADAPTATION = 4;

    /**
     * The player set by setSummonedOwner; it is not saved, so after a reload the owner is found by
     * UUID instead.
     */
    @Nullable
    private ServerPlayer summonedOwner;
    private int attackCooldown;

    public TenShadowsSummonEntity(EntityType<? extends TenShadowsSummonEntity> type, Level level) {
        super(type, level);
    }

    public TenShadowsSummonEntity(Level level) {
        this(V6Entities.TEN_SHADOWS_SUMMON.get(), level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(VARIANT, Variant.DIVINE_DOG_WHITE.ordinal());
    }

    public Variant variant() {
        return Variant.values()[f_19804_.m_135370_(VARIANT)];
    }

    /** Sets the kind of shikigami, with its health, attack and speed. */
    public void setVariant(Variant variant) {
        // Health is filled to the new maximum after the attributes change, so a newly set variant
        // starts at full health.
        f_19804_.m_135381_(VARIANT, variant.ordinal());
        m_21051_(Attributes.f_22276_).m_22100_(variant.maxHealth);
        m_21051_(Attributes.f_22281_).m_22100_(variant.attackDamage);
        m_21051_(Attributes.f_22279_).m_22100_(variant.speed);
        m_21153_((float) variant.maxHealth);
    }

    public void setSummonedOwner(ServerPlayer owner) {
        this.summonedOwner = owner;
        // The UUID is stored as well, so owner() and isSummonedBy still work once the cached
        // player is gone.
        m_21816_(owner.m_20148_());
    }

    public boolean isSummonedBy(ServerPlayer player) {
        return player.m_20148_().equals(m_21805_());
    }

    @Nullable
    private Player owner() {
        // The cached player is used while it is still present; otherwise the UUID is looked up in
        // the server level, which gives null on a client or when no player with that UUID is
        // found.
        if (summonedOwner != null && !summonedOwner.m_213877_()) {
            return summonedOwner;
        }
        UUID id = m_21805_();
        return id != null && m_9236_() instanceof ServerLevel level && level.m_8791_(id) instanceof Player player ? player : null;
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_ && !m_213877_()) {
            Player owner = owner();
            if (owner == null || !owner.m_6084_()) {
                // A shikigami does not outlast its summoner.
                m_146870_();
                return;
            }
            act(owner);
        }
        super.m_8119_();
    }

    private void act(Player owner) {
        // The cooldown counts down every tick, target or not, and a strike needs it at 0, which
        // gives at most one strike per 20 ticks.
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        LivingEntity target = m_5448_();
        // A dead target, or the owner itself, is dropped, so a summon never stays set on its
        // owner.
        if (target != null && (!target.m_6084_() || target == owner)) {
            m_6710_(null);
            target = null;
        }
        // Whoever hurt the owner comes first, then whatever the owner last hurt.
        for (LivingEntity foe : new LivingEntity[] {owner.m_21188_(), owner.m_21214_()}) {
            // A foe is taken only while no target is set, so the owner's attacker wins over what
            // the owner last hurt; it must be alive, not this summon, and not a summon with the
            // same owner UUID.
            if (target == null && foe != null && foe != this && foe.m_6084_()
                    && !(foe instanceof TenShadowsSummonEntity summon && summon.m_21805_() != null
                            && summon.m_21805_().equals(m_21805_()))) {
                m_6710_(foe);
                // The target is read back after it is set; if it is still null, the loop goes on
                // to the second candidate.
                target = m_5448_();
            }
        }
        if (target != null) {
            // Reach is 1.5 plus both half-widths, e.g. a 1.0-wide summon and a 0.6-wide target
            // strike within 2.3.
            double reach = 1.5 + m_20205_() * 0.5 + target.m_20205_() * 0.5;
            if (m_20270_(target) <= reach) {
                stop();
                if (attackCooldown == 0) {
                    m_21011_(InteractionHand.MAIN_HAND, true);
                    m_7327_(target);
                    attackCooldown = 20;
                }
            } else {
                moveToward(target);
            }
            // While it has a target, the owner-following below is skipped, so a summon chasing a
            // foe can stray past the teleport distance.
            return;
        }
        double distance = m_20270_(owner);
        if (distance > TELEPORT_DISTANCE) {
            m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        } else if (distance > FOLLOW_DISTANCE) {
            moveToward(owner);
        } else {
            stop();
        }
    }

    private void moveToward(Entity goal) {
        // Horizontal direction only; the vertical velocity is kept as it is.
        Vec3 to = new Vec3(goal.m_20185_() - m_20185_(), 0.0, goal.m_20189_() - m_20189_());
        if (to.m_82556_() > 1.0E-6) {
            // The step length is the variant's speed, e.g. MAX_ELEPHANT moves 0.22 per tick toward
            // the goal.
            Vec3 step = to.m_82541_().m_82490_(variant().speed);
            m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
            // Heading in degrees from atan2(-x, z), e.g. a step toward +Z gives 0 and a step
            // toward -X gives 90.
            m_146922_((float) (Math.atan2(-step.f_82479_, step.f_82481_) * (180.0 / Math.PI)));
        }
    }

    private void stop() {
        m_20334_(0.0, m_20184_().f_82480_, 0.0);
    }

    /** Mahoraga's adaptation: each hit of a kind it has taken before lands a quarter weaker per earlier hit. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (variant() != Variant.MAHORAGA || m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }
        CompoundTag adaptation = getPersistentData().m_128469_(ADAPTATION);
        String kind = source.m_19385_();
        // The count for this damage type, capped at 4: the first hit lands in full, the second at
        // 75%, the third at 50%, the fourth at 25%, and from the fifth on at 0.
        int adapted = Math.min(MAX_ADAPTATION, adaptation.m_128451_(kind));
        float reduced = amount * (1.0F - adapted / (float) MAX_ADAPTATION);
        // A fully adapted type never reaches super, so the hit is refused and the method returns
        // false.
        boolean hurt = reduced > 0.0F && super.m_6469_(source, reduced);
        // The count rises even when the hit was refused, and the compound is written back under
        // ADAPTATION so that a compound not yet stored is kept.
        adaptation.m_128405_(kind, Math.min(MAX_ADAPTATION, adapted + 1));
        getPersistentData().m_128365_(ADAPTATION, adaptation);
        return hurt;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The variant is matched by name; a missing or unknown name leaves the current variant and
        // its stats as they are.
        for (Variant variant : Variant.values()) {
            if (variant.name().equals(tag.m_128461_("Variant"))) {
                setVariant(variant);
            }
        }
        // setVariant filled the health; the saved health (read by LivingEntity) is put back.
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Variant", variant().name());
    }
}
