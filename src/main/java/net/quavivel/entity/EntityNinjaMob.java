/*
 * Defines a ninja NPC driven by a shared ninja brain. On each server AI step the brain is ticked
 * with the mob and its NYDOAIRuntime, and it calls back through the NYDONinjaAIHost methods for
 * ranges, speeds, chakra, targets, jutsu and taijutsu hits. The mob owns its chakra pool, taijutsu
 * style and engagement mode, and saves them with the runtime's state under one nested tag. Its one
 * jutsu, Body Flicker, is a record the brain reads for timing, cost and range, and is carried out
 * by teleporting behind the target.
 */
package net.quavivel.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.ai.NYDOAIActionCancelReason;
import net.quavivel.ai.NYDOAIActionDefinition;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIActionPhase;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAICombatPhaseCoordinator;
import net.quavivel.ai.NYDOAICombatTag;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAIHitProfile;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaEngagementMode;
import net.quavivel.ai.NYDOAIRuntime;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.ai.NYDOAITaijutsuState;
import net.quavivel.ai.NYDOAIThreatSources;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.npc.NYDONpcDojutsuHost;

/**
 * The ninja NPC: a mob driven by the shared ninja brain, fighting with taijutsu and the Body Flicker jutsu. A dojutsu
 * it wears in its head slot shows in both its eyes.
 */
public final class EntityNinjaMob {
    /**
     * Every ninja is put in this faction by Base's constructor.
     */
    public static final String DEFAULT_FACTION = "rogue_ninja";

    private EntityNinjaMob() {
    }

    /**
     * The 4 attack damage is the baseline the taijutsu hit scales against, and 40 health gives
     * twice the base taijutsu stamina.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Mod.EventBusSubscriber(modid = "quavivel", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class AttributeHook {
        private AttributeHook() {
        }

        @SubscribeEvent
        public static void onAttributes(EntityAttributeCreationEvent event) {
            // Fires on the mod bus during attribute creation so the NINJA type gets these values.
            event.put(ModEntities.NINJA.get(), createAttributes().m_22265_());
        }
    }

    /**
     * Body Flicker: a burst of speed that puts the ninja behind a distant target and strikes at once.
     */
    record BodyFlicker(ResourceLocation id, NYDOAIActionDefinition action, NYDOAIHitProfile impactProfile)
            implements NYDOAIJutsuDescriptor {
        /**
         * Marker at tick 6, the end of the 6-tick windup, where the flicker releases.
         */
        static final ResourceLocation RELEASE = new ResourceLocation("quavivel", "release");
        /**
         * Takes 6 ticks of windup, 1 active and 8 recovery. The cooldown is 160 ticks after use or
         * 40 if cancelled. The impact reaches 2.5 blocks and 1.5 vertically.
         */
        static final BodyFlicker INSTANCE = new BodyFlicker(
                new ResourceLocation("quavivel", "body_flicker"),
                NYDOAIActionDefinition.builder(new ResourceLocation("quavivel", "jutsu_action/body_flicker"))
                        .windupTicks(6).activeTicks(1).recoveryTicks(8)
                        .cooldownTicks(160).cancelCooldownTicks(40).priority(120)
                        .marker(RELEASE, 6)
                        .build(),
                NYDOAIHitProfile.builder(NYDOAIHitProfile.Shape.DIRECT).range(2.5D).verticalTolerance(1.5D)
                        .build());
        /**
         * isInRange compares squares, so these become 36 and 400: a target 5 blocks away (25) is
         * too close, and one 12 away (144) qualifies.
         */
        private static final double MIN_RANGE = 6.0D;
        private static final double MAX_RANGE = 20.0D;

        @Override
        public UsePolicy usePolicy() {
            // Not as an opener: the ninja first sizes the target up for a second.
            return (healthRatio, engagementTicks) -> engagementTicks >= 20L;
        }

        @Override
        public double chakraCost() {
            return 20.0D;
        }

        @Override
        public float power() {
            return 1.2F;
        }

        @Override
        public boolean isInRange(double distanceSqr) {
            return distanceSqr >= MIN_RANGE * MIN_RANGE && distanceSqr <= MAX_RANGE * MAX_RANGE;
        }

        @Override
        public boolean hasTag(NYDOAICombatTag tag) {
            // Line of sight is the only tag this jutsu carries.
            return tag == NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT;
        }

        @Override
        public double preferredRange() {
            // It ends in melee, so it never holds the ninja back at range.
            return 2.5D;
        }

        @Override
        public ResourceLocation releaseMarker() {
            return RELEASE;
        }

        @Override
        public boolean impactOnRelease() {
            return true;
        }
    }

    /**
     * Keeps the state the brain reads and changes, and turns the brain's decisions into movement,
     * hits, synced animation and the aggressive flag.
     */
    public static class Base extends Mob implements NYDONinjaAIHost {
        /**
         * Synced to clients; set when an attack plays and reset to empty when an action finishes
         * or is cancelled.
         */
        private static final EntityDataAccessor<String> DATA_ANIMATION =
                SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135030_);
        /**
         * The one nested tag all ninja state is saved under.
         */
        private static final String DATA_KEY = "NYDONinja";
        /**
         * Both the catalog and the loadout answer from this single-entry list.
         */
        private static final List<NYDOAIJutsuDescriptor> JUTSU = List.of(BodyFlicker.INSTANCE);
        /**
         * Entering the phase named desperate triggers the effects in nydoAIOnCombatPhaseChanged.
         */
        private static final List<NYDOAICombatPhaseCoordinator.Phase> PHASES = List.of(
                new NYDOAICombatPhaseCoordinator.Phase("steady", 1.0D),
                new NYDOAICombatPhaseCoordinator.Phase("desperate", 0.35D));

        private final NYDOAIRuntime runtime = new NYDOAIRuntime(new NYDOAIRuntime.Profile(8));
        /**
         * Consume, restore and load all keep this within 0 and maxChakra.
         */
        private double chakra = 100.0D;
        private double maxChakra = 100.0D;
        private String taijutsuStyle = "basic_taijutsu";
        /**
         * Only AGGRESSIVE lets the brain pick targets on its own.
         */
        private NYDOAINinjaEngagementMode engagement = NYDOAINinjaEngagementMode.AGGRESSIVE;

        public Base(EntityType<? extends Base> type, Level level) {
            super(type, level);
            NYDOAIFactionRules.setFaction(this, DEFAULT_FACTION);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            this.f_19804_.m_135372_(DATA_ANIMATION, "");
        }

        /** The taijutsu animation the client should play; empty between actions. */
        public String currentAnimation() {
            return this.f_19804_.m_135370_(DATA_ANIMATION);
        }

        /** The AI step: the brain decides first, then the mob moves. Home is where the ninja first stood. */
        @Override
        public void m_8107_() {
            // The brain runs only on the server and while alive. Home is set once, on the first
            // such step, and is not moved after.
            if (!m_9236_().m_5776_() && m_6084_()) {
                if (runtime.blackboard().home() == null) {
                    runtime.blackboard().setHome(m_20182_());
                }
                NYDOAIGlobalBrains.<Base>ninja().tick(this, runtime);
            }
            // Runs after the brain, so the movement it set up happens in this same step.
            super.m_8107_();
        }

        /** Whoever hurts the ninja becomes its revenge target, even through a thrown weapon. */
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) {
                // Threat is recorded only for accepted damage, stamped with the current game time.
                runtime.recordThreat(NYDOAIThreatSources.resolve(source), m_9236_().m_46467_());
            }
            return hurt;
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            CompoundTag data = new CompoundTag();
            // Runtime state is saved with the current game time, and the same time is handed to
            // loadState.
            runtime.saveState(data, m_9236_().m_46467_());
            data.m_128347_("Chakra", chakra);
            data.m_128347_("MaxChakra", maxChakra);
            data.m_128359_("Style", taijutsuStyle);
            data.m_128359_("Engagement", engagement.name());
            tag.m_128365_(DATA_KEY, data);
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // 10 is the NBT compound type; a tag without ninja data keeps every default.
            if (!tag.m_128425_(DATA_KEY, 10)) {
                return;
            }
            CompoundTag data = tag.m_128469_(DATA_KEY);
            runtime.loadState(data, m_9236_().m_46467_());
            // Clamped on load: a saved Chakra of 150 with MaxChakra 100 loads as 100, and missing
            // keys read as 0, giving max 1 and chakra 0.
            maxChakra = Math.max(1.0D, data.m_128459_("MaxChakra"));
            chakra = Math.max(0.0D, Math.min(maxChakra, data.m_128459_("Chakra")));
            // A missing or empty Style keeps the current style.
            if (!data.m_128461_("Style").isEmpty()) {
                taijutsuStyle = data.m_128461_("Style");
            }
            // An unknown or missing name leaves the mode unchanged instead of throwing.
            for (NYDOAINinjaEngagementMode mode : NYDOAINinjaEngagementMode.values()) {
                if (mode.name().equals(data.m_128461_("Engagement"))) {
                    engagement = mode;
                }
            }
        }

        @Override
        public Mob nydoAIActor() {
            return this;
        }

        @Override
        public NYDOAIRuntime nydoAIRuntime() {
            return runtime;
        }

        @Override
        public double nydoAITetherRange() {
            return 32.0D;
        }

        @Override
        public double nydoAIPursuitSpeed() {
            return 1.25D;
        }

        @Override
        public double nydoAIMaxGroundSpeed() {
            return 0.45D;
        }

        @Override
        public double nydoAITargetRange() {
            // Targeting reach follows the follow-range attribute, 32 by default.
            return m_21133_(Attributes.f_22277_);
        }

        @Override
        public double nydoAITargetVerticalRange() {
            return 8.0D;
        }

        @Override
        public double nydoAIRetreatHealthRatio() {
            return 0.2D;
        }

        @Override
        public double nydoAIMeleeRange() {
            return 2.0D;
        }

        @Override
        public double nydoAIMaxUpStep() {
            return 1.0D;
        }

        /** The last attacker, while it lives. */
        @Nullable
        @Override
        public LivingEntity nydoAIPreferredTarget() {
            LivingEntity attacker = m_21188_();
            return attacker != null && attacker.m_6084_() ? attacker : null;
        }

        @Override
        public double nydoAIChakra() {
            return chakra;
        }

        @Override
        public double nydoAIMaxChakra() {
            return maxChakra;
        }

        @Override
        public double nydoAIChakraRegenPerSecond() {
            // A full pool refills in a minute.
            return maxChakra / 60.0D;
        }

        @Override
        public boolean nydoAITryConsumeChakra(double amount) {
            // A cost above the pool is refused with nothing spent. A negative amount is accepted
            // but spends nothing.
            if (amount > chakra) {
                return false;
            }
            chakra -= Math.max(0.0D, amount);
            return true;
        }

        @Override
        public boolean nydoAITryRestoreChakra(double amount) {
            // Fails for a non-positive amount or a full pool. Otherwise it caps at max: 95 + 20
            // with max 100 gives 100.
            if (amount <= 0.0D || chakra >= maxChakra) {
                return false;
            }
            chakra = Math.min(maxChakra, chakra + amount);
            return true;
        }

        @Override
        public boolean nydoAIIsTaijutsuModeEnabled() {
            // Taijutsu mode is on only while the catalog knows the current style id.
            return NYDOAITaijutsuCatalog.supportsStyle(taijutsuStyle);
        }

        @Override
        public String nydoAITaijutsuStyleId() {
            return taijutsuStyle;
        }

        /** Tougher ninjas last longer: stamina scales with maximum health (20 health gives the base 100). */
        @Override
        public int nydoAITaijutsuMaxStamina() {
            // With this ninja's 40 max health that is twice the base.
            return (int) Math.round(NYDOAITaijutsuState.BASE_MAX_STAMINA * m_21233_() / 20.0D);
        }

        /** Heavies are worth more against a fresh target, lights against a worn one. */
        @Override
        public double nydoAITaijutsuUtility(CombatAttack attack, NYDOAICombatContext<?> context) {
            LivingEntity target = context.target();
            // Divides by at least 1. A target at 15 of 20 gives 0.75, so a heavy scores 0.15 and a
            // light 0.05.
            double targetHealth = target.m_21223_() / Math.max(1.0D, target.m_21233_());
            return attack.heavy() ? 0.2D * targetHealth : 0.2D * (1.0D - targetHealth);
        }

        @Override
        public Iterable<NYDOAIJutsuDescriptor> nydoAIJutsuCatalog() {
            return JUTSU;
        }

        /** Chakra exhaustion: below a tenth of the pool no jutsu can be moulded. */
        @Override
        public boolean nydoAIIsJutsuBlocked() {
            // With 100 max, anything under 10 chakra blocks every jutsu.
            return chakra < maxChakra * 0.1D;
        }

        @Override
        public NYDOAIJutsuDescriptor.Loadout nydoAIJutsuLoadout() {
            // An id counts as loaded only if it equals a catalog entry's id.
            return id -> JUTSU.stream().anyMatch(jutsu -> jutsu.id().equals(id));
        }

        @Override
        public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
            // Only Body Flicker, and only when a free landing spot exists behind the target.
            return jutsu == BodyFlicker.INSTANCE && flickerDestination(target) != null;
        }

        /** Jutsu pay off against a target out of reach. */
        @Override
        public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<?> context) {
            // Melee range 2.0 puts the cutoff at 6 blocks, matching Body Flicker's minimum: at 8
            // blocks this scores 0.4, at 5 it scores -0.5.
            return context.distance() > nydoAIMeleeRange() * 3.0D ? 0.4D : -0.5D;
        }

        @Override
        public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
            // The spot is checked again at cast time, and a blocked spot fails the cast with
            // nothing moved.
            Vec3 destination = jutsu == BodyFlicker.INSTANCE ? flickerDestination(target) : null;
            if (destination == null) {
                return false;
            }
            m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            // Stops the current path so the ninja does not keep walking the route it planned from
            // its old spot.
            m_21573_().m_26573_();
            return true;
        }

        /** After the flicker the ninja faces its target. */
        @Override
        public void nydoAIHandleJutsuMarker(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
                NYDOAIActionMarker marker, @Nullable LivingEntity target) {
            if (target != null) {
                Vec3 to = target.m_20182_().m_82546_(m_20182_());
                // Yaw is atan2(z, x) minus 90 degrees: a target straight along +z gives 90 - 90 =
                // 0, facing +z.
                m_146922_((float) Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90.0F);
            }
        }

        @Override
        public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
                NYDOAIActionMarker marker, LivingEntity target) {
            // Attack damage times the action's power: 4 at power 1.2 hits for 4.8.
            float damage = (float) m_21133_(Attributes.f_22281_) * action.power();
            return target.m_6469_(m_9236_().m_269111_().m_269333_(this), damage);
        }

        @Override
        public NYDOAINinjaEngagementMode nydoAIEngagementMode() {
            return engagement;
        }

        /** A hard stun (slowness III or worse) stops the ninja from acting. */
        @Override
        public boolean nydoAIIsExecutionBlocked() {
            MobEffectInstance slow = m_21124_(MobEffects.f_19597_);
            // Amplifiers count from 0, so 2 means level III.
            return slow != null && slow.m_19564_() >= 2;
        }

        @Override
        public List<NYDOAICombatPhaseCoordinator.Phase> nydoAICombatPhases() {
            return PHASES;
        }

        /** Cornered, the ninja fights on faster and harder to put down. */
        @Override
        public void nydoAIOnCombatPhaseChanged(@Nullable NYDOAICombatPhaseCoordinator.Phase previous,
                NYDOAICombatPhaseCoordinator.Phase next) {
            if ("desperate".equals(next.id())) {
                // Both last 200 ticks and are applied once, on entering the phase; the first at
                // amplifier 1 (level II), the second at level I.
                m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 1, false, true, true));
                m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 0, false, true, true));
            }
        }

        @Override
        public boolean nydoAICanAttack(LivingEntity target) {
            // Never itself or a dead entity, and never a player in creative or spectator mode.
            return target != this && target.m_6084_()
                    && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
        }

        @Override
        public boolean nydoAICanProactivelyTarget(LivingEntity target) {
            return engagement == NYDOAINinjaEngagementMode.AGGRESSIVE;
        }

        @Override
        public boolean nydoAITryTaijutsuHit(CombatAttack attack, LivingEntity target, float power) {
            // Damage grows with the ninja's strength; the base 4 attack damage hits for the attack's own value.
            float strength = (float) m_21133_(Attributes.f_22281_) / 4.0F;
            // With attack damage 6 the strength is 1.5, so an attack of damage 5 at power 1 hits
            // for 7.5.
            return target.m_6469_(m_9236_().m_269111_().m_269333_(this), attack.damage() * power * strength);
        }

        @Override
        public void nydoAIPlayTaijutsuAnimation(CombatAttack attack, NYDOAIActionInstance action) {
            this.f_19804_.m_135381_(DATA_ANIMATION, attack.animation());
        }

        /** A heavy that lands on a clean guard leaves the ninja briefly off balance. */
        @Override
        public void nydoAIOnTaijutsuImpact(CombatAttack attack, LivingEntity target, GuardResult guard) {
            // Only a heavy that is blocked without breaking the guard staggers the ninja, for 8
            // ticks from now.
            if (attack.heavy() && guard.blocked() && !guard.broken()) {
                runtime.stagger(m_9236_().m_46467_(), 8);
            }
        }

        @Override
        public void nydoAIOnActionStarted(NYDOAIActionInstance action) {
            // The aggressive flag stays on through the action except during recovery, and is
            // cleared again when the action ends or is cancelled.
            m_21561_(true);
        }

        @Override
        public void nydoAIOnActionPhaseChanged(NYDOAIActionInstance action, NYDOAIActionPhase phase) {
            // Only the swing itself reads as aggressive; recovery is an opening.
            m_21561_(phase != NYDOAIActionPhase.RECOVERY);
        }

        @Override
        public void nydoAIOnActionFinished(NYDOAIActionInstance action) {
            m_21561_(false);
            // Resetting to empty tells clients no taijutsu animation is playing.
            this.f_19804_.m_135381_(DATA_ANIMATION, "");
        }

        @Override
        public void nydoAIOnActionCancelled(NYDOAIActionInstance action, NYDOAIActionCancelReason reason) {
            m_21561_(false);
            this.f_19804_.m_135381_(DATA_ANIMATION, "");
        }

        /** Read through NYDONpcDojutsuHost by the ninja that carries dojutsu (DojutsuNinja). */
        public boolean nydoNpcDojutsuVisualEnabled() {
            // True only when the head slot holds an ItemDojutsu.Base item.
            return m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ItemDojutsu.Base;
        }

        /** Read through NYDONpcDojutsuHost by the ninja that carries dojutsu (DojutsuNinja). */
        public ItemStack nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye eye) {
            ItemStack worn = m_6844_(EquipmentSlot.HEAD);
            // The same worn stack is returned for either eye, which is how one dojutsu shows in
            // both; anything else gives the empty stack.
            return worn.m_41720_() instanceof ItemDojutsu.Base ? worn : ItemStack.f_41583_;
        }

        /** A free spot a block and a half behind the target, or null when blocked. */
        @Nullable
        private Vec3 flickerDestination(LivingEntity target) {
            // Steps back along the target's look vector with the vertical part dropped, so a
            // target looking straight up or down gives null. The spot is tested by moving the
            // ninja's own box there and checking it for collisions: a target at (0, 64, 0) looking
            // along +x gives (-1.5, 64, 0).
            Vec3 look = target.m_20154_();
            Vec3 back = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
            if (back.m_82556_() < 1.0E-6D) {
                return null;
            }
            Vec3 spot = target.m_20182_().m_82549_(back.m_82541_().m_82490_(1.5D));
            boolean free = m_9236_().m_45756_(this, m_20191_().m_82383_(spot.m_82546_(m_20182_())));
            return free ? spot : null;
        }
    }

    /**
     * The ninja NPC that shows the dojutsu it wears: Base's visual accessors serve as NYDONpcDojutsuHost, which the NPC
     * eye layer draws from. Ninja kinds without the interface show no eyes.
     */
    public static class DojutsuNinja extends Base implements NYDONpcDojutsuHost {
        public DojutsuNinja(EntityType<? extends Base> type, Level level) {
            super(type, level);
        }
    }
}
