/*
 * Manages a player's shadow clones. The caster's persistent data holds an int array of clone
 * entity ids. getLiveClones resolves those ids against the caster's level and prunes the ones that
 * are gone, and onOwnerCombatHit uses that list to hand the caster's target to each clone. Each
 * clone (EC) finds its caster again by a saved UUID. On each server tick it strikes its target,
 * runs toward the target or the caster, or stands still. It removes itself once the caster is
 * missing or dead, or once damage lands on it.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.init.ModEntities;
import net.quavivel.system.KageBunshinModeManager;

public class EntityKageBunshin {
    /** The caster's persistent int[] of its clones' entity ids. */
    public static final String CLONE_IDS_KEY = "KageBunshinEntityId";

    private EntityKageBunshin() {
    }

    /** The caster's clones that are still in the world; ids of clones that are gone are dropped from the list. */
    public static List<EC> getLiveClones(Player owner) {
        List<EC> clones = new ArrayList<>();
        // A missing key reads as an empty array, so a caster with no clones gets an empty list.
        int[] ids = owner.getPersistentData().m_128465_(CLONE_IDS_KEY);
        List<Integer> kept = new ArrayList<>();
        for (int id : ids) {
            // An id is kept only when it names a living EC in the caster's level whose saved owner
            // UUID matches the caster; an id now held by another entity fails the type or owner
            // check.
            if (owner.m_9236_().m_6815_(id) instanceof EC clone && clone.m_6084_() && clone.isCloneOf(owner)) {
                clones.add(clone);
                kept.add(id);
            }
        }
        // Writes back only when something was dropped: ids {5, 9} with 9 gone become {5}.
        if (kept.size() != ids.length) {
            owner.getPersistentData().m_128385_(CLONE_IDS_KEY, kept.stream().mapToInt(Integer::intValue).toArray());
        }
        return clones;
    }

    /**
     * When the caster lands a hit, its clones turn on the same target (never on the caster or another clone), unless
     * the caster holds them back.
     */
    public static void onOwnerCombatHit(Player owner, LivingEntity target) {
        // && binds tighter than ||, so this returns early for the caster itself, for one of this
        // caster's own clones, or while the caster is holding.
        if (target == owner || target instanceof EC clone && clone.isCloneOf(owner) || KageBunshinModeManager.isHolding(owner)) {
            return;
        }
        for (EC clone : getLiveClones(owner)) {
            clone.m_6710_(target);
        }
    }

    /**
     * A shadow clone: a body of the caster's chakra holding a copy of the caster's weapon. It keeps near the caster,
     * fights the caster's target unless held back, and vanishes at the first hit it takes or when the caster is gone.
     */
    public static class EC extends Mob {
        private static final double FOLLOW_DISTANCE = 3.0;
        /**
         * Horizontal blocks per tick, written straight into velocity rather than through
         * pathfinding.
         */
        private static final double MOVE_SPEED = 0.35;
        private static final double ATTACK_REACH = 2.0;

        @Nullable
        private UUID ownerUUID;
        @Nullable
        private Player owner;
        /**
         * Set to 20 after each swing, so a clone swings at most once a second.
         */
        private int attackCooldown;

        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
        }

        /**
         * Starts at the caster's position and facing, bound to the caster's UUID, and holding its
         * own copy of the caster's main-hand stack.
         */
        public EC(Player caster) {
            this(ModEntities.KAGE_BUNSHIN.get(), caster.m_9236_());
            this.owner = caster;
            this.ownerUUID = caster.m_20148_();
            m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster.m_146908_(), caster.m_146909_());
            m_8061_(EquipmentSlot.MAINHAND, caster.m_21205_().m_41777_());
        }

        public static AttributeSupplier.Builder createAttributes() {
            return AttributeSupplier.m_22244_()
                    .m_22268_(Attributes.f_22276_, 20.0)
                    .m_22268_(Attributes.f_22279_, 0.3)
                    .m_22268_(Attributes.f_22281_, 4.0)
                    .m_22268_(Attributes.f_22277_, 32.0);
        }

        /**
         * Re-resolves by UUID when the cache is empty or removed, which works only on a server
         * level; after loading, the cache starts empty and is filled here.
         */
        @Nullable
        public Player getOwnerPlayer() {
            if (owner == null || owner.m_213877_()) {
                owner = ownerUUID != null && m_9236_() instanceof ServerLevel server && server.m_8791_(ownerUUID) instanceof Player player
                        ? player : null;
            }
            return owner;
        }

        public boolean isCloneOf(Player player) {
            return player.m_20148_().equals(ownerUUID);
        }

        @Override
        public void m_8119_() {
            // act runs before super.m_8119_ so the base tick moves the clone with the velocity set
            // this tick.
            if (!m_9236_().m_5776_() && !m_213877_()) {
                Player caster = getOwnerPlayer();
                if (caster == null || !caster.m_6084_()) {
                    m_146870_();
                    return;
                }
                act(caster);
            }
            super.m_8119_();
        }

        private void act(Player caster) {
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            LivingEntity target = m_5448_();
            if (target != null && (!target.m_6084_() || KageBunshinModeManager.isHolding(caster)
                    || !NYDOAIFactionRules.canDamage(caster, target))) {
                m_6710_(null);
                target = null;
            }
            Entity goal = target != null ? target : caster;
            // With a target the distance is to the target, otherwise to the caster: a target 1.5
            // blocks away is struck, one 2.5 away is chased.
            double distance = Math.sqrt(m_20280_(goal));
            if (target != null && distance <= ATTACK_REACH) {
                stop();
                if (attackCooldown == 0) {
                    m_21011_(InteractionHand.MAIN_HAND, true);
                    m_7327_(target);
                    attackCooldown = 20;
                }
            } else if (target != null || distance > FOLLOW_DISTANCE) {
                Vec3 toGoal = new Vec3(goal.m_20185_() - m_20185_(), 0.0, goal.m_20189_() - m_20189_());
                // Skips a goal straight above or below, where there is no horizontal direction to
                // normalise.
                if (toGoal.m_82556_() > 1.0E-6) {
                    Vec3 step = toGoal.m_82541_().m_82490_(MOVE_SPEED);
                    // Keeps the vertical velocity so falling still applies.
                    m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
                    // Yaw from atan2(-x, z): a step of (0, 0, 0.35) gives 0 degrees, one of (0.35,
                    // 0, 0) gives -90.
                    m_146922_((float) (Math.atan2(-step.f_82479_, step.f_82481_) * (180.0 / Math.PI)));
                }
            } else {
                stop();
            }
        }

        private void stop() {
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
        }

        /** Any hit that lands dispels the clone. */
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt && !m_9236_().m_5776_()) {
                m_146870_();
            }
            return hurt;
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // Only the UUID is stored; getOwnerPlayer rebuilds the Player reference from it.
            if (tag.m_128403_("OwnerUUID")) {
                ownerUUID = tag.m_128342_("OwnerUUID");
            }
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            if (ownerUUID != null) {
                tag.m_128362_("OwnerUUID", ownerUUID);
            }
        }
    }
}
