// Stand-in for Minecraft's LivingEntity: health, effects, attributes, equipment, and the hurt path posting Forge's living events in Forge's order.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    /** Attribute sets registered per entity type by EntityAttributeCreationEvent. */
    public static final Map<EntityType<?>, AttributeSupplier> TYPE_ATTRIBUTES = new HashMap<>();

    public int f_20916_;
    public int f_20917_;
    public int f_19802_;
    public float f_20883_;
    /** yBodyRotO: the body yaw at the start of the tick. */
    public float f_20884_;
    public float f_20885_;
    /** swinging, swingingArm and swingTime of the arm swing (6 ticks). */
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public int f_20913_;
    /** oAttackAnim and attackAnim: how far through its swing the arm is (0..1), last tick and now. */
    public float f_20921_;
    public float f_20922_;
    /** Movement input: xxa (strafe), yya (up), zza (forward). */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;

    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;
    private int arrowCount;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute attribute : new Attribute[] {Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22284_,
                Attributes.f_22285_, Attributes.f_22278_}) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        AttributeSupplier supplier = TYPE_ATTRIBUTES.get(type);
        if (supplier != null) {
            supplier.values().forEach((attribute, value) ->
                    attributes.computeIfAbsent(attribute, AttributeInstance::new).m_22100_(value));
        }
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        health = tag.m_128457_("Health");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public void m_5634_(float amount) {
        if (health > 0.0F) {
            // Posts no LivingHealEvent, unlike Forge, which lets listeners change or cancel the
            // healing first.
            m_21153_(health + amount);
        }
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !m_21224_();
    }

    /** hasLineOfSight: same level, within 128 blocks, and no block collision between the two eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        net.minecraft.world.phys.Vec3 from = m_146892_();
        net.minecraft.world.phys.Vec3 to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) {
            return false;
        }
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE,
                this)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    protected void defineAttribute(Attribute attribute, double base) {
        attributes.computeIfAbsent(attribute, AttributeInstance::new).m_22100_(base);
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        }
        return instance.m_22135_();
    }

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance current = effects.get(effect.m_19544_());
        if (current == null) {
            // Checks nothing and posts no MobEffectEvent, unlike Forge, where Applicable can
            // refuse the effect and Added is posted when it lands.
            effects.put(effect.m_19544_(), new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_(),
                    effect.m_19571_(), effect.m_19572_()));
            return true;
        }
        return current.m_19558_(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // Posts no MobEffectEvent.Remove, so nothing can stop the removal as it can in Forge.
        return effects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    private LivingEntity lastHurtMob;

    /** getLastHurtMob: the last living thing this entity hurt in a melee attack. */
    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    /** setLastHurtMob */
    public void m_21335_(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public DamageSource m_21225_() {
        return lastDamageSource;
    }

    /** isInvulnerableTo: removed entities, and invulnerable ones unless the source bypasses invulnerability. */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || m_20147_() && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }

    /**
     * The vanilla hurt path as Forge patches it: LivingAttackEvent, the invulnerability window, LivingHurtEvent,
     * armour, absorption, LivingDamageEvent, health, knockback (LivingKnockBackEvent) and death (LivingDeathEvent).
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() == null || m_9236_().f_46443_) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // No fire-resistance check here; Minecraft ignores fire damage to an entity with fire
        // resistance, and also tries a raised shield before hurting.
        if (m_6673_(source) || m_21224_() || amount <= 0.0F && !(this instanceof net.minecraft.world.entity.player.Player)) {
            return false;
        }
        boolean fullHit = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
            f_20917_ = 10;
        }
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
        }
        if (fullHit && source.m_7640_() != null) {
            double dx = source.m_7640_().m_20185_() - m_20185_();
            double dz = source.m_7640_().m_20189_() - m_20189_();
            if (dx * dx + dz * dz < 1.0E-4) {
                dx = (Math.random() - Math.random()) * 0.01;
                dz = (Math.random() - Math.random()) * 0.01;
            }
            m_147240_(0.4, dx, dz);
        }
        if (fullHit) {
            net.minecraft.sounds.SoundEvent sound = m_7975_(source);
            if (sound != null) {
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
        }
        // Death follows at once with no totem of undying check, unlike Minecraft.
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        if (!source.bypassesArmor()) {
            float armor = (float) m_21133_(Attributes.f_22284_);
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float reduced = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F)));
            // Only armour reduces the amount; the resistance effect and protection enchantments
            // that Minecraft applies next are skipped, and armour loses no durability.
            amount = amount * (1.0F - reduced / 25.0F);
        }
        float afterAbsorption = Math.max(amount - absorption, 0.0F);
        m_7911_(absorption - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        if (damage.getAmount() != 0.0F) {
            m_21153_(health - damage.getAmount());
        }
    }

    /** swing(hand, updateSelf): starts the 6-tick arm swing (restarting it if half done). */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }

    /** getAttackAnim(partialTick): the swing progress between the last tick and this one. */
    public float m_21324_(float partialTick) {
        float delta = f_20922_ - f_20921_;
        if (delta < 0.0F) {
            delta++;
        }
        return f_20921_ + delta * partialTick;
    }

    public int m_21234_() {
        return arrowCount;
    }

    public void m_21317_(int count) {
        this.arrowCount = count;
    }

    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) {
        return net.minecraft.sounds.SoundEvents.f_11915_;
    }

    /** doPush: a touching entity is pushed apart from this one. */
    protected void m_7324_(Entity entity) {
        entity.m_7334_(this);
    }

    /**
     * travel(input): accelerates along the input turned by the body yaw (ground speed from the movement-speed
     * attribute, 0.02 in the air), moves by the motion (landing on top of a solid block it falls into), then applies
     * gravity and drag.
     */
    public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        float speed = m_20096_() ? (float) m_21133_(Attributes.f_22279_) : 0.02F;
        double lengthSqr = input.m_82556_();
        if (lengthSqr > 1.0E-7) {
            net.minecraft.world.phys.Vec3 scaled = (lengthSqr > 1.0 ? input.m_82541_() : input).m_82490_(speed);
            float sin = net.minecraft.util.Mth.m_14031_(m_146908_() * ((float) Math.PI / 180F));
            float cos = net.minecraft.util.Mth.m_14089_(m_146908_() * ((float) Math.PI / 180F));
            m_5997_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_, scaled.f_82481_ * cos + scaled.f_82479_ * sin);
        }
        net.minecraft.world.phys.Vec3 motion = m_20184_();
        double newY = m_20186_() + motion.f_82480_;
        if (motion.f_82480_ != 0.0) {
            // Falling into a block with a collision shape lands on its top; moving up or down through air leaves the ground.
            net.minecraft.core.BlockPos feet = net.minecraft.core.BlockPos.m_274561_(m_20185_() + motion.f_82479_, newY, m_20189_() + motion.f_82481_);
            boolean solid = !m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_();
            if (motion.f_82480_ < 0.0 && solid) {
                newY = feet.m_123342_() + 1.0;
                motion = new net.minecraft.world.phys.Vec3(motion.f_82479_, 0.0, motion.f_82481_);
            }
            m_6853_(motion.f_82480_ == 0.0);
        }
        // Horizontal motion is not blocked by walls; only falling into a block stops the entity.
        m_6034_(m_20185_() + motion.f_82479_, newY, m_20189_() + motion.f_82481_);
        // Ground drag is the ordinary-block value (0.6 × 0.91); slippery blocks such as ice get no
        // lower friction here, unlike Minecraft.
        double drag = m_20096_() ? 0.546 : 0.91;
        double gravity = m_20068_() ? 0.0 : 0.08;
        m_20334_(motion.f_82479_ * drag, (motion.f_82480_ - gravity) * 0.98, motion.f_82481_ * drag);
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        double power = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (power <= 0.0) {
            return;
        }
        double length = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        double nx = event.getRatioX() / length * power;
        double nz = event.getRatioZ() / length * power;
        net.minecraft.world.phys.Vec3 motion = m_20184_();
        // Leaves f_19812_ unset, unlike Minecraft, which marks the knockback to be sent to the
        // client.
        m_20334_(motion.f_82479_ / 2.0 - nx, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + power) : motion.f_82480_,
                motion.f_82481_ / 2.0 - nz);
    }

    /** kill: the game's kill, a generic_kill hurt of the largest amount. */
    public void m_6074_() {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        // Only the flag is set, with no loot, experience or kill credit, unlike Minecraft's die.
        dead = true;
    }

    @Override
    public void m_8119_() {
        // Entity's tick runs before LivingTickEvent here, so cancelling the event does not stop
        // it, unlike Forge, which posts the event first.
        super.m_8119_();
        f_20884_ = f_20883_;
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (f_20916_ > 0) {
            f_20916_--;
        }
        // An attacker is remembered for 100 ticks.
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        // The swing always takes 6 ticks; in Minecraft haste shortens it and mining fatigue
        // lengthens it.
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20913_ = 0;
            f_20911_ = false;
        }
        if (m_6117_()) {
            useItemTicks++;
        }
        f_20921_ = f_20922_;
        f_20922_ = f_20911_ ? f_20913_ / 6.0F : 0.0F;
        new java.util.ArrayList<>(effects.values()).forEach(effect -> {
            if (!effect.tickFor(this)) {
                effects.remove(effect.m_19544_(), effect);
            }
        });
        if (dead && !(this instanceof net.minecraft.world.entity.player.Player)) {
            // Removed on the first tick after death, unlike Minecraft, which keeps the body 20
            // ticks for the death animation.
            m_142687_(RemovalReason.KILLED);
        }
    }

    private ItemStack useItem = ItemStack.f_41583_;

    /** getUseItem. */
    public ItemStack m_21211_() {
        return useItem;
    }

    private int useItemTicks;

    /** getTicksUsingItem: ticks since the current use began, 0 when not using. */
    public int m_21252_() {
        return m_6117_() ? useItemTicks : 0;
    }

    /** isUsingItem. */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** isFallFlying: gliding with an elytra (shared flag 7). */
    public boolean m_21255_() {
        return m_20291_(7);
    }

    /** getArmorValue: the armour attribute, rounded down. */
    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    /** setYBodyRot. */
    public void m_5618_(float yBodyRot) {
        f_20883_ = yBodyRot;
    }

    /** setYHeadRot. */
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }
}
