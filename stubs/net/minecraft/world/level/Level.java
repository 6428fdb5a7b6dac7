// Stand-in for Minecraft's Level: the entities of one world, its clock and random; sounds and particles are recorded, not played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /** Sounds and particles asked for, newest last, so a run or test can see what the level showed. */
    private final List<String> effectsLog = new ArrayList<>();
    protected long gameTime;
    private final GameRules gameRules = new GameRules();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public abstract MinecraftServer m_7654_();

    public DamageSources m_269111_() {
        return damageSources;
    }

    /**
     * Unlike the game, which refuses a second entity with the same UUID, this stub keys entities
     * by numeric id, so an entity with a taken id replaces the first.
     */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_(), entity);
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    /** The sparse block map: positions not in it hold air. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** Places a state (air removes the entry); true when the block there changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, unlike the game: no neighbour updates or client sync follow.
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), state);
        }
        return old != state;
    }

    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        // The game filters out spectators here; this stub keeps only living entities instead.
        return m_6443_(type, box, entity -> entity.m_6084_());
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effectsLog.add("sound " + sound + " at " + (int) x + "," + (int) y + "," + (int) z);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        recordParticles(particle, 1);
    }

    protected void recordParticles(ParticleOptions particle, int count) {
        effectsLog.add("particles " + particle.m_6012_().getClass().getSimpleName() + " x" + count);
    }

    public List<String> effectsLog() {
        return effectsLog;
    }

    /** explode: runs the blast at once; block interaction NONE leaves the blocks standing. */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        // Unlike the game, fire is ignored, and a MOB blast breaks blocks even with mobGriefing
        // off.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    /** noCollision(entity, box): no block inside the box has a collision shape. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only blocks are tested; the game also checks colliding entities and the world border.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * clip: walks the segment in 1/8-block steps and stops at the first block that blocks the ray (a non-empty
     * collision shape for COLLIDER, any non-air block otherwise); a miss ends at the far point.
     */
    public net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.m_45702_();
        net.minecraft.world.phys.Vec3 delta = context.m_45693_().m_82546_(from);
        // Fixed steps, unlike the game's exact cell walk, can skip a cell the segment grazes only
        // at a corner; fluids are not consulted.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 8.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(delta.m_82490_((double) i / steps)));
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            BlockState state = m_8055_(pos);
            boolean stops = context.block() == ClipContext.Block.COLLIDER ? !state.m_60812_(this, pos).m_83281_() : !state.m_60795_();
            if (stops) {
                AABB cell = new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
                net.minecraft.world.phys.Vec3 hit = cell.m_82371_(from, context.m_45693_()).orElse(from);
                // Unlike the game, the face comes from the ray's direction rather than the face
                // crossed, and inside is always false.
                return new net.minecraft.world.phys.BlockHitResult(hit, facing(delta.m_82490_(-1.0)), pos, false);
            }
        }
        return net.minecraft.world.phys.BlockHitResult.m_82426_(context.m_45693_(), facing(delta.m_82490_(-1.0)), BlockPos.m_274446_(context.m_45693_()));
    }

    /** The face direction closest to a vector (the face a ray along -vector enters). */
    private static net.minecraft.core.Direction facing(net.minecraft.world.phys.Vec3 v) {
        double ax = Math.abs(v.f_82479_), ay = Math.abs(v.f_82480_), az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) {
            return v.f_82479_ >= 0 ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST;
        }
        if (ay >= az) {
            return v.f_82480_ >= 0 ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN;
        }
        return v.f_82481_ >= 0 ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    /** Ticks every entity once and advances the clock. */
    public void tickEntities() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
    }

    public static final net.minecraft.resources.ResourceKey<Level> f_46428_ = net.minecraft.resources.ResourceKey.m_135785_(
            net.minecraft.resources.ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("dimension")),
            new net.minecraft.resources.ResourceLocation("overworld"));

    /** The stand-in has one dimension, the overworld. */
    public net.minecraft.resources.ResourceKey<Level> m_46472_() {
        return f_46428_;
    }

    /** getEntities(except, box): every entity other than {@code except} touching the box. */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, entity -> true);
    }
}
