// Stand-in for Minecraft's Entity: position, motion, rotation, box, ids, synced and persistent data, passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static double viewScale = 1.0;

    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public boolean f_19864_;
    /** noPhysics: the entity neither collides nor is pushed. */
    public boolean f_19794_;
    /** fallDistance. */
    public float f_19789_;
    /** xo, yo, zo: the position at the start of the tick, for interpolation between ticks. */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private Pose pose = Pose.STANDING;
    private boolean removed;
    private int remainingFireTicks;
    private boolean noGravity;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    /** Dimensions fixed by the last refreshDimensions; null means the live value of getDimensions. */
    private EntityDimensions dimensions;
    private float maxUpStep;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> m_6095_() {
        return type;
    }

    public net.minecraft.world.damagesource.DamageSources m_269291_() {
        return m_9236_().m_269111_();
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_6027_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        // Leaves f_19812_ unset, unlike Minecraft, whose push also marks the motion to be sent to
        // the client.
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        // Clamps the pitch to -90..90, unlike Minecraft, whose setXRot stores any finite value and
        // clamps only when turning.
        this.xRot = Mth.m_14036_(xRot, -90.0F, 90.0F);
    }

    /** isSprinting (shared flag 3) */
    public boolean m_20142_() {
        return m_20291_(3);
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        m_20115_(3, sprinting);
    }

    /** wasTouchingWater: set by fluid contact; the stand-in world holds no fluids. */
    protected boolean f_19798_;

    /** isInWaterOrBubble */
    public boolean m_20072_() {
        // Only the water flag counts here; Minecraft also counts a bubble column.
        return f_19798_;
    }

    /** isCrouching */
    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    public float m_20205_() {
        return currentDimensions().f_20377_;
    }

    public float m_20206_() {
        return currentDimensions().f_20378_;
    }

    private EntityDimensions currentDimensions() {
        return dimensions != null ? dimensions : m_6972_(Pose.STANDING);
    }

    /** refreshDimensions: takes the size getDimensions gives now as this entity's box size. */
    public void m_6210_() {
        this.dimensions = m_6972_(Pose.STANDING);
    }

    public float m_274421_() {
        return maxUpStep;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    /** getEyePosition(partialTick): the eye point between the last and the current position. */
    private boolean invulnerable;

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** lookAt: turns to face the point from the anchor (eyes or feet). */
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.m_90377_(this);
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_(Mth.m_14177_((float) -(Mth.m_14136_(dy, horizontal) * (180.0 / Math.PI))));
        m_146922_(Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F));
    }

    public Vec3 m_20299_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y) + m_20192_(),
                Mth.m_14139_(partialTick, f_19856_, z));
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20227_(double fraction) {
        return y + m_20206_() * fraction;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public Vec3 m_20252_(float partialTicks) {
        // The partial tick is ignored; Minecraft interpolates the rotation between ticks for this
        // vector.
        return m_20154_();
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        // Fire only counts down here, with no burn damage; Minecraft hurts a burning entity every
        // 20 ticks unless it is immune to fire.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    private boolean shiftKeyDown;

    /** Whether the entity is sneaking (its sneak key is held). */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        if (removed) {
            return;
        }
        removed = true;
        m_20153_();
        new ArrayList<>(passengers).forEach(Entity::m_8127_);
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void m_20254_(int seconds) {
        // Fire protection armour does not shorten the time here, unlike Minecraft for living
        // entities.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public Component m_7755_() {
        // A literal of the type's name, unlike Minecraft, which gives a translatable component.
        return Component.m_237113_(type.m_20675_());
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public boolean m_20329_(Entity vehicle) {
        // An entity already riding is refused, where Minecraft would have it dismount and ride the
        // new vehicle, and no check stops an entity riding one of its own passengers.
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_20153_() {
        new ArrayList<>(passengers).forEach(Entity::m_8127_);
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /** isPassengerOfSameVehicle: both ride (or are) the same root vehicle. */
    public boolean m_20365_(Entity other) {
        return m_20201_() == other.m_20201_();
    }

    /** The passenger steering this entity; plain entities are never steered. */
    public LivingEntity m_6688_() {
        return null;
    }

    public double m_6048_() {
        return m_20206_() * 0.75;
    }

    /** positionRider: puts a passenger on top of this entity at the riding offset. */
    public void m_7332_(Entity passenger) {
        if (passengers.contains(passenger)) {
            passenger.m_6034_(x, y + m_6048_(), z);
        }
    }

    public boolean m_5833_() {
        return false;
    }

    public float m_6143_() {
        return 0.0F;
    }

    /** push(Entity): moves two overlapping entities apart, as vanilla does for pushable bodies. */
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) {
            return;
        }
        double dx = other.x - x;
        double dz = other.z - z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            double scale = Math.min(1.0, 1.0 / max) * 0.05 / max;
            // Both entities are pushed whatever they are; Minecraft moves only one that is
            // pushable and has no passengers.
            m_5997_(-dx * scale, 0.0, -dz * scale);
            other.m_5997_(dx * scale, 0.0, dz * scale);
        }
    }

    /** onSyncedDataUpdated: told after a synced value changed; plain entities derive nothing from their data. */
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
    }

    /** handleEntityEvent: a status byte sent to this entity; plain entities react to none. */
    public void m_7822_(byte id) {
    }

    public static double m_20150_() {
        return viewScale;
    }

    /** shouldRenderAtSqrDistance: within 64 box sizes (times the view scale). */
    public boolean m_6783_(double distanceSqr) {
        double size = m_20191_().m_82309_() * 64.0 * m_20150_();
        return distanceSqr < size * size;
    }

    /** getAddEntityPacket: the spawn packet the client builds its copy from. */
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this);
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position is saved as separate X, Y and Z doubles, unlike Minecraft's Pos list, so these
        // tags do not match the game's own save format.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128425_("ForgeData", 10)) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    /** hasImpulse: the motion was set by the server this tick and must be sent to the client. */
    public boolean f_19812_;
    private byte sharedFlags;

    /** getSharedFlag: one of the entity's packed state bits (7 = fall flying). */
    public boolean m_20291_(int flag) {
        return (sharedFlags & 1 << flag) != 0;
    }

    /** setSharedFlag. */
    public void m_20115_(int flag, boolean set) {
        // The flags live in a plain field rather than in synched data as in Minecraft, so a change
        // never reaches a client's copy.
        sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    /** setGlowingTag: the entity's own glowing outline (shared flag 6). */
    public void m_146915_(boolean glowing) {
        m_20115_(6, glowing);
    }

    /** isAlliedTo: allies share a scoreboard team; the stand-in world has no teams, so only an entity is allied to itself. */
    public boolean m_7307_(Entity other) {
        // With no team, Minecraft gives false even for the entity itself; here an entity is always
        // allied to itself.
        return other == this;
    }

    private boolean invisible;

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        // A separate field; unlike Minecraft, this does not set or read shared flag 5.
        this.invisible = invisible;
    }
}
