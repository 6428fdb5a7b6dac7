package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.PlayerTracker;

/**
 * The jutsu framework: a jutsu item holds a list of jutsus, one of them current; using the item casts it. Each jutsu
 * gains experience from its holder's fights and becomes usable once it has enough.
 */
public final class ItemJutsu {
    /**
     * Damage types are data-driven, so a quavivel:senjutsu damage type must exist for this key to
     * resolve.
     */
    public static final ResourceKey<DamageType> SENJUTSU_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("quavivel", "senjutsu"));
    public static final String CURRENT_JUTSU_KEY = "CurrentJutsuIndex";
    /** Ticks per hand sign for a holder without ninja levels; every 50 levels take a tick off, down to 2. */
    private static final int BASE_SIGN_INTERVAL = 5;

    private ItemJutsu() {
    }

    /** Something a jutsu created (an entity), of a jutsu type. */
    public interface IJutsu {
        JutsuEnum.Type getJutsuType();
    }

    /** What casting a jutsu does. */
    public interface IJutsuCallback {
        /**
         * Returns whether the cast happened. Base turns false into a failed use.
         */
        boolean createJutsu(ItemStack stack, LivingEntity entity, float power);

        /** Ninja levels per point of power. */
        float getPowerupDelay();

        float getMaxPower();

        /** Whether the jutsu is currently formed and held (only held jutsus ever are). */
        default boolean isActivated(ItemStack stack) {
            return false;
        }
    }

    /**
     * A jutsu held in the hand while it lasts (Rasengan, Chidori): casting forms its entity and the stack keeps the
     * entity's id under idKey; while the id is there the jutsu is activated.
     */
    public abstract static class HeldJutsu implements IJutsuCallback {
        /**
         * Jutsus that share an idKey on the same stack would block each other.
         */
        private final String idKey;

        protected HeldJutsu(String idKey) {
            this.idKey = idKey;
        }

        /** Forms and spawns the jutsu's entity for the caster, or returns null when it cannot. */
        @Nullable
        protected abstract Entity form(ItemStack stack, LivingEntity caster, float power);

        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            // Only one formed entity per stack at a time.
            if (isActivated(stack)) {
                return false;
            }
            Entity formed = form(stack, entity, power);
            if (formed == null) {
                return false;
            }
            // An entity id is valid only within the running level. release checks it against the
            // live entities.
            stack.m_41784_().m_128405_(idKey, formed.m_19879_());
            return true;
        }

        @Override
        public boolean isActivated(ItemStack stack) {
            // True as soon as the key exists, even after the entity is gone, until release clears
            // it.
            return stack.m_41782_() && stack.m_41783_().m_128441_(idKey);
        }

        /** Forgets the held entity once it is gone (thrown away, expired or killed). */
        void release(ItemStack stack, Level level) {
            if (isActivated(stack)) {
                Entity held = level.m_6815_(stack.m_41783_().m_128451_(idKey));
                // The id is forgotten when no entity has it any more or the entity is no longer
                // alive.
                if (held == null || !held.m_6084_()) {
                    stack.m_41783_().m_128473_(idKey);
                }
            }
        }
    }

    /** One jutsu of an item: its place in the item's list, name, type, hand signs, the experience it needs and its cast. */
    public static class JutsuEnum {
        public final int index;
        public final String name;
        public final Type type;
        public final int handSigns;
        public final double requiredXp;
        public final IJutsuCallback jutsu;

        /**
         * index must equal the jutsu's position in its item's array, because use and
         * getCurrentJutsu look it up by that number.
         */
        public JutsuEnum(int index, String name, Type type, int handSigns, double requiredXp, IJutsuCallback jutsu) {
            this.index = index;
            this.name = name;
            this.type = type;
            this.handSigns = handSigns;
            this.requiredXp = requiredXp;
            this.jutsu = jutsu;
        }

        String xpKey() {
            // The key comes from the name, so names must be unique per item. Renaming a jutsu
            // leaves existing stacks' experience under the old key.
            return name + "_xp";
        }

        public double getXp(ItemStack stack) {
            // A stack without a tag has no experience.
            return stack.m_41782_() ? stack.m_41783_().m_128459_(xpKey()) : 0.0;
        }

        public enum Type {
            NINJUTSU, SENJUTSU, KATON, FUTON, RAITON
        }
    }

    /** The hand signs a cast runs through: how many and how many ticks apart. */
    public static final class HandSignPlan {
        public static final HandSignPlan NONE = new HandSignPlan(0, 0);
        private final int movementCount;
        private final int movementIntervalTicks;

        private HandSignPlan(int movementCount, int movementIntervalTicks) {
            // Negative counts become 0. The interval is at least 1, so getAnimationSpeed never
            // divides by 0.
            this.movementCount = Math.max(0, movementCount);
            this.movementIntervalTicks = Math.max(1, movementIntervalTicks);
        }

        /** A plan received from the server; no signs means NONE. */
        public static HandSignPlan synced(int movementCount, int movementIntervalTicks) {
            // A count of 0 or less always maps to the shared NONE.
            return movementCount <= 0 ? NONE : new HandSignPlan(movementCount, movementIntervalTicks);
        }

        public boolean isEnabled() {
            return movementCount > 0;
        }

        public int getMovementCount() {
            return movementCount;
        }

        public int getMovementIntervalTicks() {
            return movementIntervalTicks;
        }

        public int getSequenceTicks() {
            // Example: 5 signs at 4 ticks each take 20 ticks.
            return movementCount * movementIntervalTicks;
        }

        /** The raise of the hands takes the first sign's time. */
        public int getStartTicks() {
            return isEnabled() ? movementIntervalTicks : 0;
        }

        /** The signs show from the first tick of the cast for as long as it is held. */
        public boolean isAnimationActive(int ticks) {
            return isEnabled() && ticks >= 0;
        }

        /** The sign animation is made for the base interval; faster signers play it faster. */
        public float getAnimationSpeed() {
            // Example: an interval of 5 plays at 1.0, and an interval of 2 plays at 2.5.
            return isEnabled() ? (float) BASE_SIGN_INTERVAL / movementIntervalTicks : 1.0F;
        }
    }

    /** A jutsu item: a fixed list of jutsus with a current one, cast on use. */
    public abstract static class Base extends Item {
        private final JutsuEnum[] jutsus;

        protected Base(Item.Properties properties, JutsuEnum... jutsus) {
            // One item per stack, so the tag belongs to a single item.
            super(properties.m_41487_(1));
            this.jutsus = jutsus;
        }

        @Nullable
        public JutsuEnum getJutsu(int index) {
            // An out-of-range index gives null rather than throwing.
            return index >= 0 && index < jutsus.length ? jutsus[index] : null;
        }

        public Component getJutsuName(int index) {
            JutsuEnum jutsu = getJutsu(index);
            // Shows "?" for an index the item lacks.
            return jutsu == null ? Component.m_237113_("?") : Component.m_237115_("jutsu.quavivel." + jutsu.name);
        }

        /** Usable once the jutsu has gathered its required experience on this stack; creative players can use any. */
        public boolean isJutsuUsable(ItemStack stack, int index, Player player) {
            JutsuEnum jutsu = getJutsu(index);
            // && binds tighter than ||, so a creative player or enough experience suffices. A null
            // player can only pass on experience.
            return jutsu != null && (player != null && player.m_7500_() || jutsu.getXp(stack) >= jutsu.requiredXp);
        }

        /** Makes the jutsu at index the current one (the jutsu wheel's selection); false for an index the item lacks. */
        public boolean setCurrentJutsu(ItemStack stack, int index) {
            if (getJutsu(index) == null) {
                return false;
            }
            stack.m_41784_().m_128405_(CURRENT_JUTSU_KEY, index);
            return true;
        }

        /**
         * Casts the current jutsu on the server when it is usable: its power is one plus a point per powerup delay of
         * the caster's ninja level, up to the jutsu's maximum.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            JutsuEnum jutsu = getCurrentJutsu(stack);
            // Checked on both sides before the client returns, so client and server agree on
            // failure.
            if (jutsu == null || !isJutsuUsable(stack, jutsu.index, player)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            if (level.m_5776_()) {
                return InteractionResultHolder.m_19090_(stack);
            }
            IJutsuCallback cast = jutsu.jutsu;
            // Example: with a 40-level delay and maximum 2, level 20 gives 1.5 and level 100 gives
            // min(2, 3.5) = 2. Level 0 gives 1.
            float power = (float) Math.min(cast.getMaxPower(), 1.0 + PlayerTracker.getNinjaLevel(player) / cast.getPowerupDelay());
            return cast.createJutsu(stack, player, power) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }

        /** Held jutsus whose entity is gone are released. */
        @Override
        public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            if (!level.m_5776_()) {
                for (JutsuEnum jutsu : jutsus) {
                    // Every held jutsu of the item is checked, not only the current one.
                    if (jutsu.jutsu instanceof HeldJutsu held) {
                        held.release(stack, level);
                    }
                }
            }
        }
    }

    /** The stack's current jutsu, or null when the stack is not a jutsu item. */
    @Nullable
    public static JutsuEnum getCurrentJutsu(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof Base item)) {
            return null;
        }
        // A stack without a tag uses index 0. A stored index out of range gives null.
        return item.getJutsu(stack.m_41782_() ? stack.m_41783_().m_128451_(CURRENT_JUTSU_KEY) : 0);
    }

    /** The signs the stack's current jutsu needs; a player signs one tick faster per 50 ninja levels, never under 2. */
    public static HandSignPlan getHandSignPlan(ItemStack stack, LivingEntity entity) {
        JutsuEnum jutsu = getCurrentJutsu(stack);
        if (jutsu == null || jutsu.handSigns <= 0) {
            return HandSignPlan.NONE;
        }
        // Non-players get no speed-up. Example: level 120 gives a speed-up of 2 and an interval of
        // 3. Level 150 or more is floored at 2.
        int speedUp = entity instanceof Player player ? (int) (PlayerTracker.getNinjaLevel(player) / 50.0) : 0;
        return HandSignPlan.synced(jutsu.handSigns, Math.max(2, BASE_SIGN_INTERVAL - speedUp));
    }

    /** Fire-release jutsus are breathed out, so their hold pose is the breath pose. */
    public static boolean usesKatonBreathPose(@Nullable JutsuEnum jutsu) {
        return jutsu != null && jutsu.type == JutsuEnum.Type.KATON;
    }

    /** A fight the player earned battle experience in also trains the current jutsu of every jutsu item they carry. */
    public static void logBattleXP(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            JutsuEnum jutsu = getCurrentJutsu(stack);
            // Only each stack's current jutsu trains. A jutsu that already has its required
            // experience is skipped.
            if (jutsu != null && jutsu.getXp(stack) < jutsu.requiredXp) {
                // Capped at requiredXp, so a jutsu never stores more than it needs.
                stack.m_41784_().m_128347_(jutsu.xpKey(), Math.min(jutsu.requiredXp, jutsu.getXp(stack) + 1.0));
            }
        }
    }

    /** Senjutsu (natural energy) damage dealt by direct on behalf of owner, or of direct itself when there is no owner. */
    public static DamageSource causeSenjutsuDamage(Entity direct, @Nullable Entity owner) {
        // The causing entity is the owner when there is one, otherwise the direct entity itself.
        return direct.m_269291_().m_268998_(SENJUTSU_DAMAGE, direct, owner != null ? owner : direct);
    }

    public static boolean isDamageSourceSenjutsu(DamageSource source) {
        // A null source is never senjutsu.
        return source != null && source.m_276093_(SENJUTSU_DAMAGE);
    }
}
