/*
 * Client-side particle effect engine kept as one shared instance. enqueue collects trigger
 * messages; tick turns them into EffectInstance objects, probes blocks and living entities along
 * each effect's forward axis, lets each effect's emitters spawn particles into one fixed-size
 * ParticleStore, moves those particles and rebuilds per-effect bounds. render runs at the
 * AFTER_PARTICLES stage: it culls effects by those bounds, groups visible particles by material
 * and writes camera-relative quads for each geometry kind into one buffer per material.
 * captureHandPose supplies a per-frame arm pose that render then reads, and the per-frame flags it
 * sets are cleared at the end of each rendered frame.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.Quavivel;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfxTriggerMessage;

import org.joml.Vector3f;

/**
 * All state lives in the single INSTANCE built by the private constructor, so queue, effects,
 * particles and counters are shared between the tick and render paths.
 */
public final class NydoVfxEngine {

    /**
     * The same constant is stored in particles at spawn time and chosen again at render time, so
     * fullbright materials never read a sampled light value.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * Compared against plain lengths, squared lengths and distances alike, so it works only as a
     * near-zero guard and not as a unit of distance.
     */
    private static final double EPSILON = 1.0E-8D;
    /**
     * Sorts effects by priority, highest first, then by squared distance, nearest first. Because
     * tickFrame sorts before emitting, a priority 3 effect 40 blocks away spends the particle
     * budget before a priority 1 effect 2 blocks away.
     */
    private static final Comparator<EffectInstance> ADMISSION_ORDER =
            Comparator.comparingInt((EffectInstance effect) -> effect.definition.priority).reversed()
                    .thenComparingDouble(effect -> effect.distanceSqr);
    /**
     * Orders materials into three passes (depth-writing, then ALPHA blend, then any other blend)
     * and breaks ties by texture path string, which gives a repeatable draw order between frames.
     */
    private static final Comparator<NydoVfxDefinition.Material> MATERIAL_ORDER =
            Comparator.comparingInt(NydoVfxEngine::materialPass)
                    .thenComparing(material -> material.texture.toString());
    /**
     * Decides which material buckets fit inside the material pass budget: the bucket holding the
     * highest owner priority wins, and among equal priorities the one with the nearest owner.
     */
    private static final Comparator<MaterialBucket> MATERIAL_ADMISSION_ORDER =
            Comparator.comparingInt((MaterialBucket bucket) -> bucket.highestPriority).reversed()
                    .thenComparingDouble(bucket -> bucket.nearestDistanceSqr);
    /**
     * Applied only to the buckets that were admitted, so admission depends on priority while the
     * draw order still follows the pass order of MATERIAL_ORDER.
     */
    private static final Comparator<MaterialBucket> MATERIAL_BUCKET_RENDER_ORDER =
            (first, second) -> MATERIAL_ORDER.compare(first.material, second.material);

    /**
     * Capped at 128 messages by enqueue and emptied completely by drainTriggers on every tick that
     * has a level and f_91074_.
     */
    private final ArrayDeque<NydoVfxTriggerMessage> pending = new ArrayDeque<>();
    /**
     * Capped at 256 entries by drainTriggers and re-sorted by ADMISSION_ORDER every tick, so its
     * order changes from tick to tick.
     */
    private final List<EffectInstance> effects = new ArrayList<>();
    /**
     * Holds 16384 particle slots; every per-particle array is sized from this number, and the
     * trail arrays take 16 points per slot.
     */
    private final ParticleStore particles = new ParticleStore(16384);
    /**
     * Kept across frames so each bucket's slot array is reused rather than reallocated; emptied
     * only when the level changes or clear runs.
     */
    private final Map<NydoVfxDefinition.Material, MaterialBucket> renderBuckets = new HashMap<>();
    /**
     * Lists only the buckets that received a particle this frame, so resetRenderBuckets has to
     * reset just these and not the whole map.
     */
    private final List<MaterialBucket> activeRenderBuckets = new ArrayList<>();
    /**
     * The subset of activeRenderBuckets admitted under the material pass budget, in draw order.
     */
    private final List<MaterialBucket> materialPasses = new ArrayList<>();
    /**
     * Remembers effect ids already logged as unknown, so each missing definition is warned about
     * once per level.
     */
    private final Set<ResourceLocation> warnedMissingDefinitions = new HashSet<>();
    /**
     * One Basis shared by spawn, the collision probes and most geometry writers. Any method that
     * writes it through calculateBasis replaces the values a caller may still be holding, so a
     * method using it must finish with it before calling another that writes it.
     */
    private final Basis basisScratch = new Basis();
    private final Uv uvScratch = new Uv();
    /**
     * Four reusable corners for one quad of the volume geometries (fire volume, fire cloud,
     * surface flow); each quad fills all four before writing vertices.
     */
    private final VolumePoint volumePoint0 = new VolumePoint();
    private final VolumePoint volumePoint1 = new VolumePoint();
    private final VolumePoint volumePoint2 = new VolumePoint();
    private final VolumePoint volumePoint3 = new VolumePoint();
    /**
     * Reused each material pass for the camera right and up vectors, so no Vector3f is allocated
     * per frame.
     */
    private final Vector3f cameraRightScratch = new Vector3f();
    private final Vector3f cameraUpScratch = new Vector3f();
    /**
     * The level seen on the previous tick; a difference from the current level triggers the full
     * reset in tickFrame.
     */
    private ClientLevel currentLevel;
    /**
     * Cumulative counters reported by diagnostics and reset only by resetDiagnostics.
     */
    private long droppedTriggers;
    private long droppedParticles;
    /**
     * Per-frame statistics recomputed in renderFrame and set to zero when no particles exist.
     */
    private int renderedParticles;
    private int renderedVertices;
    private int drawCalls;
    private int visibleMaterialPasses;
    private int skippedMaterialPasses;
    /**
     * Timing averages use movingAverage, and the peaks only ever grow until resetDiagnostics.
     */
    private long tickNanosAverage;
    private long renderNanosAverage;
    private long tickNanosPeak;
    private long renderNanosPeak;

    public static NydoVfxEngine get() {
        return INSTANCE;
    }

    /**
     * Queues a trigger for the next tick. A null message only counts as dropped, an attached
     * effect already queued for the same source is skipped, and a full queue accepts the new
     * message only by evicting a lower-priority one.
     */
    public void enqueue(NydoVfxTriggerMessage message) {
        if (message == null) {
            droppedTriggers++;
            return;
        }

        // May be null for an unknown effect id; such a message is still queued here with priority
        // 0 and is counted and warned about later in drainTriggers.
        NydoVfxDefinition incoming = NydoVfxRegistry.get(message.effect());
        // Only effects that follow a source with a valid id are collapsed, and the duplicate
        // returns without touching droppedTriggers, so repeated triggers from the same entity
        // within one tick cost nothing.
        if (incoming != null && incoming.followSource && message.sourceEntityId() >= 0) {
            for (NydoVfxTriggerMessage queued : pending) {
                if (queued.sourceEntityId() == message.sourceEntityId()
                        && queued.effect().equals(message.effect())) {
                    return;
                }
            }
        }

        // With 128 messages queued, the newcomer gets in only if some queued message has strictly
        // lower priority; at equal priority the new message is the one counted as dropped.
        if (pending.size() >= 128
                && !replaceLowerPriorityPending(incoming == null ? 0 : incoming.priority)) {
            droppedTriggers++;
            return;
        }
        pending.addLast(message);
    }

    /**
     * Walks the queue from the oldest message and removes the first one whose priority is below
     * the incoming one, not the lowest in the queue. With queued priorities 2, 0, 1 and an
     * incoming 2, the 0 is removed; with an incoming 1, also the 0.
     */
    private boolean replaceLowerPriorityPending(int incomingPriority) {
        Iterator<NydoVfxTriggerMessage> iterator = pending.iterator();
        while (iterator.hasNext()) {
            NydoVfxTriggerMessage queued = iterator.next();
            NydoVfxDefinition definition = NydoVfxRegistry.get(queued.effect());
            // An unknown queued id counts as priority 0, the same value enqueue gives an unknown
            // incoming id.
            int queuedPriority = definition == null ? 0 : definition.priority;
            if (queuedPriority < incomingPriority) {
                iterator.remove();
                droppedTriggers++;
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps tickFrame so the elapsed time is folded into the average and peak even when tickFrame
     * throws.
     */
    public void tick() {
        long started = System.nanoTime();
        try {
            tickFrame();
        } finally {
            long elapsed = System.nanoTime() - started;
            tickNanosAverage = movingAverage(tickNanosAverage, elapsed);
            tickNanosPeak = Math.max(tickNanosPeak, elapsed);
        }
    }

    /**
     * Runs one simulation step. Step order matters: triggers become effects first, effects move
     * their origins and probe collisions, particles then follow those new origins, emission runs
     * in priority order, and bounds are rebuilt from the final particle positions before finished
     * effects are dropped.
     */
    private void tickFrame() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A change of level, including joining or leaving one, discards every effect, particle and
        // bucket because their entity ids and positions belong to the old level.
        if (level != currentLevel) {
            effects.clear();
            particles.clear();
            resetRenderBuckets();
            renderBuckets.clear();
            materialPasses.clear();
            warnedMissingDefinitions.clear();
            // The queue survives only the move from no level to a first level, so triggers
            // received before the level appears are still played.
            if (currentLevel != null || level == null) {
                pending.clear();
            }
            currentLevel = level;
        }
        // Nothing is simulated while there is no level or f_91074_ is null; pending triggers stay
        // queued in that case.
        if (level == null || minecraft.f_91074_ == null) return;

        // Draining before prepareTick means a newly created effect is prepared, sorted and allowed
        // to emit on the same tick it arrives.
        drainTriggers(level, viewerPosition());
        ParticleStatus particleStatus = minecraft.f_91066_.m_231929_().m_231551_();
        // Both budgets follow the particle status setting and are read every tick, so a settings
        // change takes effect on the next tick.
        int budget = NydoVfxLimits.particleBudget(particleStatus);
        int vertexBudget = NydoVfxLimits.vertexBudget(particleStatus);

        // Origins, collisions and viewer distances must be current before the sort, which reads
        // distanceSqr, and before particles.tick, which moves followOrigin particles by the origin
        // delta set here.
        for (EffectInstance effect : effects) effect.prepareTick(level);
        effects.sort(ADMISSION_ORDER);
        particles.tick(level);

        // In ADMISSION_ORDER, so when the particle or vertex budget runs out, the lower-priority
        // or farther effects are the ones whose spawns are dropped.
        for (EffectInstance effect : effects) {
            effect.emitAndAdvance(level, budget, vertexBudget);
        }
        // Rebuilt after emission so the bounds cover particles spawned this tick and render can
        // cull with them.
        rebuildBounds();

        Iterator<EffectInstance> iterator = effects.iterator();
        while (iterator.hasNext()) {
            EffectInstance effect = iterator.next();
            // An effect stays until its duration has passed and its last particle has died, so
            // particles never outlive their owner in the list.
            if (effect.ageTicks >= effect.definition.durationTicks && effect.liveParticles == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Work is done only at the AFTER_PARTICLES stage; each timed frame updates the render average
     * and peak even if renderFrame throws.
     */
    public void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        long started = System.nanoTime();
        try {
            renderFrame(event);
        } finally {
            long elapsed = System.nanoTime() - started;
            renderNanosAverage = movingAverage(renderNanosAverage, elapsed);
            renderNanosPeak = Math.max(renderNanosPeak, elapsed);
        }
    }

    /**
     * Reads the right-arm angles of the given model at most once per call and applies them to
     * every MAIN_HAND effect whose source is this entity; effects of other entities are left
     * unchanged.
     */
    public void captureHandPose(LivingEntity user, HumanoidModel<?> model, float partialTick) {
        if (user == null || model == null || effects.isEmpty()) return;
        int userId = user.m_19879_();
        Vec3 armAngles = null;
        for (EffectInstance effect : effects) {
            if (effect.sourceId == userId && effect.definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND) {
                if (armAngles == null) {
                    armAngles = new Vec3(model.f_102811_.f_104203_, model.f_102811_.f_104204_, model.f_102811_.f_104205_);
                }
                effect.applyCapturedHandPose(armAngles, user, partialTick);
            }
        }
    }

    /**
     * Draws one frame. Effects are culled by frustum, visible particles are grouped into material
     * buckets, a priority-ordered subset of buckets within the material budget is drawn in pass
     * order, and drawing stops once the vertex budget is reached.
     */
    private void renderFrame(RenderLevelStageEvent event) {
        // With no particles the frame statistics are zeroed and nothing is pushed on the
        // model-view stack.
        if (particles.count == 0) {
            drawCalls = 0;
            renderedVertices = 0;
            renderedParticles = 0;
            skippedMaterialPasses = 0;
            visibleMaterialPasses = 0;
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Skips drawing when the level changed since the last tick, because the particles still
        // belong to the level tickFrame last saw.
        if (minecraft.f_91073_ == null || minecraft.f_91073_ != currentLevel) return;

        var camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        float partialTick = event.getPartialTick();
        ParticleStatus particleStatus = minecraft.f_91066_.m_231929_().m_231551_();
        // Read per frame so the render-time vertex limit follows the same setting as the tick-time
        // estimate.
        int vertexBudget = NydoVfxLimits.vertexBudget(particleStatus);

        // Clears last frame's bucket contents before refilling; buckets that held nothing last
        // frame are already empty.
        resetRenderBuckets();
        for (EffectInstance effect : effects) {
            // The same bounds also feed the next tick's lodFactor and light interval through the
            // visible flag.
            effect.visible = event.getFrustum().m_113029_(effect.bounds);
            // An effect whose hand pose was not captured this frame drops the override, so its
            // particles fall back to their ticked positions instead of a stale pose.
            if (effect.renderHandOverride && !effect.handPoseCapturedThisFrame) {
                effect.renderHandOverride = false;
            }
        }

        // Iterates only the compact active list; particles of culled or hidden effects are
        // skipped, and a bucket joins activeRenderBuckets when it receives its first slot.
        for (int active = 0; active < particles.count; active++) {
            int slot = particles.active[active];
            EffectInstance owner = particles.owner[slot];
            if (!owner.visible || owner.firstPersonHandHidden || owner.hiddenInFirstPerson) continue;
            NydoVfxDefinition.Material material = particles.emitter[slot].material;
            MaterialBucket bucket = renderBuckets.computeIfAbsent(material, MaterialBucket::new);
            if (bucket.count == 0) activeRenderBuckets.add(bucket);
            bucket.add(slot, owner);
        }
        // Admission first picks buckets by priority and distance; the admitted ones are then
        // re-sorted by material pass for drawing. With 7 visible materials and a budget of 5, 2
        // are counted as skipped.
        activeRenderBuckets.sort(MATERIAL_ADMISSION_ORDER);
        int materialBudget = NydoVfxLimits.materialPassBudget(particleStatus);
        visibleMaterialPasses = activeRenderBuckets.size();
        skippedMaterialPasses = Math.max(0, visibleMaterialPasses - materialBudget);
        materialPasses.clear();
        for (int index = 0; index < Math.min(materialBudget, activeRenderBuckets.size()); index++) {
            materialPasses.add(activeRenderBuckets.get(index));
        }
        materialPasses.sort(MATERIAL_BUCKET_RENDER_ORDER);

        renderedParticles = 0;
        renderedVertices = 0;
        drawCalls = 0;

        // The model-view stack is pushed and multiplied by the event's pose so the camera-relative
        // vertices land in view space; the finally block pops and reapplies it even if a material
        // pass throws.
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_252931_(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();
        try {
            for (MaterialBucket bucket : materialPasses) {
                renderMaterial(bucket, camera, cameraPosition, partialTick, vertexBudget);
                // Checked between passes; within a pass renderMaterial skips single particles, so
                // the total can stop just below the budget.
                if (renderedVertices >= vertexBudget) break;
            }
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
        // Cleared after drawing so the next frame's captureHandPose has to set the flag again,
        // otherwise the override is dropped at the start of the next frame.
        for (EffectInstance effect : effects) effect.handPoseCapturedThisFrame = false;
    }

    /**
     * Builds a snapshot record from the live counters and the registry's counts; nothing is reset
     * by reading it.
     */
    public Diagnostics diagnostics() {
        return new Diagnostics(effects.size(), particles.count, particles.estimatedVertices, renderedParticles,
                renderedVertices, drawCalls, visibleMaterialPasses, skippedMaterialPasses, tickNanosAverage,
                renderNanosAverage, tickNanosPeak, renderNanosPeak, droppedTriggers, droppedParticles,
                NydoVfxRegistry.size(), NydoVfxRegistry.presetSize(), NydoVfxRegistry.rejectedResources());
    }

    /**
     * Resets all queued and live effect state, including pending triggers, but leaves currentLevel
     * and the diagnostic counters unchanged.
     */
    public void clear() {
        pending.clear();
        effects.clear();
        particles.clear();
        resetRenderBuckets();
        renderBuckets.clear();
        materialPasses.clear();
        warnedMissingDefinitions.clear();
    }

    /**
     * Resets cumulative counters and timings; per-frame figures such as drawCalls are recomputed
     * by the next frame anyway.
     */
    public void resetDiagnostics() {
        droppedTriggers = 0L;
        droppedParticles = 0L;
        tickNanosAverage = 0L;
        renderNanosAverage = 0L;
        tickNanosPeak = 0L;
        renderNanosPeak = 0L;
    }

    /**
     * Weights the old average 7 to 1 against the new sample. With an average of 800 and a sample
     * of 1600 the result is (5600 + 1600) / 8 = 900; a stored 0 is treated as no data, so the next
     * sample is taken as it is.
     */
    private static long movingAverage(long current, long sample) {
        return current == 0L ? sample : ((current * 7L) + sample) / 8L;
    }

    private void resetRenderBuckets() {
        for (MaterialBucket bucket : activeRenderBuckets) bucket.reset();
        activeRenderBuckets.clear();
    }

    /**
     * Pass 0 for depth-writing materials, 1 for ALPHA blend, 2 for any other blend mode; lower
     * passes draw first.
     */
    private static int materialPass(NydoVfxDefinition.Material material) {
        if (material.depthWrite) return 0;
        return material.blend == NydoVfxDefinition.BlendMode.ALPHA ? 1 : 2;
    }

    /**
     * Returns the cinematic camera position while NydoCinematicDirector is active and the camera
     * passes its m_90593_ check, otherwise the position of the entity from m_91288_, or null when
     * there is none.
     */
    private static Vec3 viewerPosition() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (NydoCinematicDirector.get().isActive()) {
            Camera camera = minecraft.f_91063_ == null
                    ? null : minecraft.f_91063_.m_109153_();
            if (camera != null && camera.m_90593_()) return camera.m_90583_();
        }
        Entity entity = minecraft.m_91288_();
        return entity == null ? null : entity.m_20182_();
    }

    /**
     * Turns every queued message into an effect or discards it. Invalid and unknown messages count
     * as dropped, messages beyond the definition's maxDistance are discarded without counting, a
     * refresh of an attached effect consumes the message, and a full effect list needs an
     * eviction.
     */
    private void drainTriggers(ClientLevel level, Vec3 viewer) {
        while (!pending.isEmpty()) {
            NydoVfxTriggerMessage message = pending.removeFirst();
            if (!valid(message)) {
                droppedTriggers++;
                continue;
            }
            NydoVfxDefinition definition = NydoVfxRegistry.get(message.effect());
            if (definition == null) {
                droppedTriggers++;
                if (warnedMissingDefinitions.add(message.effect())) Quavivel.LOGGER.warn("Ignoring unknown NYDO VFX {}", message.effect());
                continue;
            }
            // Without a viewer the distance is 0, so no trigger is culled by distance and every
            // effect sorts as nearest.
            double distanceSqr = viewer == null ? 0.0D : viewer.m_82557_(message.origin());
            // Compared squared: a maxDistance of 64 culls triggers more than 4096 squared blocks
            // away.
            if (distanceSqr > definition.maxDistance * definition.maxDistance) continue;
            // An attached effect already running for the same source and definition is refreshed
            // rather than duplicated.
            if (definition.followSource && message.sourceEntityId() >= 0
                    && refreshAttachedEffect(definition, message.sourceEntityId())) {
                continue;
            }
            // With 256 effects alive the new one enters only if replaceLowerPriority frees a
            // place.
            if (effects.size() >= 256
                    && !replaceLowerPriority(definition.priority, distanceSqr)) {
                droppedTriggers++;
                continue;
            }
            effects.add(new EffectInstance(definition, message, level, distanceSqr));
        }
    }

    /**
     * Resets the age of the matching attached effect so it keeps emitting. A stopping effect is
     * still matched and the trigger is consumed, but its age is left alone so it finishes.
     */
    private boolean refreshAttachedEffect(NydoVfxDefinition definition, int sourceId) {
        for (EffectInstance effect : effects) {
            if (effect.definition.id.equals(definition.id) && effect.sourceId == sourceId) {
                if (!effect.stopEmitting) effect.ageTicks = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds start as the definition's radius around the origin, grow around every live particle
     * of the effect, and are then frozen into an AABB.
     */
    private void rebuildBounds() {
        for (EffectInstance effect : effects) effect.resetBounds();
        particles.contributeBounds();
        for (EffectInstance effect : effects) effect.finishBounds();
    }

    /**
     * Picks one effect to evict for a newcomer: only effects of strictly lower priority, or equal
     * priority and farther away, qualify. The chosen effect loses all its particles at once.
     */
    private boolean replaceLowerPriority(int incomingPriority, double incomingDistanceSqr) {
        EffectInstance candidate = null;
        for (EffectInstance effect : effects) {
            if (effect.definition.priority < incomingPriority
                    || effect.definition.priority == incomingPriority && effect.distanceSqr > incomingDistanceSqr) {
                // The lowest priority is evicted first, and among equals the farthest.
                if (candidate == null || effect.definition.priority < candidate.definition.priority
                        || effect.definition.priority == candidate.definition.priority
                        && effect.distanceSqr > candidate.distanceSqr) {
                    candidate = effect;
                }
            }
        }
        if (candidate == null) return false;
        candidate.stopEmitting = true;
        particles.removeOwned(candidate);
        effects.remove(candidate);
        return true;
    }

    /**
     * Rejects a message with no effect id, a non-finite origin or direction component, or a scale
     * outside 0.01 to 64; NaN fails every isFinite check and the range check.
     */
    private static boolean valid(NydoVfxTriggerMessage message) {
        Vec3 origin = message.origin();
        Vec3 direction = message.direction();
        return message.effect() != null
                && Double.isFinite(origin.f_82479_) && Double.isFinite(origin.f_82480_) && Double.isFinite(origin.f_82481_)
                && Double.isFinite(direction.f_82479_) && Double.isFinite(direction.f_82480_) && Double.isFinite(direction.f_82481_)
                && Float.isFinite(message.scale()) && message.scale() >= 0.01F && message.scale() <= 64.0F;
    }

    /**
     * Draws one material bucket as a single batch of quads. ALPHA materials are sorted back to
     * front first, particles whose estimated cost would pass the vertex budget are skipped, and
     * the render type's setup and clear calls are paired by try and finally.
     */
    private void renderMaterial(MaterialBucket bucket, Camera camera, Vec3 cameraPosition,
                                float partialTick, int vertexBudget) {
        NydoVfxDefinition.Material material = bucket.material;
        int renderCount = bucket.count;
        // Only alpha-blended materials need ordering; the other passes are drawn in bucket order.
        if (material.blend == NydoVfxDefinition.BlendMode.ALPHA) {
            sortBackToFront(bucket.slots, 0, renderCount - 1, cameraPosition);
        }
        RenderType renderType = NydoVfxRenderTypes.get(material);
        renderType.m_110185_();
        try {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85820_);
            // Both axes are rotated by the camera's rotation each pass, giving the screen right
            // and up vectors the billboards are built from.
            Vector3f cameraRight = cameraRightScratch.set(1.0F, 0.0F, 0.0F).rotate(camera.m_253121_());
            Vector3f cameraUp = cameraUpScratch.set(0.0F, 1.0F, 0.0F).rotate(camera.m_253121_());

            for (int index = 0; index < renderCount; index++) {
                int slot = bucket.slots[index];
                NydoVfxDefinition.Emitter emitter = particles.emitter[slot];
                // Skips rather than stops, so a later particle with a smaller estimated cost can
                // still fit under the budget.
                if (renderedVertices + emitter.estimatedVertexCost > vertexBudget) continue;
                renderParticle(builder, slot, particles.emitter[slot], cameraPosition, cameraRight, cameraUp, partialTick);
            }

            // A buffer is uploaded and counted as a draw call only when the builder returned one.
            BufferBuilder.RenderedBuffer buffer = builder.m_231168_();
            if (buffer != null) {
                BufferUploader.m_231202_(buffer);
                drawCalls++;
            }
        } finally {
            renderType.m_110188_();
        }
    }

    // Quicksort of particle slots, farthest from the camera first.
    private void sortBackToFront(int[] slots, int left, int right, Vec3 cameraPosition) {
        int low = left;
        int high = right;
        double pivot = particleDistanceSqr(slots[left + right >>> 1], cameraPosition);
        while (low <= high) {
            while (particleDistanceSqr(slots[low], cameraPosition) > pivot) low++;
            while (particleDistanceSqr(slots[high], cameraPosition) < pivot) high--;
            if (low <= high) {
                int swap = slots[low];
                slots[low] = slots[high];
                slots[high] = swap;
                low++;
                high--;
            }
        }
        if (left < high) sortBackToFront(slots, left, high, cameraPosition);
        if (low < right) sortBackToFront(slots, low, right, cameraPosition);
    }

    /**
     * Uses the ticked position, not the partial-tick position, so the sort can differ slightly
     * from where the particle is drawn.
     */
    private double particleDistanceSqr(int slot, Vec3 cameraPosition) {
        double dx = particles.x[slot] - cameraPosition.f_82479_;
        double dy = particles.y[slot] - cameraPosition.f_82480_;
        double dz = particles.z[slot] - cameraPosition.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Read-only snapshot returned by diagnostics; the estimated vertex figure comes from
     * ParticleStore, the rendered figures from the last frame.
     */
    public record Diagnostics(int activeEffects, int activeParticles, int estimatedActiveVertices,
                              int renderedParticles, int renderedVertices, int drawCalls,
                              int visibleMaterialPasses, int skippedMaterialPasses, long tickNanosAverage,
                              long renderNanosAverage, long tickNanosPeak, long renderNanosPeak,
                              long droppedTriggers, long droppedParticles, int loadedDefinitions,
                              int loadedPresets, int rejectedResources) {
    }

    /**
     * Right and up axes perpendicular to a direction, filled by calculateBasis and reused through
     * basisScratch.
     */
    private static final class Basis {
        float rx;
        float ry;
        float rz;
        float ux;
        float uy;
        float uz;
    }

    /**
     * Atlas cell rectangle filled by atlasUv for the current particle.
     */
    private static final class Uv {
        float u0;
        float u1;
        float v0;
        float v1;
    }

    /**
     * One ribbon or tube corner; tongue is written only by fireCloudPoint and read back for
     * shading by fireCloud.
     */
    private static final class VolumePoint {
        double x;
        double y;
        double z;
        double tongue;
    }

    /**
     * Collects the slots of one material for one frame together with the highest owner priority
     * and nearest owner distance used for admission.
     */
    private static final class MaterialBucket {
        final NydoVfxDefinition.Material material;
        int[] slots = new int[32];
        int count;
        int highestPriority;
        double nearestDistanceSqr;

        MaterialBucket(NydoVfxDefinition.Material material) {
            this.material = material;
            reset();
        }

        /**
         * Doubles the slot array when full (32, 64, 128 and so on) and never shrinks it, so a busy
         * material keeps its larger array across frames.
         */
        void add(int slot, EffectInstance owner) {
            if (count == slots.length) slots = Arrays.copyOf(slots, slots.length << 1);
            slots[count++] = slot;
            highestPriority = Math.max(highestPriority, owner.definition.priority);
            nearestDistanceSqr = Math.min(nearestDistanceSqr, owner.distanceSqr);
        }

        /**
         * The sentinels let the first add set both fields: any priority beats Integer.MIN_VALUE
         * and any distance beats infinity.
         */
        void reset() {
            count = 0;
            highestPriority = Integer.MIN_VALUE;
            nearestDistanceSqr = Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Writes one particle. Age, size, alpha, color, rotation and position are taken at the partial
     * tick, hand-anchored effects may move it to the captured pose, and the geometry kind picks
     * the writer; a particle counts as rendered only if its writer added vertices.
     */
    private void renderParticle(BufferBuilder builder, int slot, NydoVfxDefinition.Emitter emitter, Vec3 cameraPosition, Vector3f cameraRight, Vector3f cameraUp, float partialTick) {
        // Age is advanced by the partial tick and divided by the lifetime: age 9, partial 0.5,
        // life 19 gives 0.5 before the Mth.m_14036_ call with 0 and 1.
        float normalizedAge = Mth.m_14036_((particles.age[slot] + partialTick) / particles.life[slot], 0.0F, 1.0F);
        float size = emitter.size.sample(normalizedAge) * particles.scale[slot];
        float alpha = emitter.alpha.sample(normalizedAge);
        // Near-invisible particles write nothing, cost no vertices and are not counted as
        // rendered.
        if (size <= 0.0001F || alpha <= 0.001F) {
            return;
        }

        EffectInstance owner = particles.owner[slot];
        // Positions are blended between the previous and current tick and made relative to the
        // camera, matching the view matrix set up in renderFrame.
        double x = Mth.m_14139_(partialTick, particles.previousX[slot], particles.x[slot]) - cameraPosition.f_82479_;
        double y = Mth.m_14139_(partialTick, particles.previousY[slot], particles.y[slot]) - cameraPosition.f_82480_;
        double z = Mth.m_14139_(partialTick, particles.previousZ[slot], particles.z[slot]) - cameraPosition.f_82481_;
        if (owner.renderHandOverride && emitter.followOrigin) {
            // Hand-anchored particles follow the current render hand anchor: fire clouds sit exactly
            // on it, everything else is shifted by the anchor's offset from the effect origin.
            if (emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD) {
                x = owner.renderHandAnchorX - cameraPosition.f_82479_;
                y = owner.renderHandAnchorY - cameraPosition.f_82480_;
                z = owner.renderHandAnchorZ - cameraPosition.f_82481_;
            } else {
                x += owner.renderHandAnchorX - owner.originX;
                y += owner.renderHandAnchorY - owner.originY;
                z += owner.renderHandAnchorZ - owner.originZ;
            }
        }

        // Rotation advances by the per-tick spin times the partial tick, matching how
        // ParticleStore adds spin once per tick.
        float rotation = particles.rotation[slot] + particles.spin[slot] * partialTick;
        int color = interpolateColor(emitter.colorStart, emitter.colorEnd, normalizedAge, owner.colorOverride, alpha);
        // The per-particle color jitter from spawn is applied after the emitter's color and the
        // effect's override.
        color = shadeColor(color, particles.colorMultiplier[slot]);
        // FULL_BRIGHT is block and sky light both at 15, packed as (15 << 4) | (15 << 20). Fullbright
        // materials ignore the sampled light.
        int light = emitter.material.fullbright ? FULL_BRIGHT : particles.light[slot];
        // Fills uvScratch, which every geometry writer below reads as the particle's atlas cell.
        atlasUv(emitter, normalizedAge, uvScratch);

        Uv uv = uvScratch;
        // Vertices counted before the switch let the check at the end tell whether this particle
        // drew anything.
        int verticesBefore = renderedVertices;
        switch (emitter.geometry) {
            case BILLBOARD -> quad(builder, x, y, z, cameraRight.x, cameraRight.y, cameraRight.z, cameraUp.x, cameraUp.y, cameraUp.z, size, rotation, uv, color, light);
            case DIRECTIONAL_BILLBOARD -> directionalBillboard(builder, slot, x, y, z, size, rotation, cameraRight, cameraUp, uv, color, light);
            // Draws a second quad whose axes are turned 45 degrees in the screen plane, 0.7071
            // being the cosine and sine of 45 degrees.
            case CROSS -> {
                quad(builder, x, y, z, cameraRight.x, cameraRight.y, cameraRight.z, cameraUp.x, cameraUp.y, cameraUp.z, size, rotation, uv, color, light);
                quad(builder, x, y, z, cameraRight.x * 0.7071F + cameraUp.x * 0.7071F, cameraRight.y * 0.7071F + cameraUp.y * 0.7071F, cameraRight.z * 0.7071F + cameraUp.z * 0.7071F, -cameraRight.x * 0.7071F + cameraUp.x * 0.7071F, -cameraRight.y * 0.7071F + cameraUp.y * 0.7071F, -cameraRight.z * 0.7071F + cameraUp.z * 0.7071F, size, rotation, uv, color, light);
            }
            case CUBE -> cube(builder, slot, x, y, z, size, rotation, uv, color, light);
            case RING -> ring(builder, slot, x, y, z, size, rotation, emitter, uv, color, light);
            case IMPACT_DOME -> impactDome(builder, slot, x, y, z, size, rotation, emitter, uv, color, light);
            case STREAK -> streak(builder, slot, x, y, z, size, emitter, cameraPosition, uv, color, light);
            case TAPERED_STREAK -> taperedStreak(builder, slot, x, y, z, size, emitter, cameraPosition, uv, color, light);
            case TRAIL -> trail(builder, slot, x, y, z, size, emitter, cameraPosition, uv, color, light);
            case FLAME -> flame(builder, slot, x, y, z, size, rotation, emitter, uv, color, light);
            case FIRE_WISP -> fireWisp(builder, slot, x, y, z, size, emitter, cameraRight, uv, color, light, partialTick);
            case FIRE_VOLUME -> fireVolume(builder, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
            case FIRE_CLOUD -> {
                // Hand-anchored clouds temporarily use the hand blade direction as their normal;
                // the stored normal is restored afterwards.
                if (owner.renderHandOverride && emitter.followOrigin) {
                    float originalX = particles.normalX[slot];
                    float originalY = particles.normalY[slot];
                    float originalZ = particles.normalZ[slot];
                    particles.normalX[slot] = owner.renderHandBladeX;
                    particles.normalY[slot] = owner.renderHandBladeY;
                    particles.normalZ[slot] = owner.renderHandBladeZ;
                    fireCloud(builder, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
                    particles.normalX[slot] = originalX;
                    particles.normalY[slot] = originalY;
                    particles.normalZ[slot] = originalZ;
                } else {
                    fireCloud(builder, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
                }
            }
            default -> {
            }
        }
        if (renderedVertices > verticesBefore) {
            renderedParticles++;
        }
    }

    /**
     * Rotates the right and up axes by the rotation angle within their plane and scales both by
     * size, so size is the half-width; the four corners run from minus right minus up around to
     * plus right minus up.
     */
    private void quad(BufferBuilder builder, double x, double y, double z, float rx, float ry, float rz, float ux, float uy, float uz, float size, float rotation, Uv uv, int color, int light) {
        float cos = Mth.m_14089_(rotation);
        float sin = Mth.m_14031_(rotation);
        float arx = (rx * cos + ux * sin) * size;
        float ary = (ry * cos + uy * sin) * size;
        float arz = (rz * cos + uz * sin) * size;
        float aux = (ux * cos - rx * sin) * size;
        float auy = (uy * cos - ry * sin) * size;
        float auz = (uz * cos - rz * sin) * size;
        vertex(builder, x - arx - aux, y - ary - auy, z - arz - auz, uv.u0, uv.v1, color, light);
        vertex(builder, x - arx + aux, y - ary + auy, z - arz + auz, uv.u0, uv.v0, color, light);
        vertex(builder, x + arx + aux, y + ary + auy, z + arz + auz, uv.u1, uv.v0, color, light);
        vertex(builder, x + arx - aux, y + ary - auy, z + arz - auz, uv.u1, uv.v1, color, light);
        renderedVertices += 4;
    }

    /**
     * Turns the billboard so its right axis follows the particle's negated normal projected onto
     * the screen. The projected angle and the particle's rotation are added by the angle-sum
     * formulas; a normal pointing almost straight at the camera falls back to a plain rotated
     * billboard.
     */
    private void directionalBillboard(BufferBuilder builder, int slot, double x, double y, double z, float size, float rotation, Vector3f cameraRight, Vector3f cameraUp, Uv uv, int color, int light) {
        float projectedRight = -particles.normalX[slot] * cameraRight.x - particles.normalY[slot] * cameraRight.y - particles.normalZ[slot] * cameraRight.z;
        float projectedUp = -particles.normalX[slot] * cameraUp.x - particles.normalY[slot] * cameraUp.y - particles.normalZ[slot] * cameraUp.z;
        float projectedLength = Mth.m_14116_(projectedRight * projectedRight + projectedUp * projectedUp);
        if (projectedLength < 0.0001F) {
            quad(builder, x, y, z, cameraRight.x, cameraRight.y, cameraRight.z, cameraUp.x, cameraUp.y, cameraUp.z, size, rotation, uv, color, light);
            return;
        }
        float angleCos = projectedRight / projectedLength;
        float angleSin = projectedUp / projectedLength;
        float rotationCos = Mth.m_14089_(rotation);
        float rotationSin = Mth.m_14031_(rotation);
        float cos = angleCos * rotationCos - angleSin * rotationSin;
        float sin = angleSin * rotationCos + angleCos * rotationSin;
        float rx = cameraRight.x * cos + cameraUp.x * sin;
        float ry = cameraRight.y * cos + cameraUp.y * sin;
        float rz = cameraRight.z * cos + cameraUp.z * sin;
        float ux = -cameraRight.x * sin + cameraUp.x * cos;
        float uy = -cameraRight.y * sin + cameraUp.y * cos;
        float uz = -cameraRight.z * sin + cameraUp.z * cos;
        quad(builder, x, y, z, rx, ry, rz, ux, uy, uz, size, 0.0F, uv, color, light);
    }

    /**
     * Draws six faces around the particle's normal frame, each shaded by a fixed factor (1.06 for
     * the front face down to 0.66 for the one opposite the up axis) so the cube reads as lit
     * without normals. Size is the half-extent along each axis.
     */
    private void cube(BufferBuilder builder, int slot, double x, double y, double z, float size, float rotation, Uv uv, int color, int light) {
        Basis basis = basisScratch;
        calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
        float cos = Mth.m_14089_(rotation);
        float sin = Mth.m_14031_(rotation);
        double rx = (basis.rx * cos + basis.ux * sin) * size;
        double ry = (basis.ry * cos + basis.uy * sin) * size;
        double rz = (basis.rz * cos + basis.uz * sin) * size;
        double ux = (basis.ux * cos - basis.rx * sin) * size;
        double uy = (basis.uy * cos - basis.ry * sin) * size;
        double uz = (basis.uz * cos - basis.rz * sin) * size;
        double fx = particles.normalX[slot] * size;
        double fy = particles.normalY[slot] * size;
        double fz = particles.normalZ[slot] * size;
        // Each face sits one half-extent from the center along one axis and spans the other two;
        // faces along the right and up axes reuse the front axis as one edge.
        cubeFace(builder, x + fx, y + fy, z + fz, rx, ry, rz, ux, uy, uz, uv, shadeColor(color, 1.06F), light);
        cubeFace(builder, x - fx, y - fy, z - fz, -rx, -ry, -rz, ux, uy, uz, uv, shadeColor(color, 0.72F), light);
        cubeFace(builder, x + rx, y + ry, z + rz, -fx, -fy, -fz, ux, uy, uz, uv, shadeColor(color, 0.92F), light);
        cubeFace(builder, x - rx, y - ry, z - rz, fx, fy, fz, ux, uy, uz, uv, shadeColor(color, 0.78F), light);
        cubeFace(builder, x + ux, y + uy, z + uz, rx, ry, rz, -fx, -fy, -fz, uv, shadeColor(color, 1.0F), light);
        cubeFace(builder, x - ux, y - uy, z - uz, rx, ry, rz, fx, fy, fz, uv, shadeColor(color, 0.66F), light);
    }

    /**
     * The same corner order as quad, but with edge vectors already scaled, so no rotation or size
     * is applied here.
     */
    private void cubeFace(BufferBuilder builder, double x, double y, double z, double ax, double ay, double az, double bx, double by, double bz, Uv uv, int color, int light) {
        vertex(builder, x - ax - bx, y - ay - by, z - az - bz, uv.u0, uv.v1, color, light);
        vertex(builder, x - ax + bx, y - ay + by, z - az + bz, uv.u0, uv.v0, color, light);
        vertex(builder, x + ax + bx, y + ay + by, z + az + bz, uv.u1, uv.v0, color, light);
        vertex(builder, x + ax - bx, y + ay - by, z + az - bz, uv.u1, uv.v1, color, light);
        renderedVertices += 4;
    }

    /**
     * Draws an annulus around the particle's normal as ringSegments quads. The inner edge is the
     * radius minus the scaled thickness, not below 0, and the U coordinate runs once across the
     * whole arc.
     */
    private void ring(BufferBuilder builder, int slot, double x, double y, double z, float radius, float rotation, NydoVfxDefinition.Emitter emitter, Uv uv, int color, int light) {
        Basis basis = basisScratch;
        calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
        float inner = Math.max(0.0F, radius - emitter.ringThickness * particles.scale[slot]);
        // Degrees to radians; an arcDegrees of 360 closes the ring, smaller values leave an open
        // arc starting at the rotation angle.
        float arc = emitter.arcDegrees * 0.017453292F;
        for (int segment = 0; segment < emitter.ringSegments; segment++) {
            float a0 = arc * segment / emitter.ringSegments + rotation;
            float a1 = arc * (segment + 1) / emitter.ringSegments + rotation;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0), c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            double ox0 = (basis.rx * c0 + basis.ux * s0) * radius;
            double oy0 = (basis.ry * c0 + basis.uy * s0) * radius;
            double oz0 = (basis.rz * c0 + basis.uz * s0) * radius;
            double ox1 = (basis.rx * c1 + basis.ux * s1) * radius;
            double oy1 = (basis.ry * c1 + basis.uy * s1) * radius;
            double oz1 = (basis.rz * c1 + basis.uz * s1) * radius;
            double ix0 = (basis.rx * c0 + basis.ux * s0) * inner;
            double iy0 = (basis.ry * c0 + basis.uy * s0) * inner;
            double iz0 = (basis.rz * c0 + basis.uz * s0) * inner;
            double ix1 = (basis.rx * c1 + basis.ux * s1) * inner;
            double iy1 = (basis.ry * c1 + basis.uy * s1) * inner;
            double iz1 = (basis.rz * c1 + basis.uz * s1) * inner;
            float u0 = Mth.m_14179_((float) segment / emitter.ringSegments, uv.u0, uv.u1);
            float u1 = Mth.m_14179_((float) (segment + 1) / emitter.ringSegments, uv.u0, uv.u1);
            vertex(builder, x + ix0, y + iy0, z + iz0, u0, uv.v1, color, light);
            vertex(builder, x + ox0, y + oy0, z + oz0, u0, uv.v0, color, light);
            vertex(builder, x + ox1, y + oy1, z + oz1, u1, uv.v0, color, light);
            vertex(builder, x + ix1, y + iy1, z + iz1, u1, uv.v1, color, light);
            renderedVertices += 4;
        }
    }

    /**
     * Builds a hemisphere on the particle's normal from latitude bands and radial segments.
     * Vertical segments are ringSegments / 4 but at least 3, so 16 radial segments give 4 bands
     * and 64 quads; streakLength, not below 0.08, squashes or stretches the height.
     */
    private void impactDome(BufferBuilder builder, int slot, double x, double y, double z, float radius, float rotation, NydoVfxDefinition.Emitter emitter, Uv uv, int color, int light) {
        Basis basis = basisScratch;
        calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
        float nx = particles.normalX[slot];
        float ny = particles.normalY[slot];
        float nz = particles.normalZ[slot];
        float normalLength = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        // A near-zero normal falls back to straight up for the lift, while the basis computed
        // above falls back to +Z on its own.
        if (normalLength < 1.0e-5F) {
            nx = 0.0F;
            ny = 1.0F;
            nz = 0.0F;
        } else {
            nx /= normalLength;
            ny /= normalLength;
            nz /= normalLength;
        }

        int radialSegments = emitter.ringSegments;
        int verticalSegments = Math.max(3, radialSegments / 4);
        float heightScale = Math.max(0.08F, emitter.streakLength);
        for (int vertical = 0; vertical < verticalSegments; vertical++) {
            float t0 = (float) vertical / verticalSegments;
            float t1 = (float) (vertical + 1) / verticalSegments;
            float latitude0 = t0 * 1.5707964F;
            float latitude1 = t1 * 1.5707964F;
            float ring0 = Mth.m_14089_(latitude0) * radius;
            float ring1 = Mth.m_14089_(latitude1) * radius;
            float lift0 = Mth.m_14031_(latitude0) * radius * heightScale;
            float lift1 = Mth.m_14031_(latitude1) * radius * heightScale;
            // V runs from v1 at the rim to v0 at the top, so the texture's top row lies at the
            // pole.
            float v0 = Mth.m_14179_(t0, uv.v1, uv.v0);
            float v1 = Mth.m_14179_(t1, uv.v1, uv.v0);
            for (int radial = 0; radial < radialSegments; radial++) {
                float a0 = 6.2831855F * radial / radialSegments + rotation;
                float a1 = 6.2831855F * (radial + 1) / radialSegments + rotation;
                float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0), c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
                float u0 = Mth.m_14179_((float) radial / radialSegments, uv.u0, uv.u1);
                float u1 = Mth.m_14179_((float) (radial + 1) / radialSegments, uv.u0, uv.u1);
                domeVertex(builder, x, y, z, basis, nx, ny, nz, ring0, lift0, c0, s0, u0, v0, color, light);
                domeVertex(builder, x, y, z, basis, nx, ny, nz, ring1, lift1, c0, s0, u0, v1, color, light);
                domeVertex(builder, x, y, z, basis, nx, ny, nz, ring1, lift1, c1, s1, u1, v1, color, light);
                domeVertex(builder, x, y, z, basis, nx, ny, nz, ring0, lift0, c1, s1, u1, v0, color, light);
                renderedVertices += 4;
            }
        }
    }

    /**
     * Places one dome point: the radial offset in the basis plane plus the lift along the normal.
     */
    private static void domeVertex(BufferBuilder builder, double x, double y, double z, Basis basis, float nx, float ny, float nz, float radius, float lift, float cosine, float sine, float u, float v, int color, int light) {
        double radialX = (basis.rx * cosine + basis.ux * sine) * radius;
        double radialY = (basis.ry * cosine + basis.uy * sine) * radius;
        double radialZ = (basis.rz * cosine + basis.uz * sine) * radius;
        vertex(builder, x + radialX + nx * lift, y + radialY + ny * lift, z + radialZ + nz * lift, u, v, color, light);
    }

    /**
     * Draws a velocity-aligned ribbon trailing behind the particle. Its width axis is the cross
     * product of the direction with the vector to the camera, so the ribbon turns its face toward
     * the viewer; particles with near-zero speed draw nothing.
     */
    private void streak(BufferBuilder builder, int slot, double x, double y, double z, float width, NydoVfxDefinition.Emitter emitter, Vec3 cameraPosition, Uv uv, int color, int light) {
        double vx = particles.velocityX[slot];
        double vy = particles.velocityY[slot];
        double vz = particles.velocityZ[slot];
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (speed < EPSILON) {
            return;
        }
        vx /= speed;
        vy /= speed;
        vz /= speed;
        // The vector to the camera uses the ticked world position, while the vertices use the
        // partial-tick position passed in.
        double wx = cameraPosition.f_82479_ - particles.x[slot];
        double wy = cameraPosition.f_82480_ - particles.y[slot];
        double wz = cameraPosition.f_82481_ - particles.z[slot];
        double sx = vy * wz - vz * wy;
        double sy = vz * wx - vx * wz;
        double sz = vx * wy - vy * wx;
        double sideLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // When the particle moves straight toward or away from the camera the cross product
        // vanishes, and the basis right axis of the direction is used instead.
        if (sideLength < EPSILON) {
            Basis fallback = basisScratch;
            calculateBasis((float) vx, (float) vy, (float) vz, fallback);
            sx = fallback.rx;
            sy = fallback.ry;
            sz = fallback.rz;
        } else {
            sx /= sideLength;
            sy /= sideLength;
            sz /= sideLength;
        }
        double half = width * 0.5;
        // The tail length is shortened so a streak anchored near a wall does not reach through it.
        double length = collisionLimitedLength(slot, emitter.streakLength * particles.scale[slot]);
        if (length <= EPSILON) {
            return;
        }
        double tx = x - vx * length;
        double ty = y - vy * length;
        double tz = z - vz * length;
        vertex(builder, tx - sx * half, ty - sy * half, tz - sz * half, uv.u0, uv.v1, color, light);
        vertex(builder, x - sx * half, y - sy * half, z - sz * half, uv.u0, uv.v0, color, light);
        vertex(builder, x + sx * half, y + sy * half, z + sz * half, uv.u1, uv.v0, color, light);
        vertex(builder, tx + sx * half, ty + sy * half, tz + sz * half, uv.u1, uv.v1, color, light);
        renderedVertices += 4;
    }

    /**
     * Draws a four-point diamond: the tail a full length behind, the tip 12 percent of the length
     * ahead, and the widest point 20 percent behind with half the particle scale to each side.
     * Without velocity it points along the stored normal and draws nothing when both are zero.
     */
    private void taperedStreak(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            NydoVfxDefinition.Emitter emitter,
            Vec3 cameraPosition,
            Uv uv,
            int color,
            int light
    ) {
        double vx = particles.velocityX[index];
        double vy = particles.velocityY[index];
        double vz = particles.velocityZ[index];
        double vlen = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (vlen < EPSILON) {
            vx = particles.normalX[index];
            vy = particles.normalY[index];
            vz = particles.normalZ[index];
            vlen = Math.sqrt(vx * vx + vy * vy + vz * vz);
            if (vlen < EPSILON) {
                return;
            }
        }
        vx /= vlen;
        vy /= vlen;
        vz /= vlen;

        double toCameraX = cameraPosition.f_82479_ - particles.x[index];
        double toCameraY = cameraPosition.f_82480_ - particles.y[index];
        double toCameraZ = cameraPosition.f_82481_ - particles.z[index];
        double sx = vy * toCameraZ - vz * toCameraY;
        double sy = vz * toCameraX - vx * toCameraZ;
        double sz = vx * toCameraY - vy * toCameraX;
        double slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (slen < EPSILON) {
            Basis fallback = basisScratch;
            calculateBasis((float) vx, (float) vy, (float) vz, fallback);
            sx = fallback.rx;
            sy = fallback.ry;
            sz = fallback.rz;
        } else {
            sx /= slen;
            sy /= slen;
            sz /= slen;
        }

        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= EPSILON) {
            return;
        }
        double tailX = x - vx * length;
        double tailY = y - vy * length;
        double tailZ = z - vz * length;
        double tipX = x + vx * length * 0.12;
        double tipY = y + vy * length * 0.12;
        double tipZ = z + vz * length * 0.12;
        double midX = x - vx * length * 0.20;
        double midY = y - vy * length * 0.20;
        double midZ = z - vz * length * 0.20;
        double width = particleScale * 0.50;

        vertex(buffer, tailX, tailY, tailZ, uv.u0, uv.v1, color, light);
        vertex(buffer, midX - sx * width, midY - sy * width, midZ - sz * width, uv.u0, uv.v0, color, light);
        vertex(buffer, tipX, tipY, tipZ, uv.u1, uv.v0, color, light);
        vertex(buffer, midX + sx * width, midY + sy * width, midZ + sz * width, uv.u1, uv.v1, color, light);
        renderedVertices += 4;
    }

    /**
     * Draws the recorded trail as connected quads from the head back through the stored points,
     * narrowing and fading toward the oldest point by powers of trailTaper.
     */
    private void trail(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            NydoVfxDefinition.Emitter emitter,
            Vec3 cameraPosition,
            Uv uv,
            int color,
            int light
    ) {
        // The stored count is a byte, so it is read unsigned; fewer than two points leave no
        // segment to draw.
        int count = particles.trailCount[index] & 0xFF;
        if (count < 2) {
            return;
        }
        // Each particle owns 16 consecutive trail points.
        int base = index * 16;
        int segments = count - 1;
        for (int seg = 0; seg < segments; seg++) {
            // The first segment starts at the partial-tick head position rather than stored point
            // 0, so the trail stays attached to the moving particle between ticks.
            double x0 = seg == 0 ? x : particles.trailX[base + seg] - cameraPosition.f_82479_;
            double y0 = seg == 0 ? y : particles.trailY[base + seg] - cameraPosition.f_82480_;
            double z0 = seg == 0 ? z : particles.trailZ[base + seg] - cameraPosition.f_82481_;
            double x1 = particles.trailX[base + seg + 1] - cameraPosition.f_82479_;
            double y1 = particles.trailY[base + seg + 1] - cameraPosition.f_82480_;
            double z1 = particles.trailZ[base + seg + 1] - cameraPosition.f_82481_;
            double dx = x0 - x1;
            double dy = y0 - y1;
            double dz = z0 - z1;
            double lenSq = dx * dx + dy * dy + dz * dz;
            // Points closer than the epsilon, compared with the squared length, are skipped so no
            // zero-length quad is drawn.
            if (lenSq < EPSILON) {
                continue;
            }
            // Coordinates are camera-relative, so the negated midpoint points from the segment
            // toward the camera and serves as the facing for the width axis.
            double facingX = -(x0 + x1) * 0.5;
            double facingY = -(y0 + y1) * 0.5;
            double facingZ = -(z0 + z1) * 0.5;
            double sx = dy * facingZ - dz * facingY;
            double sy = dz * facingX - dx * facingZ;
            double sz = dx * facingY - dy * facingX;
            double slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (slen < EPSILON) {
                Basis fallback = basisScratch;
                calculateBasis((float) dx, (float) dy, (float) dz, fallback);
                sx = fallback.rx;
                sy = fallback.ry;
                sz = fallback.rz;
            } else {
                sx /= slen;
                sy /= slen;
                sz /= slen;
            }

            float t0 = seg / (float) segments;
            float t1 = (seg + 1.0F) / segments;
            // Width and alpha use 1 - t raised to trailTaper: with a taper of 2, the point halfway
            // along gets 0.25 of the particle scale as half-width and 0.25 of the alpha.
            double width0 = particleScale * Math.pow(Math.max(0.0F, 1.0F - t0), emitter.trailTaper);
            double width1 = particleScale * Math.pow(Math.max(0.0F, 1.0F - t1), emitter.trailTaper);
            float alpha0 = Math.max(0.0F, 1.0F - t0);
            float alpha1 = Math.max(0.0F, 1.0F - t1);
            int c0 = scaleAlpha(color, (float) Math.pow(alpha0, emitter.trailTaper));
            int c1 = scaleAlpha(color, (float) Math.pow(alpha1, emitter.trailTaper));
            float u0 = Mth.m_14179_(t0, uv.u0, uv.u1);
            float u1 = Mth.m_14179_(t1, uv.u0, uv.u1);

            vertex(buffer, x1 - sx * width1, y1 - sy * width1, z1 - sz * width1, u1, uv.v1, c1, light);
            vertex(buffer, x0 - sx * width0, y0 - sy * width0, z0 - sz * width0, u0, uv.v1, c0, light);
            vertex(buffer, x0 + sx * width0, y0 + sy * width0, z0 + sz * width0, u0, uv.v0, c0, light);
            vertex(buffer, x1 + sx * width1, y1 + sy * width1, z1 + sz * width1, u1, uv.v0, c1, light);
            renderedVertices += 4;
        }
    }

    /**
     * Draws a flickering flame wisp as one main ribbon along the particle's normal plus a shorter,
     * narrower branch. The branch starts 16 percent up the main length, bends toward the basis
     * axes by an amount that swings with the phase, and is 58 percent as long with 0.92 shading
     * and 0.72 alpha.
     */
    private void fireWisp(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            NydoVfxDefinition.Emitter emitter,
            Vector3f cameraRight,
            Uv uv,
            int color,
            int light,
            float tickDelta
    ) {
        double ax = particles.normalX[index];
        double ay = particles.normalY[index];
        double az = particles.normalZ[index];
        double alen = Math.sqrt(ax * ax + ay * ay + az * az);
        if (alen < EPSILON) {
            ax = 0.0;
            ay = 1.0;
            az = 0.0;
        } else {
            ax /= alen;
            ay /= alen;
            az /= alen;
        }
        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= EPSILON) {
            return;
        }
        // The phase advances 0.31 per tick from the random per-particle offset, so wisps flicker
        // out of step with each other.
        double phase = particles.noisePhase[index] + (particles.age[index] + tickDelta) * 0.31;
        fireWispRibbon(buffer, x, y, z, ax, ay, az, length, particleScale, phase, emitter.ringSegments, cameraRight, uv, color, light);

        // Computed after the main ribbon is written because the branch needs the basis of the main
        // axis.
        Basis basis = basisScratch;
        calculateBasis((float) ax, (float) ay, (float) az, basis);
        double altAx = ax + basis.rx * (0.18 + Math.sin(phase) * 0.08) + basis.ux * 0.14;
        double altAy = ay + basis.ry * (0.18 + Math.sin(phase) * 0.08) + basis.uy * 0.14;
        double altAz = az + basis.rz * (0.18 + Math.sin(phase) * 0.08) + basis.uz * 0.14;
        double altLen = Math.sqrt(altAx * altAx + altAy * altAy + altAz * altAz);
        altAx /= altLen;
        altAy /= altLen;
        altAz /= altLen;
        double branchStart = length * 0.16;
        double branchX = x + ax * branchStart + basis.rx * particleScale * 0.10;
        double branchY = y + ay * branchStart + basis.ry * particleScale * 0.10;
        double branchZ = z + az * branchStart + basis.rz * particleScale * 0.10;
        fireWispRibbon(buffer, branchX, branchY, branchZ, altAx, altAy, altAz, length * 0.58, particleScale * 0.56, phase + 1.87, Math.max(3, emitter.ringSegments - 1), cameraRight, uv, scaleAlpha(shadeColor(color, 0.92F), 0.72F), light);
    }

    /**
     * Writes a ribbon of segments along an axis, bending sideways and drifting with the phase. The
     * width bulges in the middle and closes at the end, and each segment continues from the
     * previous segment's end point and width.
     */
    private void fireWispRibbon(
            BufferBuilder buffer,
            double x,
            double y,
            double z,
            double ax,
            double ay,
            double az,
            double length,
            double particleScale,
            double phase,
            int segments,
            Vector3f cameraRight,
            Uv uv,
            int color,
            int light
    ) {
        // Vertex coordinates are camera-relative, so the negated start point is the direction
        // toward the camera used to turn the ribbon's face to it.
        double facingX = -x;
        double facingY = -y;
        double facingZ = -z;
        double facingLen = Math.sqrt(facingX * facingX + facingY * facingY + facingZ * facingZ);
        if (facingLen > EPSILON) {
            facingX /= facingLen;
            facingY /= facingLen;
            facingZ /= facingLen;
        }
        double sx = ay * facingZ - az * facingY;
        double sy = az * facingX - ax * facingZ;
        double sz = ax * facingY - ay * facingX;
        double slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A threshold of 0.05 instead of EPSILON also catches axes that only nearly point at the
        // camera, where the side axis would turn unstable; the camera right vector is used then.
        if (slen < 0.05) {
            sx = cameraRight.x;
            sy = cameraRight.y;
            sz = cameraRight.z;
            slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
        }
        sx /= slen;
        sy /= slen;
        sz /= slen;
        // The bend axis is perpendicular to both the ribbon axis and its width axis, so bends move
        // the ribbon across its own face.
        double bx = sy * az - sz * ay;
        double by = sz * ax - sx * az;
        double bz = sx * ay - sy * ax;
        double px = x;
        double py = y;
        double pz = z;
        // The ribbon starts at 16 percent of the particle scale so the first segment widens from a
        // narrow root.
        double previousWidth = particleScale * 0.16;

        for (int i = 0; i < segments; i++) {
            double t = (i + 1.0) / segments;
            double bend = Math.sin(phase + t * 4.2) * particleScale * (0.06 + t * 0.22);
            double drift = Math.cos(phase * 0.73 + t * 3.1) * particleScale * t * 0.08;
            double cx = x + ax * length * t + bx * bend + sx * drift;
            double cy = y + ay * length * t + by * bend + sy * drift;
            double cz = z + az * length * t + bz * bend + sz * drift;
            // At the middle, t = 0.5, belly is 1 and head is about 0.85, so width is about scale *
            // (0.62 + 0.06) * 0.85, roughly 0.58 of the scale; at t = 1 it is 0.
            double belly = Math.max(0.0, Math.sin(t * Math.PI));
            double taper = Math.pow(belly, 0.62);
            double head = Math.pow(Math.max(0.0, 1.0 - t), 0.24);
            double width = particleScale * (taper * 0.62 + (1.0 - t) * 0.12) * head;
            float v0 = Mth.m_14179_((float) i / segments, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((i + 1.0F) / segments, uv.v0, uv.v1);
            int shaded = shadeColor(color, 0.86F + (float) taper * 0.18F);
            flameRibbonSegment(buffer, px, py, pz, cx, cy, cz, sx, sy, sz, previousWidth, width, uv.u0, uv.u1, v0, v1, shaded, light);
            px = cx;
            py = cy;
            pz = cz;
            previousWidth = width;
        }
    }

    /**
     * Draws four flame tongues from the particle along its normal, turned 45 degrees apart from
     * the rotation angle with a small phase-driven wobble. Each tongue is a ribbon of ringSegments
     * segments whose length, curl and width differ by tongue index, so the tongues do not overlap
     * exactly.
     */
    private void flame(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            float rotation,
            NydoVfxDefinition.Emitter emitter,
            Uv uv,
            int color,
            int light
    ) {
        double ax = particles.normalX[index];
        double ay = particles.normalY[index];
        double az = particles.normalZ[index];
        double alen = Math.sqrt(ax * ax + ay * ay + az * az);
        if (alen < EPSILON) {
            ax = 0.0;
            ay = 1.0;
            az = 0.0;
        } else {
            ax /= alen;
            ay /= alen;
            az /= alen;
        }

        Basis basis = basisScratch;
        calculateBasis((float) ax, (float) ay, (float) az, basis);
        int segments = emitter.ringSegments;
        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= EPSILON) {
            return;
        }
        double phase = particles.noisePhase[index];

        // Tongue k sits at rotation + k * 45 degrees, so the four tongues span 135 degrees and not
        // a full circle.
        for (int tongue = 0; tongue < 4; tongue++) {
            double tongueAngle = rotation + tongue * (Math.PI * 0.25) + Math.sin(phase + tongue * 1.71) * 0.10;
            double angleCos = Math.cos(tongueAngle);
            double angleSin = Math.sin(tongueAngle);
            double sx = basis.rx * angleCos + basis.ux * angleSin;
            double sy = basis.ry * angleCos + basis.uy * angleSin;
            double sz = basis.rz * angleCos + basis.uz * angleSin;
            double bx = basis.ux * angleCos - basis.rx * angleSin;
            double by = basis.uy * angleCos - basis.ry * angleSin;
            double bz = basis.uz * angleCos - basis.rz * angleSin;
            // Varies between 0.64 and 0.84 with the phase and scales each tongue's length and
            // width.
            double arcScale = 0.74 + 0.10 * Math.sin(phase * 1.31 + tongue * 2.17);
            double px = x;
            double py = y;
            double pz = z;
            double previousWidth = particleScale * arcScale * 0.56;

            for (int i = 0; i < segments; i++) {
                float t = (i + 1.0F) / segments;
                double taper = Math.max(0.0, 1.0 - t);
                double curl = phase + tongue * 1.43 + t * (4.35 + tongue * 0.17);
                double side = Math.sin(curl) * particleScale * (0.09 + t * 0.19);
                double stretch = Math.cos(curl * 0.79 + 1.13) * particleScale * (0.07 + t * 0.24);
                // The same for every segment of a tongue, between about 0.98 and 1.01 of the
                // collision-limited length.
                double tongueLength = length * (0.88 + arcScale * 0.16);
                double cx = x + ax * tongueLength * t + sx * side + bx * stretch;
                double cy = y + ay * tongueLength * t + sy * side + by * stretch;
                double cz = z + az * tongueLength * t + sz * side + bz * stretch;
                double wave = 0.66 + Math.sin(t * Math.PI) * 0.62;
                // Alternating 0.90 and 1.07 width factors on even and odd segments give the tongue
                // a jagged edge; the shading alternates in step.
                double jagged = (i % 2 == 0) ? 0.90 : 1.07;
                double width = particleScale * arcScale * Math.pow(taper, 0.64) * wave * jagged;
                float v0 = Mth.m_14179_((float) i / segments, uv.v0, uv.v1);
                float v1 = Mth.m_14179_((i + 1.0F) / segments, uv.v0, uv.v1);
                float shade = 0.78F + tongue * 0.055F + (i % 2 == 0 ? 0.16F : 0.03F) + t * 0.05F;
                flameRibbonSegment(buffer, px, py, pz, cx, cy, cz, sx, sy, sz, previousWidth, width, uv.u0, uv.u1, v0, v1, shadeColor(color, shade), light);
                px = cx;
                py = cy;
                pz = cz;
                previousWidth = width;
            }
        }
    }

    /**
     * Writes one ribbon quad from the previous cross-section, at its own width, to the current
     * one, so neighboring segments share edges and the ribbon has no gaps.
     */
    private void flameRibbonSegment(
            BufferBuilder buffer,
            double px,
            double py,
            double pz,
            double cx,
            double cy,
            double cz,
            double sx,
            double sy,
            double sz,
            double previousWidth,
            double width,
            float u0,
            float u1,
            float v0,
            float v1,
            int color,
            int light
    ) {
        vertex(buffer, px - sx * previousWidth, py - sy * previousWidth, pz - sz * previousWidth, u0, v0, color, light);
        vertex(buffer, px + sx * previousWidth, py + sy * previousWidth, pz + sz * previousWidth, u1, v0, color, light);
        vertex(buffer, cx + sx * width, cy + sy * width, cz + sz * width, u1, v1, color, light);
        vertex(buffer, cx - sx * width, cy - sy * width, cz - sz * width, u0, v1, color, light);
        renderedVertices += 4;
    }

    /**
     * Draws a closed tube of 8 sides along the particle's normal, split into ringSegments slices.
     * Each quad's corners come from fireVolumePoint at two positions along the tube and two
     * angles, shaded by position along the tube and around it.
     */
    private void fireVolume(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            float rotation,
            NydoVfxDefinition.Emitter emitter,
            Uv uv,
            int color,
            int light,
            float tickDelta
    ) {
        double ax = particles.normalX[index];
        double ay = particles.normalY[index];
        double az = particles.normalZ[index];
        double alen = Math.sqrt(ax * ax + ay * ay + az * az);
        if (alen < EPSILON) {
            ax = 0.0;
            ay = 1.0;
            az = 0.0;
        } else {
            ax /= alen;
            ay /= alen;
            az /= alen;
        }

        Basis basis = basisScratch;
        calculateBasis((float) ax, (float) ay, (float) az, basis);
        int longitudinalSegments = emitter.ringSegments;
        int radialSegments = 8;
        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= EPSILON) {
            return;
        }
        // Advances 0.34 per tick from the per-particle offset, so neighboring volumes do not pulse
        // in step.
        double phase = particles.noisePhase[index] + (particles.age[index] + tickDelta) * 0.34;

        for (int i = 0; i < longitudinalSegments; i++) {
            double t0 = i / (double) longitudinalSegments;
            double t1 = (i + 1.0) / longitudinalSegments;
            float v0 = Mth.m_14179_((float) t0, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((float) t1, uv.v0, uv.v1);
            float shade = 0.92F + (float) Math.sin((t0 + t1) * Math.PI) * 0.12F;
            for (int side = 0; side < radialSegments; side++) {
                double angle0 = rotation + side * ((float) Math.PI * 2.0F) / radialSegments;
                double angle1 = rotation + (side + 1) * ((float) Math.PI * 2.0F) / radialSegments;
                fireVolumePoint(volumePoint0, x, y, z, ax, ay, az, basis, particleScale, length, t0, angle0, phase);
                fireVolumePoint(volumePoint1, x, y, z, ax, ay, az, basis, particleScale, length, t0, angle1, phase);
                fireVolumePoint(volumePoint2, x, y, z, ax, ay, az, basis, particleScale, length, t1, angle1, phase);
                fireVolumePoint(volumePoint3, x, y, z, ax, ay, az, basis, particleScale, length, t1, angle0, phase);
                float sideShade = 0.86F + 0.14F * (float) Math.sin((side + 0.5) * ((float) Math.PI * 2.0F) / radialSegments + phase * 0.31);
                int shaded = shadeColor(color, shade * sideShade);
                vertex(buffer, volumePoint0.x, volumePoint0.y, volumePoint0.z, uv.u0, v0, shaded, light);
                vertex(buffer, volumePoint1.x, volumePoint1.y, volumePoint1.z, uv.u1, v0, shaded, light);
                vertex(buffer, volumePoint2.x, volumePoint2.y, volumePoint2.z, uv.u1, v1, shaded, light);
                vertex(buffer, volumePoint3.x, volumePoint3.y, volumePoint3.z, uv.u0, v1, shaded, light);
                renderedVertices += 4;
            }
        }
    }

    /**
     * Pushes one fire cloud corner back in front of a block surface the effect touches. Entity
     * contacts, weak contacts and missing contacts leave the point as it is; near the contact
     * distance the push blends in and is capped softly relative to the cloud radius.
     */
    private void constrainFireCloudToSurface(VolumePoint point, int particle,
                                             double originX, double originY, double originZ,
                                             double axialDistance, double radius) {
        EffectInstance owner = this.particles.owner[particle];
        if (owner.collisionStrength <= 0.01F
                || !Double.isFinite(owner.surfaceCollisionDistance)
                || owner.surfaceCollisionEntity) {
            return;
        }
        // Near the surface contact, points behind the contact plane are pushed back out,
        // with the push softly limited relative to the cloud radius.
        double band = Math.max(0.12, radius * 1.15);
        // The blend rises from 0 to 1 over one band before the contact distance: with a band of
        // 0.5 and contact at 3.0, an axial distance of 2.75 gives 0.5, which smoothstep turns into
        // 0.5 before it is multiplied by collisionStrength.
        double destinationBlend = Mth.m_14008_(
                (axialDistance - (owner.surfaceCollisionDistance - band)) / band,
                0.0,
                1.0);
        double blend = destinationBlend * destinationBlend * (3.0 - 2.0 * destinationBlend) * owner.collisionStrength;
        if (blend <= EPSILON) {
            return;
        }

        // The contact point is stored in world space; adding the particle's camera-relative origin
        // and subtracting its world position moves it into the same camera-relative frame as the
        // vertices.
        double worldX = originX + owner.collisionPointX - this.particles.x[particle];
        double worldY = originY + owner.collisionPointY - this.particles.y[particle];
        double worldZ = originZ + owner.collisionPointZ - this.particles.z[particle];
        double signedDistance = (point.x - worldX) * owner.surfaceCollisionNormalX
                + (point.y - worldY) * owner.surfaceCollisionNormalY
                + (point.z - worldZ) * owner.surfaceCollisionNormalZ;
        // Also returns for NaN, since only points clearly behind the plane are moved.
        if (!(signedDistance < 0.0)) {
            return;
        }

        double requestedCorrection = -signedDistance * blend;
        double maximumCorrection = Math.max(0.10, radius * 1.18);
        // The push approaches maximumCorrection without passing it: asking for exactly the
        // maximum, say 0.5, yields 0.5 * (1 - e^-1), about 0.32.
        double correction = maximumCorrection * (1.0 - Math.exp(-requestedCorrection / maximumCorrection));
        point.x += owner.surfaceCollisionNormalX * correction;
        point.y += owner.surfaceCollisionNormalY * correction;
        point.z += owner.surfaceCollisionNormalZ * correction;
    }

    /**
     * Fades the first 12 percent of the cloud's length in from transparent; at progress 0.06 the
     * input is 0.5 and the smoothstep result is 0.5.
     */
    private static float throatIgnite(double progress) {
        double ignite = Mth.m_14008_(progress / 0.12, 0.0, 1.0);
        return (float) (ignite * ignite * (3.0 - 2.0 * ignite));
    }

    /**
     * Brightest around the middle of the length, varies around the circumference with the phase,
     * and darkens where tongues stick out: a tongue of 1 multiplies by 0.78, none by 1.08.
     */
    private static float fireCloudShade(double progress, double angle, double phase, double tongue) {
        float longitudinal = 0.84F + (float) Math.sin(progress * Math.PI) * 0.18F;
        float radial = 0.90F + 0.10F * (float) Math.sin(angle + phase * 0.43);
        float tongueShade = 1.08F - (float) tongue * 0.30F;
        return longitudinal * radial * tongueShade;
    }

    /**
     * Computes one corner of a fire cloud tube. The profile gives the radius along the length, the
     * front widens toward frontScale, tongues, ripples and breathing modulate the radius, and the
     * front curls sideways. When shortened by an impact, points behind the plane through the end
     * of the cloud are flattened onto it.
     */
    private static void fireCloudPoint(VolumePoint destination, double originX, double originY, double originZ,
                                       double forwardX, double forwardY, double forwardZ,
                                       Basis basis, double radius, double length, double frontScale,
                                       double progress, double shapeProgress, double angle, double phase,
                                       double impactDeformation, EffectInstance owner) {
        double body = fireCloudProfile(shapeProgress);
        // The impact bulge starts at 52 percent of the length and is complete at 92 percent,
        // scaled by the emitter's collision deformation.
        double impactRamp = Mth.m_14008_((progress - 0.52) / 0.4, 0.0, 1.0);
        double impactBlend = impactRamp * impactRamp * (3.0 - 2.0 * impactRamp) * impactDeformation;
        body += Math.sin(progress * Math.PI) * impactBlend * 0.38;
        double frontRamp = Mth.m_14008_((shapeProgress - 0.46) / 0.42, 0.0, 1.0);
        double front = frontRamp * frontRamp * (3.0 - 2.0 * frontRamp);
        double terminalExpansion = Mth.m_14139_(front, 1.0, frontScale);

        // Flame tongues grow towards the front of the cloud.
        double tongueA = Math.max(0.0, Math.sin(angle * 3.0 + phase * 0.9 + shapeProgress * 4.2));
        double tongueB = Math.max(0.0, Math.sin(angle * 5.0 - phase * 0.7 + shapeProgress * 7.1 + 1.7));
        double tongueAmp = 0.08 + front * 0.38;
        double tongue = tongueA * tongueA * tongueA * tongueAmp
                + tongueB * tongueB * tongueB * tongueB * tongueAmp * 0.55;
        double ripple = Math.sin(angle * 7.0 + phase * 0.5 + shapeProgress * 9.6) * (0.035 + front * 0.02);
        double lobes = 0.94 + tongue + ripple;
        double breathing = 1.0 + Math.sin(phase * 1.33 + shapeProgress * 9.1) * 0.045;
        double localRadius = radius * body * terminalExpansion * lobes * breathing;
        // Tongue height normalized so the shading sees values from 0 up to 1 no matter how large
        // the front amplitude is.
        destination.tongue = Math.min(1.0, tongue / (tongueAmp * 1.55));

        double frontWeight = shapeProgress * shapeProgress;
        double curlRight = Math.sin(phase * 0.76 + shapeProgress * 4.4) * radius * frontWeight * 0.13;
        double curlUp = Math.cos(phase * 0.61 + shapeProgress * 3.8) * radius * frontWeight * 0.11;
        // Tongues near the front also push the point forward, giving the front edge its ragged
        // outline.
        double axial = (progress + tongue * front * 0.14) * length;

        double right = Math.cos(angle) * localRadius;
        double up = Math.sin(angle) * localRadius;
        destination.x = originX + forwardX * axial
                + basis.rx * (right + curlRight) + basis.ux * (up + curlUp);
        destination.y = originY + forwardY * axial
                + basis.ry * (right + curlRight) + basis.uy * (up + curlUp);
        destination.z = originZ + forwardZ * axial
                + basis.rz * (right + curlRight) + basis.uz * (up + curlUp);

        // Flatten the front against the impact plane at the end of the shortened cloud.
        if (impactBlend > 0.0) {
            double planeX = originX + forwardX * length;
            double planeY = originY + forwardY * length;
            double planeZ = originZ + forwardZ * length;
            double signedDistance = (destination.x - planeX) * owner.collisionNormalX
                    + (destination.y - planeY) * owner.collisionNormalY
                    + (destination.z - planeZ) * owner.collisionNormalZ;
            if (signedDistance < 0.0) {
                destination.x -= owner.collisionNormalX * signedDistance * impactBlend;
                destination.y -= owner.collisionNormalY * signedDistance * impactBlend;
                destination.z -= owner.collisionNormalZ * signedDistance * impactBlend;
            }
        }
    }

    /**
     * Places one corner of a fire volume tube: the radius follows the head-and-tail profile, lobes
     * and breathing vary it by angle and time, and the tail curls sideways more and more toward
     * the end.
     */
    private static void fireVolumePoint(VolumePoint destination, double originX, double originY, double originZ,
                                         double forwardX, double forwardY, double forwardZ,
                                         Basis basis, double radius, double length,
                                         double progress, double angle, double phase) {
        // Rounded head up to 0.34 of the path, then a tapering tail.
        double body;
        // At progress 0 the body is sqrt(1 - 1) = 0, so the head starts from a point; at 0.34 it
        // is 1; at progress 1 the tail closes to 0.
        if (progress <= 0.34) {
            double lift = (progress - 0.34) / 0.34;
            body = Math.sqrt(Math.max(0.0, 1.0 - lift * lift));
        } else {
            body = Math.pow(Math.max(0.0, 1.0 - (progress - 0.34) / 0.66), 0.68);
        }

        double lobes = 1.0 + Math.sin(angle * 3.0 + phase + progress * 2.7) * 0.095
                + Math.sin(angle * 5.0 - phase * 0.73 + progress * 5.1) * 0.045;
        double breathing = 1.0 + Math.sin(phase * 1.47 + progress * 7.4) * 0.045;
        double localRadius = radius * body * lobes * breathing * (1.0 - progress * 0.18);

        double wakeCurl = radius * progress * progress;
        double curlRight = Math.sin(phase * 0.82 + progress * 4.8) * wakeCurl * 0.17;
        double curlUp = Math.cos(phase * 0.67 + progress * 4.1) * wakeCurl * 0.14;
        // Progress 0.38 falls on the particle's position, so the rounded head reaches 0.38 of the
        // length behind it and the tail extends 0.62 of the length ahead.
        double axialStretch = (progress - 0.38) * length;

        double right = Math.cos(angle) * localRadius;
        double up = Math.sin(angle) * localRadius;
        destination.x = originX + forwardX * axialStretch
                + basis.rx * (right + curlRight) + basis.ux * (up + curlUp);
        destination.y = originY + forwardY * axialStretch
                + basis.ry * (right + curlRight) + basis.uy * (up + curlUp);
        destination.z = originZ + forwardZ * axialStretch
                + basis.rz * (right + curlRight) + basis.uz * (up + curlUp);
    }

    /**
     * Draws a fire cloud as a tube along the particle's normal whose length grows over the first
     * 5.5 ticks and shrinks over the final 10 once the owner stops. A block or entity in the way
     * shortens it, an IMPACT response also flattens its front, WORLD collision pushes corners out
     * of surfaces, and BOUNCE or SURFACE_FLOW responses add a surface flow.
     */
    private void fireCloud(BufferBuilder builder, int particle, double x, double y, double z,
                            float scale, float rotation,
                            NydoVfxDefinition.Emitter emitter, Uv uv, int color, int combinedLight,
                            float partialTick) {
        EffectInstance owner = this.particles.owner[particle];
        double dx = this.particles.normalX[particle];
        double dy = this.particles.normalY[particle];
        double dz = this.particles.normalZ[particle];
        double forwardLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Without a normal the cloud points along +Z, the same fallback calculateBasis uses, so
        // axis and basis agree.
        if (forwardLength < EPSILON) {
            dx = 0.0;
            dy = 0.0;
            dz = 1.0;
        } else {
            dx /= forwardLength;
            dy /= forwardLength;
            dz /= forwardLength;
        }

        Basis basis = this.basisScratch;
        calculateBasis((float) dx, (float) dy, (float) dz, basis);

        int sides = emitter.ringSegments;
        // Four more slices than sides keep the long axis finer than the circumference; 12 sides
        // give 16 slices and 192 quads.
        int axialSegments = sides + 4;
        double particleAge = this.particles.age[particle] + partialTick;
        double deployment = fireCloudDeployment(particleAge);
        double release = fireCloudRelease(
                particleAge,
                this.particles.life[particle],
                this.particles.owner[particle].stopEmitting);
        // Deployment and release both run from 0 to 1; at age 2.75 ticks the deployment is 0.5, so
        // the cloud reaches half its authored length before any collision limit.
        double desiredLength = emitter.streakLength * this.particles.scale[particle] * deployment * release;
        double length = this.collisionLimitedLength(particle, desiredLength);
        double impact = 0.0;
        // The impact shape applies only when the collision cut the length by more than 1.0e-4.
        if (length + 1.0e-4 < desiredLength) {
            impact = switch (emitter.collisionResponse) {
                case IMPACT -> emitter.collisionDeformation;
                case BOUNCE, SURFACE_FLOW, CLIP -> 0.0;
            };
        }

        // The radius shrinks with release, from the full scale down to 0.36 of it when release is
        // 0.
        double radius = scale * (0.36 + Math.sqrt(release) * 0.64);
        double phase = this.particles.noisePhase[particle] + (this.particles.age[particle] + partialTick) * 0.27;
        // How far the particle sits ahead of the effect origin along the forward axis; added to
        // each slice's position along the cloud to compare with the contact distance.
        double launchDistance = (this.particles.x[particle] - owner.originX) * owner.forwardX
                + (this.particles.y[particle] - owner.originY) * owner.forwardY
                + (this.particles.z[particle] - owner.originZ) * owner.forwardZ;
        // When the cloud is shortened, the profile is compressed by the same ratio, so a cloud cut
        // to half its length only uses the first half of the profile and its front cap is not
        // drawn.
        double axialScale = desiredLength > EPSILON
                ? Mth.m_14008_(length / desiredLength, 0.0, 1.0)
                : 0.0;

        // The length check keeps a fully blocked or not yet deployed cloud from writing degenerate
        // quads.
        for (int slice = 0; length > EPSILON && slice < axialSegments; ++slice) {
            double u0 = slice / (double) axialSegments;
            double u1 = (slice + 1.0) / axialSegments;
            double shapeU0 = u0 * axialScale;
            double shapeU1 = u1 * axialScale;
            float vRamp0 = Mth.m_14179_((float) u0, uv.v0, uv.v1);
            float vRamp1 = Mth.m_14179_((float) u1, uv.v0, uv.v1);
            float ignite0 = throatIgnite(u0);
            float ignite1 = throatIgnite(u1);
            for (int side = 0; side < sides; ++side) {
                double angle0 = rotation + side * ((float) Math.PI * 2F) / sides;
                double angle1 = rotation + (side + 1) * ((float) Math.PI * 2F) / sides;

                fireCloudPoint(this.volumePoint0, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u0, shapeU0, angle0, phase, impact, owner);
                fireCloudPoint(this.volumePoint1, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u0, shapeU0, angle1, phase, impact, owner);
                fireCloudPoint(this.volumePoint2, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u1, shapeU1, angle1, phase, impact, owner);
                fireCloudPoint(this.volumePoint3, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u1, shapeU1, angle0, phase, impact, owner);
                // Only WORLD collision emitters are pushed out of surfaces; the constraint itself
                // then ignores entity contacts.
                if (emitter.collisionMode == NydoVfxDefinition.CollisionMode.WORLD) {
                    this.constrainFireCloudToSurface(this.volumePoint0, particle, x, y, z,
                            launchDistance + u0 * length, radius);
                    this.constrainFireCloudToSurface(this.volumePoint1, particle, x, y, z,
                            launchDistance + u0 * length, radius);
                    this.constrainFireCloudToSurface(this.volumePoint2, particle, x, y, z,
                            launchDistance + u1 * length, radius);
                    this.constrainFireCloudToSurface(this.volumePoint3, particle, x, y, z,
                            launchDistance + u1 * length, radius);
                }

                // Each corner gets its own shading from its angle and tongue height and its own
                // fade-in from its slice, so colors vary smoothly across the quad.
                int color0 = scaleAlpha(shadeColor(color,
                        fireCloudShade(u0, angle0, phase, this.volumePoint0.tongue)), ignite0);
                int color1 = scaleAlpha(shadeColor(color,
                        fireCloudShade(u0, angle1, phase, this.volumePoint1.tongue)), ignite0);
                int color2 = scaleAlpha(shadeColor(color,
                        fireCloudShade(u1, angle1, phase, this.volumePoint2.tongue)), ignite1);
                int color3 = scaleAlpha(shadeColor(color,
                        fireCloudShade(u1, angle0, phase, this.volumePoint3.tongue)), ignite1);
                vertex(builder, this.volumePoint0.x, this.volumePoint0.y, this.volumePoint0.z,
                        uv.u0, vRamp0, color0, combinedLight);
                vertex(builder, this.volumePoint1.x, this.volumePoint1.y, this.volumePoint1.z,
                        uv.u1, vRamp0, color1, combinedLight);
                vertex(builder, this.volumePoint2.x, this.volumePoint2.y, this.volumePoint2.z,
                        uv.u1, vRamp1, color2, combinedLight);
                vertex(builder, this.volumePoint3.x, this.volumePoint3.y, this.volumePoint3.z,
                        uv.u0, vRamp1, color3, combinedLight);
                this.renderedVertices += 4;
            }
        }

        // The flow is added after the tube has been written, so it may reuse basisScratch, which
        // the tube no longer needs.
        if (emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.BOUNCE
                || emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.SURFACE_FLOW) {
            this.fireSurfaceFlow(builder, particle, x, y, z, radius, rotation, emitter, uv, color, combinedLight, phase);
        }
    }

    /**
     * Draws the fire spreading along a surface it hits as two lobes from the contact point. The
     * main lobe runs along the incoming direction projected onto the surface; the second splits
     * off to one side and partly backward, with its side chosen by the phase, and both grow longer
     * with collisionStrength.
     */
    private void fireSurfaceFlow(BufferBuilder builder, int particle, double x, double y, double z,
                                 double width, float rotation,
                                 NydoVfxDefinition.Emitter emitter, Uv uv, int color, int combinedLight,
                                 double phase) {
        EffectInstance owner = this.particles.owner[particle];
        double strength = owner.collisionStrength;
        // Does nothing when the contact has faded or no contact distance is recorded.
        if (strength <= 0.015 || !Double.isFinite(owner.surfaceCollisionDistance)) {
            return;
        }
        double
                normalX = owner.surfaceCollisionNormalX,
                normalY = owner.surfaceCollisionNormalY,
                normalZ = owner.surfaceCollisionNormalZ;
        double normalLength = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
        if (normalLength < EPSILON) {
            return;
        }
        normalX /= normalLength;
        normalY /= normalLength;
        normalZ /= normalLength;

        double dx = owner.surfaceIncomingX, dy = owner.surfaceIncomingY, dz = owner.surfaceIncomingZ;
        double dLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dLength < EPSILON) {
            return;
        }
        dx /= dLength;
        dy /= dLength;
        dz /= dLength;

        // Incidence is negative when the fire travels into the surface; a head-on hit gives an
        // impact of 1, a grazing one close to 0.
        double incidence = dx * normalX + dy * normalY + dz * normalZ;
        double impact = Mth.m_14008_(-incidence, 0.0, 1.0);
        double hitX = dx - incidence * normalX;
        double hitY = dy - incidence * normalY;
        double hitZ = dz - incidence * normalZ;
        double hitLength = Math.sqrt(hitX * hitX + hitY * hitY + hitZ * hitZ);
        // A nearly head-on hit leaves almost no direction along the surface, so a fixed horizontal
        // tangent is used instead, or the X axis for a floor or ceiling normal.
        if (hitLength < 0.08) {
            if (Math.abs(normalY) < 0.92) {
                hitX = -normalZ;
                hitY = 0.0;
                hitZ = normalX;
            } else {
                hitX = 1.0;
                hitY = 0.0;
                hitZ = 0.0;
            }

            // For a nearly head-on hit, the fallback direction's sign follows the particle's phase.
            if (Math.sin(phase) < 0.0) {
                hitX = -hitX;
                hitY = -hitY;
                hitZ = -hitZ;
            }
            hitLength = Math.sqrt(hitX * hitX + hitY * hitY + hitZ * hitZ);
        }

        hitX /= hitLength;
        hitY /= hitLength;
        hitZ /= hitLength;
        double sideX = normalY * hitZ - normalZ * hitY;
        double sideY = normalZ * hitX - normalX * hitZ;
        double sideZ = normalX * hitY - normalY * hitX;
        double sideLength = Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        if (sideLength > EPSILON) {
            sideX /= sideLength;
            sideY /= sideLength;
            sideZ /= sideLength;
        }

        // World up projected onto the surface plane.
        double liftX = -normalX * normalY;
        double liftY = 1.0 - normalY * normalY;
        double liftZ = -normalZ * normalY;
        double liftLength = Math.sqrt(liftX * liftX + liftY * liftY + liftZ * liftZ);
        if (liftLength > EPSILON) {
            liftX /= liftLength;
            liftY /= liftLength;
            liftZ /= liftLength;
        }

        // Asymmetry shifts the main lobe a little to one side over time so it does not look
        // symmetrical.
        double asymmetry = Math.sin(phase * 0.73) * 0.12;
        double spread = 0.72 + emitter.collisionRestitution * 0.38;
        double liftFactor = emitter.collisionLift * (0.055 + impact * 0.075);
        double v1x = hitX * spread + sideX * asymmetry + liftX * emitter.collisionLift * 0.16 + normalX * liftFactor;
        double v1y = hitY * spread + sideY * asymmetry + liftY * emitter.collisionLift * 0.16 + normalY * liftFactor;
        double v1z = hitZ * spread + sideZ * asymmetry + liftZ * emitter.collisionLift * 0.16 + normalZ * liftFactor;

        // Chooses the side of the second lobe from the phase, so different particles split to
        // different sides.
        double splitSign = Math.cos(phase * 0.61) < 0.0 ? -1.0 : 1.0;
        double v2x = -hitX * (0.30 + impact * 0.42) + sideX * splitSign * (0.58 + impact * 0.34)
                + liftX * emitter.collisionLift * 0.19 + normalX * liftFactor * 0.72;
        double v2y = -hitY * (0.30 + impact * 0.42) + sideY * splitSign * (0.58 + impact * 0.34)
                + liftY * emitter.collisionLift * 0.19 + normalY * liftFactor * 0.72;
        double v2z = -hitZ * (0.30 + impact * 0.42) + sideZ * splitSign * (0.58 + impact * 0.34)
                + liftZ * emitter.collisionLift * 0.19 + normalZ * liftFactor * 0.72;

        // The contact point converted into the camera-relative frame and lifted 0.025 along the
        // normal so the lobes do not clip into the surface.
        double contactOriginX = x + owner.collisionPointX - this.particles.x[particle];
        double contactOriginY = y + owner.collisionPointY - this.particles.y[particle];
        double contactOriginZ = z + owner.collisionPointZ - this.particles.z[particle];
        double cx = contactOriginX + normalX * 0.025;
        double cy = contactOriginY + normalY * 0.025;
        double cz = contactOriginZ + normalZ * 0.025;
        // Lobe length is the smaller of 48 percent of the scaled streak length and a width-based
        // length, times collision strength, so a fading contact also shrinks the flow.
        double maxFlowLength = emitter.streakLength * this.particles.scale[particle] * 0.48;
        double collisionLength = Math.min(maxFlowLength,
                width * (1.55 + emitter.collisionSpread * 0.82)) * strength;
        double flowWidth = width * (0.58 + emitter.collisionRestitution * 0.24) * strength;
        if (collisionLength <= EPSILON || flowWidth <= EPSILON) {
            return;
        }

        // Alpha is 30 percent at strength 0 and full at strength 1; the second lobe gets a further
        // 0.78.
        int flowColor = scaleAlpha(color, (float) Math.min(1.0, 0.30 + strength * 0.70));
        this.renderSurfaceFlowLobe(builder, cx, cy, cz, v1x, v1y, v1z, normalX, normalY, normalZ,
                collisionLength, flowWidth, rotation, phase, emitter, uv, flowColor, combinedLight);
        this.renderSurfaceFlowLobe(builder, cx, cy, cz, v2x, v2y, v2z, normalX, normalY, normalZ,
                collisionLength * (0.62 + impact * 0.16), flowWidth * 0.82, rotation + 0.37F, phase + 1.91,
                emitter, uv, scaleAlpha(flowColor, 0.78F), combinedLight);
    }

    /**
     * Default local weapon points used when the held stack has no custom vectors. Their span is
     * (0, -0.125, 0.8), about 0.81 long, so with DEFAULT_FLOW_SPAN of 0.8 applyPose sets the scale
     * to about 1.012 times the base scale.
     */
    private static final Vec3 DEFAULT_FLOW_START = new Vec3(0.0, -0.725, 0.1);
    private static final Vec3 DEFAULT_FLOW_END = new Vec3(0.0, -0.85, 0.9);

    /**
     * One running effect: its trigger data, origin and direction, optional source and target,
     * collision state and hand pose. It tracks its own particle counts and bounds, and its inner
     * methods read and update the engine's particle store.
     */
    private final class EffectInstance {
        final NydoVfxDefinition definition;
        /**
         * Seeded from the message, so the same seed and definition give the same sequence of spawn
         * choices.
         */
        final RandomSource random;
        final int sourceId;
        final int targetId;
        /**
         * The triggered scale; scale is derived from it by hand span or source size and may change
         * each tick.
         */
        final float baseScale;
        final int colorOverride;
        float scale;
        float forwardX;
        float forwardY;
        float forwardZ;
        /**
         * Fractional emission carried over per emitter between ticks, indexed like
         * definition.emitters.
         */
        final float[] accumulators;
        /**
         * Live particles per emitter, raised by spawn and lowered by ParticleStore.remove, used to
         * enforce each emitter's maxParticles.
         */
        final int[] activeByEmitter;
        double originX;
        double originY;
        double originZ;
        double previousOriginX;
        double previousOriginY;
        double previousOriginZ;
        /**
         * Offset from the source anchor kept when preserveTriggerOffset is set, so an attached
         * effect stays where it was triggered relative to the anchor.
         */
        double sourceOffsetX;
        double sourceOffsetY;
        double sourceOffsetZ;
                double targetX;
                double targetY;
                double targetZ;
                boolean hasTarget;
        double distanceSqr;
                AABB bounds;
                double boundsMinX;
                double boundsMinY;
                double boundsMinZ;
                double boundsMaxX;
                double boundsMaxY;
                double boundsMaxZ;
        int ageTicks;
        int liveParticles;
        boolean visible = true;
                boolean stopEmitting;
        boolean sourceAnchorInitialized;
        boolean hiddenInFirstPerson;
        /**
         * Hand pose computed at tick time (or the last captured one) that anchors the origin and
         * blade direction.
         */
        double handAnchorX;
        double handAnchorY;
        double handAnchorZ;
        float handBladeX;
        float handBladeY;
        float handBladeZ;
        boolean handPoseValid;
        boolean firstPersonHandHidden;
        /**
         * Hand pose captured during the current frame, used only for rendering while
         * renderHandOverride is set.
         */
        double renderHandAnchorX;
        double renderHandAnchorY;
        double renderHandAnchorZ;
        float renderHandBladeX;
        float renderHandBladeY;
        float renderHandBladeZ;
        boolean renderHandOverride;
        boolean handPoseCapturedThisFrame;
        boolean hasCapturedHand;
        /**
         * The forward direction of the previous tick and the rotation turning it into the current
         * one; followOrigin sprite particles are swept by this rotation.
         */
        float previousForwardX;
        float previousForwardY;
        float previousForwardZ;
        float aimRotationAxisX;
        float aimRotationAxisY;
        float aimRotationAxisZ;
        double aimRotationCos = 1.0;
        double aimRotationSin;
        boolean aimRotationActive;
        /**
         * Smoothed axial distance to the nearest block on the center ray; infinite until the first
         * probe, after which it stays finite and equals the reach when nothing is hit.
         */
        double collisionDistance = Double.POSITIVE_INFINITY;
        float collisionNormalX;
        float collisionNormalY = 1.0F;
        float collisionNormalZ;
        /**
         * Smoothed contact from any probe ray or entity, with its normal, point and the direction
         * the fire arrived from; it fades through collisionStrength.
         */
        double surfaceCollisionDistance = Double.POSITIVE_INFINITY;
        float surfaceCollisionNormalX;
        float surfaceCollisionNormalY = 1.0F;
        float surfaceCollisionNormalZ;
        float surfaceIncomingX;
        float surfaceIncomingY;
        float surfaceIncomingZ = 1.0F;
        double collisionPointX;
        double collisionPointY;
        double collisionPointZ;
        float collisionStrength;
        /**
         * Raw results of this tick's probes, filled before smoothing into the fields above.
         */
        double sampledCollisionDistance;
        float sampledCollisionNormalX;
        float sampledCollisionNormalY;
        float sampledCollisionNormalZ;
        double sampledSurfaceCollisionDistance;
        float sampledSurfaceCollisionNormalX;
        float sampledSurfaceCollisionNormalY;
        float sampledSurfaceCollisionNormalZ;
        double sampledCollisionPointX;
        double sampledCollisionPointY;
        double sampledCollisionPointZ;
        boolean sampledSurfaceCollision;
        boolean sampledSurfaceCollisionEntity;
        boolean surfaceCollisionEntity;
        /**
         * Ticks in a row without a surface contact; strength starts to fade only after two of
         * them.
         */
        int surfaceMissTicks;

        /**
         * Builds the effect from a validated trigger. A source entity present in the level sets
         * the hand pose, anchor and direction; collision and target are probed at once; the
         * initial bounds cover the definition's radius around the origin.
         */
        EffectInstance(NydoVfxDefinition definition, NydoVfxTriggerMessage message, ClientLevel level, double distanceSqr) {
            this.definition = definition;
            random = RandomSource.m_216335_(message.seed());
            sourceId = message.sourceEntityId();
            targetId = message.targetEntityId();
            baseScale = message.scale();
            scale = message.scale();
            colorOverride = message.colorOverride();
            // A direction of near-zero length falls back to +Z.
            Vec3 direction = message.direction().m_82556_() < EPSILON ? new Vec3(0.0, 0.0, 1.0) : message.direction().m_82541_();
            forwardX = (float) direction.f_82479_;
            forwardY = (float) direction.f_82480_;
            forwardZ = (float) direction.f_82481_;
            originX = previousOriginX = message.origin().f_82479_;
            originY = previousOriginY = message.origin().f_82480_;
            originZ = previousOriginZ = message.origin().f_82481_;
            Entity source = sourceId < 0 ? null : level.m_6815_(sourceId);
            if (source != null) {
                updateHandPose(source);
                initializeSourceAnchor(source);
                updateSourceProperties(source);
            }
            updateWorldCollision(level, source);
            updateTarget(level);
            this.distanceSqr = distanceSqr;
            accumulators = new float[definition.emitters.size()];
            activeByEmitter = new int[definition.emitters.size()];
            resetBounds();
            finishBounds();
        }

        /**
         * Refreshes the effect before emission: records last tick's origin and forward, follows
         * the source or stops when it is missing, probes collisions, updates target and hiding,
         * computes the forward rotation for sweeping particles, and updates the viewer distance
         * used for sorting and level of detail.
         */
        void prepareTick(ClientLevel level) {
            previousOriginX = originX;
            previousOriginY = originY;
            previousOriginZ = originZ;
            previousForwardX = forwardX;
            previousForwardY = forwardY;
            previousForwardZ = forwardZ;
            Entity source = sourceId < 0 ? null : level.m_6815_(sourceId);
            if (definition.followSource && sourceId >= 0) {
                if (source != null) {
                    updateHandPose(source);
                    if (!sourceAnchorInitialized) {
                        initializeSourceAnchor(source);
                    }
                    originX = sourceAnchorX(source) + sourceOffsetX;
                    originY = sourceAnchorY(source) + sourceOffsetY;
                    originZ = sourceAnchorZ(source) + sourceOffsetZ;
                    updateSourceProperties(source);
                } else if (definition.stopWhenSourceMissing && (sourceAnchorInitialized || ageTicks >= 40)) {
                    stopEmitting = true;
                    ageTicks = Math.max(ageTicks, definition.durationTicks);
                }
            }
            updateWorldCollision(level, source);
            updateTarget(level);
            if (definition.hideInFirstPerson) {
                Minecraft minecraft = Minecraft.m_91087_();
                // Set from the source being the entity from m_91288_ together with the
                // m_92176_().m_90612_() check; while set, the effect neither emits nor renders.
                hiddenInFirstPerson = source != null
                        && source == minecraft.m_91288_()
                        && minecraft.f_91066_.m_92176_().m_90612_();
            }
            // Both forwards have unit length, so the dot product is the cosine and the cross
            // product length the sine of the turn. A 90 degree turn gives cosine 0 and sine 1; no
            // turn leaves aimRotationActive false.
            double aimDot = Mth.m_14008_(previousForwardX * forwardX + previousForwardY * forwardY
                    + previousForwardZ * forwardZ, -1.0, 1.0);
            double aimCrossX = previousForwardY * forwardZ - previousForwardZ * forwardY;
            double aimCrossY = previousForwardZ * forwardX - previousForwardX * forwardZ;
            double aimCrossZ = previousForwardX * forwardY - previousForwardY * forwardX;
            double aimCrossLength = Math.sqrt(aimCrossX * aimCrossX + aimCrossY * aimCrossY + aimCrossZ * aimCrossZ);
            aimRotationActive = aimCrossLength > 1.0E-6;
            if (aimRotationActive) {
                aimRotationAxisX = (float) (aimCrossX / aimCrossLength);
                aimRotationAxisY = (float) (aimCrossY / aimCrossLength);
                aimRotationAxisZ = (float) (aimCrossZ / aimCrossLength);
                aimRotationCos = aimDot;
                aimRotationSin = aimCrossLength;
            }
            Vec3 viewer = viewerPosition();
            if (viewer != null) {
                distanceSqr = viewer.m_82531_(originX, originY, originZ);
            }
        }

                /**
                 * Emission stops at the duration or on stopEmitting, but the age keeps counting,
                 * which is what tickFrame checks before removing the effect.
                 */
                void emitAndAdvance(ClientLevel level, int budget, int vertexBudget) {
                        if (!stopEmitting && ageTicks < definition.durationTicks) {
                                emit(level, budget, vertexBudget);
                        }
                        ageTicks++;
                }

        /**
         * Computes the hand anchor and blade from the current arm angles and the held stack's flow
         * vectors. After a render-time capture has happened it only refreshes
         * firstPersonHandHidden, and the captured pose stays in use.
         */
        private void updateHandPose(Entity source) {
            if (definition.sourceAnchor != NydoVfxDefinition.SourceAnchor.MAIN_HAND) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            firstPersonHandHidden = source == minecraft.m_91288_()
                    && minecraft.f_91066_.m_92176_().m_90612_();
            if (hasCapturedHand) {
                return;
            }
            handPoseValid = false;
            if (!(source instanceof LivingEntity living)) {
                return;
            }
            ItemStack held = living.m_21205_();
            Vec3 armAngles = rightArmAngles(living);
            Vec3 start = transformWeaponPoint(
                    readStackVector(held, "CustomChakraFlowStartVec", DEFAULT_FLOW_START),
                    armAngles,
                    living);
            Vec3 end = transformWeaponPoint(
                    readStackVector(held, "CustomChakraFlowEndVec", DEFAULT_FLOW_END),
                    armAngles,
                    living);
            Vec3 span = end.m_82546_(start);
            double spanLength = span.m_82553_();
            // A start and end that coincide give no blade direction, so the previous pose is kept,
            // and handPoseValid stays false.
            if (spanLength < EPSILON) {
                return;
            }
            applyPose(start, span, spanLength);
        }

        /**
         * Stores the start as anchor and the unit span as blade, and rescales the effect by the
         * span relative to DEFAULT_FLOW_SPAN: a span of 1.6 doubles the base scale.
         */
        private void applyPose(Vec3 start, Vec3 span, double spanLength) {
            handAnchorX = start.f_82479_;
            handAnchorY = start.f_82480_;
            handAnchorZ = start.f_82481_;
            handBladeX = (float) (span.f_82479_ / spanLength);
            handBladeY = (float) (span.f_82480_ / spanLength);
            handBladeZ = (float) (span.f_82481_ / spanLength);
            scale = baseScale * (float) (spanLength / DEFAULT_FLOW_SPAN);
            handPoseValid = true;
        }

        /**
         * Applies a pose taken from the model being rendered, at the frame's partial tick. It sets
         * the render override for this frame and also updates the tick-time anchor through
         * applyPose, after which updateHandPose stops recomputing.
         */
        void applyCapturedHandPose(Vec3 armAngles, LivingEntity living, float partialTick) {
            if (definition.sourceAnchor != NydoVfxDefinition.SourceAnchor.MAIN_HAND || firstPersonHandHidden)
                return;
            ItemStack held = living.m_21205_();
            Vec3 start = transformWeaponPoint(readStackVector(held, "CustomChakraFlowStartVec", DEFAULT_FLOW_START), armAngles, living, partialTick);
            Vec3 end = transformWeaponPoint(readStackVector(held, "CustomChakraFlowEndVec", DEFAULT_FLOW_END), armAngles, living, partialTick);
            Vec3 span = end.m_82546_(start);
            double spanLength = span.m_82553_();
            if (spanLength < EPSILON)
                return;

            renderHandAnchorX = start.f_82479_;
            renderHandAnchorY = start.f_82480_;
            renderHandAnchorZ = start.f_82481_;
            renderHandBladeX = (float) (span.f_82479_ / spanLength);
            renderHandBladeY = (float) (span.f_82480_ / spanLength);
            renderHandBladeZ = (float) (span.f_82481_ / spanLength);
            renderHandOverride = true;
            handPoseCapturedThisFrame = true;
            applyPose(start, span, spanLength);
            hasCapturedHand = true;
        }

        /**
         * With preserveTriggerOffset the distance between trigger point and anchor is kept;
         * otherwise the origin and previous origin jump to the anchor so no interpolation runs
         * across the jump.
         */
        private void initializeSourceAnchor(Entity source) {
            if (definition.preserveTriggerOffset) {
                sourceOffsetX = originX - sourceAnchorX(source);
                sourceOffsetY = originY - sourceAnchorY(source);
                sourceOffsetZ = originZ - sourceAnchorZ(source);
            } else {
                sourceOffsetX = sourceOffsetY = sourceOffsetZ = 0.0D;
                originX = previousOriginX = sourceAnchorX(source);
                originY = previousOriginY = sourceAnchorY(source);
                originZ = previousOriginZ = sourceAnchorZ(source);
            }
            sourceAnchorInitialized = true;
        }

        /**
         * The target point is the entity's center height; when the target is gone or fails its
         * m_213877_ check, hasTarget is false and TARGET directions fall back to forward.
         */
        private void updateTarget(ClientLevel level) {
            Entity target = targetId < 0 ? null : level.m_6815_(targetId);
            hasTarget = target != null && !target.m_213877_();
            if (hasTarget) {
                targetX = target.m_20185_();
                targetY = target.m_20186_() + target.m_20206_() * 0.5D;
                targetZ = target.m_20189_();
            }
        }

        /**
         * A valid MAIN_HAND pose overrides all three anchor components; otherwise X and Z come
         * from the source and only Y depends on the anchor kind.
         */
        private double sourceAnchorX(Entity source) {
            if (definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND && handPoseValid) {
                return handAnchorX;
            }
            return source.m_20185_();
        }

        private double sourceAnchorY(Entity source) {
            if (definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND && handPoseValid) {
                return handAnchorY;
            }
            return switch (definition.sourceAnchor) {
                case ORIGIN -> source.m_20186_();
                // A MAIN_HAND anchor without a valid pose uses the source's center height.
                case CENTER, MAIN_HAND -> source.m_20186_() + source.m_20206_() * 0.5D;
                case EYES -> source.m_20188_();
            };
        }

        private double sourceAnchorZ(Entity source) {
            if (definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND && handPoseValid) {
                return handAnchorZ;
            }
            return source.m_20189_();
        }

        /**
         * Sets the forward direction from the blade, a body-yaw estimate, the look direction or
         * the movement vector, and rescales the effect by the source's size. A direction of
         * near-zero length leaves the previous forward unchanged.
         */
        private void updateSourceProperties(Entity source) {
            if (definition.followSourceDirection) {
                Vec3 direction;
                if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.BLADE && handPoseValid) {
                    direction = new Vec3(handBladeX, handBladeY, handBladeZ);
                } else if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.BLADE
                        && source instanceof LivingEntity living) {
                    // With fx = 0 and fz = 1 the estimated blade direction is (-0.16, 0.78, 0.46),
                    // mostly up and a little forward and to one side.
                    float bodyYaw = living.f_20883_ * 0.017453292F;
                    double fx = -Mth.m_14031_(bodyYaw);
                    double fz = Mth.m_14089_(bodyYaw);
                    double rx = -fz;
                    double rz = fx;
                    direction = new Vec3(fx * 0.46D + rx * 0.16D, 0.78D, fz * 0.46D + rz * 0.16D);
                } else if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.LOOK) {
                    direction = source.m_20252_(1.0F);
                } else {
                    direction = source.m_20184_();
                }
                if (direction.m_82556_() > EPSILON) {
                    direction = direction.m_82541_();
                    forwardX = (float) direction.f_82479_;
                    forwardY = (float) direction.f_82480_;
                    forwardZ = (float) direction.f_82481_;
                }
            }

            // With ENTITY_WIDTH, a width of 1.2 and a base of 0.6, the ratio is 2; a power of 1
            // keeps 2 before the Mth.m_14036_ call with 0.25 and sourceScaleLimit.
            if (definition.sourceScaleMode != NydoVfxDefinition.SourceScaleMode.FIXED) {
                float sourceMeasure = switch (definition.sourceScaleMode) {
                    case FIXED -> definition.sourceScaleBase;
                    case ENTITY_WIDTH -> source.m_20205_();
                    case ENTITY_BOUNDS -> Math.max(source.m_20205_(), source.m_20206_());
                };
                float relativeScale = sourceMeasure / definition.sourceScaleBase;
                scale = baseScale * Mth.m_14036_((float) Math.pow(relativeScale, definition.sourceScalePower),
                        0.25F, definition.sourceScaleLimit);
            }
        }

        /**
         * Probes blocks and entities along the forward axis out to the reach of the WORLD
         * collision emitters. The center ray sets the axial collision distance, eight offset rays
         * and an entity sweep find the nearest surface contact, and both results are smoothed so
         * the fire does not jitter between ticks.
         */
        private void updateWorldCollision(ClientLevel level, Entity source) {
            double authoredReach = 0.0D;
            double authoredProbeRadius = 0.0D;
            for (NydoVfxDefinition.Emitter emitter : definition.emitters) {
                if (emitter.collisionMode != NydoVfxDefinition.CollisionMode.WORLD)
                    continue;
                // Reach per geometry: billboards take their longer extent plus 0.75, streaks their
                // spawn length plus streak length plus 0.5, and other geometries their streak
                // length; forward offsets add on, backward ones do not reduce it.
                double reach = switch (emitter.geometry) {
                    case BILLBOARD -> Math.max(emitter.length, emitter.radius) + 0.75D;
                    case STREAK, TAPERED_STREAK -> emitter.length + emitter.streakLength + 0.5D;
                    default -> emitter.streakLength;
                };
                authoredReach = Math.max(authoredReach, Math.max(0.0D, emitter.offset.f_82481_) + reach);
                authoredProbeRadius = Math.max(authoredProbeRadius, emitter.collisionProbeRadius);
            }
            // With no WORLD emitters the contact fades by 0.16 per tick and is forgotten once
            // strength reaches 0.
            if (authoredReach <= EPSILON) {
                collisionDistance = Double.POSITIVE_INFINITY;
                collisionStrength = Math.max(0.0F, collisionStrength - 0.16F);
                if (collisionStrength <= 0.0F) {
                    surfaceCollisionDistance = Double.POSITIVE_INFINITY;
                    surfaceCollisionEntity = false;
                }
                return;
            }

            // The entity passed to the ray clip and the entity query is the source, or f_91074_
            // when there is none; without either nothing is probed.
            Entity context = source != null ? source : Minecraft.m_91087_().f_91074_;
            if (context == null)
                return;
            double reach = authoredReach * scale;
            double probeRadius = authoredProbeRadius * scale;
            Vec3 start = new Vec3(originX, originY, originZ);
            Vec3 end = start.m_82520_(forwardX * reach, forwardY * reach, forwardZ * reach);
            // Before sampling, distances start at the full reach, meaning no hit, and normals keep
            // the last values, so an unchanged normal is reported when nothing is hit.
            sampledCollisionDistance = reach;
            sampledCollisionNormalX = collisionNormalX;
            sampledCollisionNormalY = collisionNormalY;
            sampledCollisionNormalZ = collisionNormalZ;
            sampledSurfaceCollisionDistance = reach;
            sampledSurfaceCollisionNormalX = surfaceCollisionNormalX;
            sampledSurfaceCollisionNormalY = surfaceCollisionNormalY;
            sampledSurfaceCollisionNormalZ = surfaceCollisionNormalZ;
            sampledSurfaceCollision = false;
            sampledSurfaceCollisionEntity = false;
            sampleWorldCollision(level, context, start, end, start, true);
            if (probeRadius > EPSILON) {
                calculateBasis(forwardX, forwardY, forwardZ, basisScratch);
                // The offset rays start close to the axis, at most 0.18 scaled or 8 percent of the
                // probe radius, and open out to the full radius at the far end, forming a cone.
                double throatRadius = Math.min(0.18D * scale, probeRadius * 0.08D);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        basisScratch.rx, basisScratch.ry, basisScratch.rz);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        -basisScratch.rx, -basisScratch.ry, -basisScratch.rz);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        basisScratch.ux, basisScratch.uy, basisScratch.uz);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        -basisScratch.ux, -basisScratch.uy, -basisScratch.uz);
                // Half the square root of 2 makes the four diagonal offsets unit length, like the
                // four axis offsets.
                double diagonal = Math.sqrt(0.5D);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        (basisScratch.rx + basisScratch.ux) * diagonal,
                        (basisScratch.ry + basisScratch.uy) * diagonal,
                        (basisScratch.rz + basisScratch.uz) * diagonal);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        (basisScratch.rx - basisScratch.ux) * diagonal,
                        (basisScratch.ry - basisScratch.uy) * diagonal,
                        (basisScratch.rz - basisScratch.uz) * diagonal);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        (-basisScratch.rx + basisScratch.ux) * diagonal,
                        (-basisScratch.ry + basisScratch.uy) * diagonal,
                        (-basisScratch.rz + basisScratch.uz) * diagonal);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        (-basisScratch.rx - basisScratch.ux) * diagonal,
                        (-basisScratch.ry - basisScratch.uy) * diagonal,
                        (-basisScratch.rz - basisScratch.uz) * diagonal);
            }
            // Entities are considered only up to the block contact found so far, so a living
            // entity behind a wall is ignored.
            sampleEntitySurfaceCollision(level, source, context, start, end, reach, probeRadius,
                    sampledCollisionDistance);
            // A contact that comes nearer by more than 0.025 is taken at once, while one that
            // moves away is followed by 32 percent of the gap per tick: from 2.0 toward a sample
            // of 3.0 the distance becomes 2.32.
            double axialDelta = sampledCollisionDistance - collisionDistance;
            if (!Double.isFinite(collisionDistance) || axialDelta < -0.025D) {
                collisionDistance = sampledCollisionDistance;
            } else if (axialDelta > 0.025D) {
                collisionDistance += axialDelta * 0.32D;
            }
            collisionNormalX = sampledCollisionNormalX;
            collisionNormalY = sampledCollisionNormalY;
            collisionNormalZ = sampledCollisionNormalZ;

            // A new contact, a jump of more than the reset distance, a switch between block and
            // entity, or a contact more than 0.10 nearer is taken outright; otherwise point,
            // distance, normal and incoming direction are blended toward the sample.
            if (sampledSurfaceCollision) {
                double pointDeltaX = sampledCollisionPointX - collisionPointX;
                double pointDeltaY = sampledCollisionPointY - collisionPointY;
                double pointDeltaZ = sampledCollisionPointZ - collisionPointZ;
                // The reset distance is 0.24 of the probe radius, kept between 0.70 and 2.0
                // blocks.
                double resetDistance = Math.max(0.70D, Math.min(2.0D, probeRadius * 0.24D));
                boolean spatialReset = pointDeltaX * pointDeltaX + pointDeltaY * pointDeltaY
                        + pointDeltaZ * pointDeltaZ > resetDistance * resetDistance;
                boolean newContact = !Double.isFinite(surfaceCollisionDistance)
                        || collisionStrength <= 0.01F
                        || surfaceCollisionEntity != sampledSurfaceCollisionEntity
                        || sampledSurfaceCollisionDistance + 0.10D < surfaceCollisionDistance
                        || spatialReset;
                // 0.52 moves the stored contact slightly more than halfway to the sample each
                // tick.
                double contactBlend = newContact ? 1.0D : 0.52D;
                surfaceCollisionDistance = newContact ? sampledSurfaceCollisionDistance
                        : Mth.m_14139_(contactBlend, surfaceCollisionDistance, sampledSurfaceCollisionDistance);
                collisionPointX = newContact ? sampledCollisionPointX
                        : Mth.m_14139_(contactBlend, collisionPointX, sampledCollisionPointX);
                collisionPointY = newContact ? sampledCollisionPointY
                        : Mth.m_14139_(contactBlend, collisionPointY, sampledCollisionPointY);
                collisionPointZ = newContact ? sampledCollisionPointZ
                        : Mth.m_14139_(contactBlend, collisionPointZ, sampledCollisionPointZ);
                surfaceCollisionEntity = sampledSurfaceCollisionEntity;
                if (newContact) {
                    surfaceCollisionNormalX = sampledSurfaceCollisionNormalX;
                    surfaceCollisionNormalY = sampledSurfaceCollisionNormalY;
                    surfaceCollisionNormalZ = sampledSurfaceCollisionNormalZ;
                    surfaceIncomingX = forwardX;
                    surfaceIncomingY = forwardY;
                    surfaceIncomingZ = forwardZ;
                } else {
                    // Blended normals are renormalized; if two nearly opposite normals cancel to a
                    // length of 0.2 or less, the sample replaces the old normal.
                    double normalBlend = 0.34D;
                    double smoothedNormalX = Mth.m_14139_(normalBlend, surfaceCollisionNormalX,
                            sampledSurfaceCollisionNormalX);
                    double smoothedNormalY = Mth.m_14139_(normalBlend, surfaceCollisionNormalY,
                            sampledSurfaceCollisionNormalY);
                    double smoothedNormalZ = Mth.m_14139_(normalBlend, surfaceCollisionNormalZ,
                            sampledSurfaceCollisionNormalZ);
                    double normalLength = Math.sqrt(smoothedNormalX * smoothedNormalX
                            + smoothedNormalY * smoothedNormalY + smoothedNormalZ * smoothedNormalZ);
                    if (normalLength > 0.2D) {
                        surfaceCollisionNormalX = (float) (smoothedNormalX / normalLength);
                        surfaceCollisionNormalY = (float) (smoothedNormalY / normalLength);
                        surfaceCollisionNormalZ = (float) (smoothedNormalZ / normalLength);
                    } else {
                        surfaceCollisionNormalX = sampledSurfaceCollisionNormalX;
                        surfaceCollisionNormalY = sampledSurfaceCollisionNormalY;
                        surfaceCollisionNormalZ = sampledSurfaceCollisionNormalZ;
                    }
                    double incomingBlend = 0.46D;
                    double incomingX = Mth.m_14139_(incomingBlend, surfaceIncomingX, forwardX);
                    double incomingY = Mth.m_14139_(incomingBlend, surfaceIncomingY, forwardY);
                    double incomingZ = Mth.m_14139_(incomingBlend, surfaceIncomingZ, forwardZ);
                    double incomingLength = Math.sqrt(incomingX * incomingX + incomingY * incomingY
                            + incomingZ * incomingZ);
                    if (incomingLength > EPSILON) {
                        surfaceIncomingX = (float) (incomingX / incomingLength);
                        surfaceIncomingY = (float) (incomingY / incomingLength);
                        surfaceIncomingZ = (float) (incomingZ / incomingLength);
                    }
                }
                surfaceMissTicks = 0;
                // Strength grows 0.28 per tick with contact, so from 0 it reaches 1 on the fourth
                // tick.
                collisionStrength = Math.min(1.0F, collisionStrength + 0.28F);
            } else {
                surfaceMissTicks++;
                // After two grace ticks strength drops 0.15 per tick, so a full contact fades to 0
                // on the ninth tick in a row without one, and its distance is then forgotten.
                if (surfaceMissTicks > 2) {
                    collisionStrength = Math.max(0.0F, collisionStrength - 0.15F);
                }
                if (collisionStrength <= 0.0F) {
                    surfaceCollisionDistance = Double.POSITIVE_INFINITY;
                }
            }
        }

        /**
         * Casts one ray offset from the axis in the given direction, startRadius at the origin and
         * endRadius at the far end; being no center sample, it can only update the surface
         * contact.
         */
        private void sampleEnvelope(ClientLevel level, Entity context, Vec3 origin, Vec3 end,
                                    Vec3 projectionOrigin, double startRadius, double endRadius,
                                    double nx, double ny, double nz) {
            Vec3 sampleStart = origin.m_82520_(nx * startRadius, ny * startRadius, nz * startRadius);
            Vec3 sampleEnd = end.m_82520_(nx * endRadius, ny * endRadius, nz * endRadius);
            sampleWorldCollision(level, context, sampleStart, sampleEnd, projectionOrigin, false);
        }

        /**
         * Sweeps living entities along the probe segment and records the nearest one the cone
         * touches as a surface contact. Excluded are the source, entities failing the m_6084_ or
         * m_5833_ checks, the persistent source's owner, and entities for which m_7307_ holds in
         * either direction with that owner.
         */
        private void sampleEntitySurfaceCollision(ClientLevel level, Entity source, Entity context, Vec3 start, Vec3 end, double reach, double probeRadius, double blockLimit) {
            if (probeRadius <= EPSILON || reach <= EPSILON)
                return;
            final int ownerId = source instanceof NydoPersistentVfxSource persistent ? persistent.nydoVfxOwnerEntityId() : -1;
            final Entity owner = ownerId < 0 ? null : level.m_6815_(ownerId);
            // The query box is grown by the probe radius, kept between 0.55 and 6, plus one block
            // around the segment.
            final double broadRadius = Math.min(6.0D, Math.max(0.55D, probeRadius));
            final AABB sweptBounds = new AABB(start, end).m_82400_(broadRadius + 1.0D);
            final Vec3 segment = end.m_82546_(start);
            final double segmentLengthSqr = segment.m_82556_();
            if (segmentLengthSqr <= EPSILON)
                return;
            for (Entity candidate : level.m_6249_(context, sweptBounds, entity -> entity instanceof LivingEntity living && (living.m_6084_() && !living.m_5833_() && entity != source && entity.m_19879_() != ownerId && (owner == null || (!owner.m_7307_(entity) && !entity.m_7307_(owner)))))) {
                final AABB bounds = candidate.m_20191_();
                final Vec3 center = bounds.m_82399_();
                // Projects the entity's box center onto the segment to find how far along the
                // probe the entity lies.
                double progress = Mth.m_14008_(center.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0D, 1.0D);
                double axialDistance = progress * reach;
                if (axialDistance > blockLimit + broadRadius || axialDistance >= sampledSurfaceCollisionDistance)
                    continue;
                final Vec3 beamPoint = start.m_82549_(segment.m_82490_(progress));
                final double contactX = Mth.m_14008_(beamPoint.f_82479_, bounds.f_82288_, bounds.f_82291_);
                final double contactY = Mth.m_14008_(beamPoint.f_82480_, bounds.f_82289_, bounds.f_82292_);
                final double contactZ = Mth.m_14008_(beamPoint.f_82481_, bounds.f_82290_, bounds.f_82293_);
                Vec3 contact = new Vec3(contactX, contactY, contactZ);
                // The allowed distance from the axis widens along the probe from the throat radius
                // to the full radius, matching the cone of the block rays.
                final double radiusAtContact = Mth.m_14139_(progress, Math.min(0.18D * scale, probeRadius * 0.08D), probeRadius);
                if (beamPoint.m_82557_(contact) > radiusAtContact * radiusAtContact)
                    continue;
                // When the probe segment passes through the box, the point m_82371_ yields
                // replaces the nearest-point estimate and the axial distance is recomputed from
                // it.
                final Optional<Vec3> directContact = bounds.m_82371_(start, end);
                if (directContact.isPresent()) {
                    contact = directContact.get();
                    progress = Mth.m_14008_(contact.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0D, 1.0D);
                    axialDistance = progress * reach;
                }
                final Vec3 normal = entitySurfaceNormal(bounds, contact, new Vec3(-forwardX, -forwardY, -forwardZ));
                sampledSurfaceCollision = true;
                sampledSurfaceCollisionEntity = true;
                sampledSurfaceCollisionDistance = axialDistance;
                sampledSurfaceCollisionNormalX = (float) normal.f_82479_;
                sampledSurfaceCollisionNormalY = (float) normal.f_82480_;
                sampledSurfaceCollisionNormalZ = (float) normal.f_82481_;
                sampledCollisionPointX = contact.f_82479_;
                sampledCollisionPointY = contact.f_82480_;
                sampledCollisionPointZ = contact.f_82481_;
            }
        }

        /**
         * Returns the normal of the box face nearest the contact. When the contact lies more than
         * 0.001 from every face, that is inside the box, and the nearest face's normal points
         * almost along the probe, the reversed probe direction is returned instead.
         */
        private static Vec3 entitySurfaceNormal(AABB bounds, Vec3 contact, Vec3 fallback) {
            double best = Math.abs(contact.f_82479_ - bounds.f_82288_);
            Vec3 normal = new Vec3(-1.0D, 0.0D, 0.0D);
            double distance = Math.abs(bounds.f_82291_ - contact.f_82479_);
            if (distance < best) {
                best = distance;
                normal = new Vec3(1.0D, 0.0D, 0.0D);
            }
            distance = Math.abs(contact.f_82480_ - bounds.f_82289_);
            if (distance < best) {
                best = distance;
                normal = new Vec3(0.0D, -1.0D, 0.0D);
            }
            distance = Math.abs(bounds.f_82292_ - contact.f_82480_);
            if (distance < best) {
                best = distance;
                normal = new Vec3(0.0D, 1.0D, 0.0D);
            }
            distance = Math.abs(contact.f_82481_ - bounds.f_82290_);
            if (distance < best) {
                best = distance;
                normal = new Vec3(0.0D, 0.0D, -1.0D);
            }
            distance = Math.abs(bounds.f_82293_ - contact.f_82481_);
            if (distance < best) {
                best = distance;
                normal = new Vec3(0.0D, 0.0D, 1.0D);
            }
            return best <= 0.001D || normal.m_82526_(fallback) >= -0.999D ? normal : fallback.m_82541_();
        }

        /**
         * Casts one block ray and measures the hit's distance along the forward axis from
         * projectionOrigin, so the offset rays are compared in the same axial terms as the center
         * ray; hits behind the origin are ignored.
         */
        private void sampleWorldCollision(ClientLevel level, Entity context, Vec3 start, Vec3 end, Vec3 projectionOrigin, boolean centerSample) {
            final BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, context));
            if (hit.m_6662_() != HitResult.Type.BLOCK)
                return;
            final Vec3 delta = hit.m_82450_().m_82546_(projectionOrigin);
            final double axialDistance = delta.f_82479_ * forwardX + delta.f_82480_ * forwardY + delta.f_82481_ * forwardZ;
            if (axialDistance < 0.0D)
                return;
            if (centerSample && axialDistance < sampledCollisionDistance) {
                sampledCollisionDistance = axialDistance;
                sampledCollisionNormalX = hit.m_82434_().m_122429_();
                sampledCollisionNormalY = hit.m_82434_().m_122430_();
                sampledCollisionNormalZ = hit.m_82434_().m_122431_();
            }
            if (axialDistance < sampledSurfaceCollisionDistance) {
                sampledSurfaceCollision = true;
                sampledSurfaceCollisionEntity = false;
                sampledSurfaceCollisionDistance = axialDistance;
                sampledSurfaceCollisionNormalX = hit.m_82434_().m_122429_();
                sampledSurfaceCollisionNormalY = hit.m_82434_().m_122430_();
                sampledSurfaceCollisionNormalZ = hit.m_82434_().m_122431_();
                sampledCollisionPointX = hit.m_82450_().f_82479_;
                sampledCollisionPointY = hit.m_82450_().f_82480_;
                sampledCollisionPointZ = hit.m_82450_().f_82481_;
            }
        }

        /**
         * Starts the bounds as a cube around the origin with the definition's bounds radius times
         * the current scale.
         */
        void resetBounds() {
            float radius = definition.boundsRadius * scale;
            boundsMinX = originX - radius;
            boundsMinY = originY - radius;
            boundsMinZ = originZ - radius;
            boundsMaxX = originX + radius;
            boundsMaxY = originY + radius;
            boundsMaxZ = originZ + radius;
        }

        /**
         * Grows the bounds to enclose both the previous and current position plus the extent, so
         * the frustum test also covers the partial-tick position.
         */
        void includeParticle(double px, double py, double pz, double previousPx, double previousPy, double previousPz, double extent) {
            boundsMinX = Math.min(boundsMinX, Math.min(px, previousPx) - extent);
            boundsMinY = Math.min(boundsMinY, Math.min(py, previousPy) - extent);
            boundsMinZ = Math.min(boundsMinZ, Math.min(pz, previousPz) - extent);
            boundsMaxX = Math.max(boundsMaxX, Math.max(px, previousPx) + extent);
            boundsMaxY = Math.max(boundsMaxY, Math.max(py, previousPy) + extent);
            boundsMaxZ = Math.max(boundsMaxZ, Math.max(pz, previousPz) + extent);
        }

        void finishBounds() {
            bounds = new AABB(boundsMinX, boundsMinY, boundsMinZ, boundsMaxX, boundsMaxY, boundsMaxZ);
        }

        /**
         * Spawns this tick's particles for each started emitter: a burst on its first local tick,
         * plus a rate accumulated with fractions carried over, both scaled by the level of detail
         * and capped by maxParticles. Budget or capacity failures stop that emitter and count the
         * rest as dropped.
         */
        void emit(ClientLevel level, int budget, int vertexBudget) {
            if (firstPersonHandHidden || hiddenInFirstPerson)
                return;
            float lod = lodFactor(this, Minecraft.m_91087_().f_91066_.m_231929_().m_231551_());
            if (lod <= 0.0F)
                return;
            for (int emitterIndex = 0; emitterIndex < definition.emitters.size(); emitterIndex++) {
                NydoVfxDefinition.Emitter emitter = definition.emitters.get(emitterIndex);
                int localTick = ageTicks - emitter.startTick;
                if (localTick < 0)
                    continue;
                int requested = 0;
                if (localTick == 0)
                    requested += stochasticCount(emitter.burst * lod, random);
                if (emitter.durationTicks > 0 && localTick < emitter.durationTicks) {
                    // With a rate of 0.4 and full detail the accumulator reads 0.4, 0.8, then 1.2,
                    // so one particle spawns on the third tick and 0.2 carries over.
                    accumulators[emitterIndex] += emitter.ratePerTick * lod;
                    requested += (int) accumulators[emitterIndex];
                    accumulators[emitterIndex] -= (int) accumulators[emitterIndex];
                }
                requested = Math.min(requested, emitter.maxParticles - activeByEmitter[emitterIndex]);
                for (int count = 0; count < requested; count++) {
                    if (particles.count >= budget || particles.estimatedVertices + emitter.estimatedVertexCost > vertexBudget || !spawn(level, this, emitter, emitterIndex)) {
                        droppedParticles += requested - count;
                        break;
                    }
                }
            }
        }
        }

    /**
     * Draws one surface flow lobe as a tube of 6 slices and ringSegments sides along its own
     * direction, with the surface normal passed through so the points can be kept above the
     * surface.
     */
    private void renderSurfaceFlowLobe(BufferBuilder builder, double contactX, double contactY, double contactZ,
            double dx, double dy, double dz, double nx, double ny, double nz, double length, double width,
            float rotation, double phase, NydoVfxDefinition.Emitter emitter, Uv uv, int color, int light) {
        double directionLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (directionLength < EPSILON) {
            return;
        }
        dx /= directionLength;
        dy /= directionLength;
        dz /= directionLength;
        Basis flowBasis = basisScratch;
        calculateBasis((float) dx, (float) dy, (float) dz, flowBasis);
        int longitudinalSegments = 6;
        int radialSegments = emitter.ringSegments;
        for (int segment = 0; segment < longitudinalSegments; segment++) {
            double t0 = (double) segment / longitudinalSegments;
            double t1 = (double) (segment + 1) / longitudinalSegments;
            float v0 = Mth.m_14179_((float) t0, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((float) t1, uv.v0, uv.v1);
            for (int side = 0; side < radialSegments; side++) {
                double angle0 = rotation + side * 6.2831855F / radialSegments;
                double angle1 = rotation + (side + 1) * 6.2831855F / radialSegments;
                surfaceFlowPoint(volumePoint0, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t0, angle0, phase, emitter.collisionLift);
                surfaceFlowPoint(volumePoint1, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t0, angle1, phase, emitter.collisionLift);
                surfaceFlowPoint(volumePoint2, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t1, angle1, phase, emitter.collisionLift);
                surfaceFlowPoint(volumePoint3, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t1, angle0, phase, emitter.collisionLift);
                float shade = 0.78f + 0.22f * (float) Math.sin((side + 0.5)
                        * 6.2831854820251465 / radialSegments + phase);
                int shaded = shadeColor(color, shade);
                vertex(builder, volumePoint0.x, volumePoint0.y, volumePoint0.z, uv.u0, v0, shaded, light);
                vertex(builder, volumePoint1.x, volumePoint1.y, volumePoint1.z, uv.u1, v0, shaded, light);
                vertex(builder, volumePoint2.x, volumePoint2.y, volumePoint2.z, uv.u1, v1, shaded, light);
                vertex(builder, volumePoint3.x, volumePoint3.y, volumePoint3.z, uv.u0, v1, shaded, light);
                renderedVertices += 4;
            }
        }
    }

    /**
     * Places one corner of a flow lobe: the radius swells in the middle and lobes around its edge,
     * the center arches away from the surface and curls sideways, and any point that ends up
     * behind the contact plane is moved back onto it.
     */
    private static void surfaceFlowPoint(VolumePoint result, double contactX, double contactY, double contactZ,
            double dx, double dy, double dz, double nx, double ny, double nz, Basis basis, double length, double width,
            double progress, double angle, double phase, double lift) {
        double envelope = Math.pow(Math.max(0.0, Math.sin(progress * Math.PI)), 0.68);
        // The small (1 - progress) term keeps the lobe slightly open at its root, where the
        // envelope alone would close it.
        double taper = envelope * (0.78 - progress * 0.24) + Math.max(0.0, 1.0 - progress) * 0.055;
        double lobe = 1.0 + Math.sin(angle * 3.0 + phase + progress * 5.7) * 0.13
                + Math.sin(angle * 5.0 - phase * 0.63 + progress * 8.1) * 0.055;
        double radius = width * taper * lobe;
        double arch = Math.sin(progress * Math.PI) * width * (0.10 + lift * 0.20)
                + progress * progress * width * 0.035;
        double curl = Math.sin(phase * 0.71 + progress * 4.6) * width * progress * 0.12;
        double centerX = contactX + dx * length * progress + nx * arch + basis.rx * curl;
        double centerY = contactY + dy * length * progress + ny * arch + basis.ry * curl;
        double centerZ = contactZ + dz * length * progress + nz * arch + basis.rz * curl;
        result.x = centerX + basis.rx * Math.cos(angle) * radius + basis.ux * Math.sin(angle) * radius;
        result.y = centerY + basis.ry * Math.cos(angle) * radius + basis.uy * Math.sin(angle) * radius;
        result.z = centerZ + basis.rz * Math.cos(angle) * radius + basis.uz * Math.sin(angle) * radius;
        double behindSurface = (result.x - contactX) * nx + (result.y - contactY) * ny
                + (result.z - contactZ) * nz;
        if (behindSurface < 0.0) {
            result.x -= nx * behindSurface;
            result.y -= ny * behindSurface;
            result.z -= nz * behindSurface;
        }
    }

    /**
     * For WORLD collision emitters, cuts the wanted length to what remains between the particle
     * and the smoothed collision distance, using the particle's offset along the effect's forward
     * axis.
     */
    private double collisionLimitedLength(int slot, double desiredLength) {
        NydoVfxDefinition.Emitter emitter = particles.emitter[slot];
        if (emitter.collisionMode != NydoVfxDefinition.CollisionMode.WORLD) {
            return desiredLength;
        }
        EffectInstance effect = particles.owner[slot];
        double anchorDistance = (particles.x[slot] - effect.originX) * effect.forwardX
                + (particles.y[slot] - effect.originY) * effect.forwardY
                + (particles.z[slot] - effect.originZ) * effect.forwardZ;
        return collisionLimitedLength(desiredLength, anchorDistance, effect.collisionDistance,
                emitter.collisionPadding * effect.scale);
    }

    /**
     * Returns the wanted length, or less when the padded collision plane is nearer. With collision
     * 3.0, padding 0.2, the particle 2.0 ahead and a wanted 1.5, the result is 0.8; past the plane
     * it is 0.
     */
    static double collisionLimitedLength(double desiredLength, double anchorDistance,
            double collisionDistance, double padding) {
        if (!Double.isFinite(collisionDistance)) {
            return desiredLength;
        }
        return Math.min(desiredLength, Math.max(0.0, collisionDistance - Math.max(0.0, padding) - anchorDistance));
    }

    /**
     * Pulls an anchor back so geometry of the given length ends near the padded contact; with
     * collision 3.0, padding 0.2 and length 2.0 the start is 3.0 - 0.2 - 1.56 = 1.24, so an
     * authored 2.0 becomes 1.24.
     */
    static double impactAnchorDistance(double authoredDistance, double geometryLength,
            double collisionDistance, double padding) {
        if (!Double.isFinite(collisionDistance)) {
            return authoredDistance;
        }
        double impactStart = collisionDistance - Math.max(0.0, padding) - geometryLength * 0.78;
        return Math.min(authoredDistance, Math.max(0.0, impactStart));
    }

    /**
     * Radius profile along a fire cloud: a smoothstep swell from 0.025 up to 1 over the first 80
     * percent, then a quarter-circle cap down to 0 at the end. At progress 0.4 the smoothstep is
     * 0.5 and the profile about 0.62.
     */
    static double fireCloudProfile(double progress) {
        double t = Mth.m_14008_(progress, 0.0, 1.0);
        if (t <= 0.80) {
            double expanded = t / 0.80;
            double smooth = expanded * expanded * (3.0 - 2.0 * expanded);
            return 0.025 + Math.pow(smooth, 0.72) * 0.975;
        }
        double cap = (t - 0.80) / 0.20;
        return Math.sqrt(Math.max(0.0, 1.0 - cap * cap));
    }

    /**
     * Smoothstep over the first 5.5 ticks of a particle's life; 2.75 ticks gives 0.5.
     */
    static double fireCloudDeployment(double ageTicks) {
        double input = Mth.m_14008_(ageTicks / 5.5, 0.0, 1.0);
        return input * input * (3.0 - 2.0 * input);
    }

    /**
     * Full until the owner stops; then a smoothstep over the last 10 ticks of life, 0.5 with 5
     * ticks left. ParticleStore moves a stopping cloud's age to at least its life minus 10, so
     * this shrink always plays.
     */
    static double fireCloudRelease(double ageTicks, double lifetime, boolean releasing) {
        if (!releasing) {
            return 1.0;
        }
        double input = Mth.m_14008_((lifetime - ageTicks) / 10.0, 0.0, 1.0);
        return input * input * (3.0 - 2.0 * input);
    }

    /**
     * Color is packed with alpha in the top byte, then red, green and blue, and is split into four
     * channels here.
     */
    private static void vertex(BufferBuilder builder, double x, double y, double z, float u, float v, int color, int light) {
        builder.m_5483_(x, y, z).m_6122_(
                        color >> 16 & 255,
                        color >> 8 & 255,
                        color & 255,
                        color >>> 24 & 255)
                .m_7421_(u, v).m_85969_(light).m_5752_();
    }

    /**
     * Picks an atlas cell from the normalized age and insets its edges by 0.35 of a texel of a
     * 256-wide grid cell to avoid bleeding from neighbors. With 8 frames, 4 columns, 2 rows and
     * age 0.6, frame 4 is column 0, row 1, so U runs about 0 to 0.25 and V about 0.5 to 1.
     */
    private static void atlasUv(NydoVfxDefinition.Emitter emitter, float normalizedAge, Uv result) {
        int frame = Math.min(emitter.frameCount - 1, (int) (normalizedAge * emitter.frameCount));
        int column = frame % emitter.atlasColumns;
        int row = frame / emitter.atlasColumns;
        float insetU = 0.35f / emitter.atlasColumns / 256.0f;
        float insetV = 0.35f / emitter.atlasRows / 256.0f;
        result.u0 = (float) column / emitter.atlasColumns + insetU;
        result.u1 = (float) (column + 1) / emitter.atlasColumns - insetU;
        result.v0 = (float) row / emitter.atlasRows + insetV;
        result.v1 = (float) (row + 1) / emitter.atlasRows - insetV;
    }

    private static int interpolateColor(int from, int to, float time, int override, float alphaMultiplier) {
        int a = Mth.m_14045_((int) (Mth.m_14179_(time, from >>> 24, to >>> 24) * alphaMultiplier), 0, 255);
        int r = Mth.m_14045_((int) Mth.m_14179_(time, from >> 16 & 255, to >> 16 & 255), 0, 255);
        int g = Mth.m_14045_((int) Mth.m_14179_(time, from >> 8 & 255, to >> 8 & 255), 0, 255);
        int b = Mth.m_14045_((int) Mth.m_14179_(time, from & 255, to & 255), 0, 255);
        // An override of 0 means none. Otherwise it tints the red, green and blue channels but
        // never alpha: a red of 200 under an override red of 0x80 becomes 200 * 128 / 255 = 100.
        if (override != 0) {
            r = r * (override >> 16 & 255) / 255;
            g = g * (override >> 8 & 255) / 255;
            b = b * (override & 255) / 255;
        }
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Scales red, green and blue by the factor, capped into 0..255, and leaves alpha alone;
     * factors above 1 brighten, a red of 200 at 1.06 becoming 212.
     */
    private static int shadeColor(int color, float factor) {
        int alpha = color >>> 24;
        int red = Mth.m_14045_((int) ((color >> 16 & 255) * factor), 0, 255);
        int green = Mth.m_14045_((int) ((color >> 8 & 255) * factor), 0, 255);
        int blue = Mth.m_14045_((int) ((color & 255) * factor), 0, 255);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Scales only the alpha byte and keeps the color bits.
     */
    private static int scaleAlpha(int color, float factor) {
        int alpha = Mth.m_14045_((int) ((color >>> 24) * factor), 0, 255);
        return alpha << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Builds right and up axes perpendicular to a direction. A zero direction becomes +Z; right is
     * horizontal unless the direction is nearly vertical, and up is the direction crossed with
     * right. For +Z this gives right (-1, 0, 0) and up (0, -1, 0).
     */
    private static void calculateBasis(float nx, float ny, float nz, Basis result) {
        double normalLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (normalLength < EPSILON) {
            nx = 0.0f;
            ny = 0.0f;
            nz = 1.0f;
        } else {
            nx /= (float) normalLength;
            ny /= (float) normalLength;
            nz /= (float) normalLength;
        }
        float rx;
        float ry;
        float rz;
        // For a direction at least 0.99 along the Y axis the horizontal construction would nearly
        // vanish, so right is built from the Y and Z components instead.
        if (Math.abs(ny) < 0.99f) {
            rx = -nz;
            ry = 0.0f;
            rz = nx;
        } else {
            rx = 0.0f;
            ry = nz;
            rz = -ny;
        }
        float rightLength = Mth.m_14116_(rx * rx + ry * ry + rz * rz);
        rx /= rightLength;
        ry /= rightLength;
        rz /= rightLength;
        float ux = ny * rz - nz * ry;
        float uy = nz * rx - nx * rz;
        float uz = nx * ry - ny * rx;
        result.rx = rx;
        result.ry = ry;
        result.rz = rz;
        result.ux = ux;
        result.uy = uy;
        result.uz = uz;
    }

    /**
     * Spawns one particle. A slot is allocated, a point is sampled in the emitter's shape with Z
     * along the forward axis, then scaled, offset, turned into world space and multiplied by the
     * effect scale. Sprite particles are clipped short of the collision plane, a direction is
     * chosen by mode, and the store is initialized with randomized speed, life, rotation, spin,
     * size and color.
     */
    private boolean spawn(ClientLevel level, EffectInstance effect, NydoVfxDefinition.Emitter emitter, int emitterIndex) {
        int index = particles.allocate();
        // No free slot is the one failure; emit counts the unspawned particles as dropped.
        if (index < 0) return false;
        RandomSource random = effect.random;
        Basis basis = basisScratch;
        calculateBasis(effect.forwardX, effect.forwardY, effect.forwardZ, basis);
        double lx = 0.0D;
        double ly = 0.0D;
        double lz = 0.0D;
        switch (emitter.shape) {
            case SPHERE -> {
                double z = random.m_188500_() * 2.0D - 1.0D;
                double theta = random.m_188500_() * ((float) Math.PI * 2.0F);
                double ring = Math.sqrt(Math.max(0.0D, 1.0D - z * z));
                // Uses the cube root of a uniform number so samples do not crowd toward the center
                // of the sphere; RING uses a square root for the same reason in a disc.
                double radius = Mth.m_14139_(Math.cbrt(random.m_188500_()), emitter.innerRadius, emitter.radius);
                lx = Math.cos(theta) * ring * radius;
                ly = z * radius;
                lz = Math.sin(theta) * ring * radius;
            }
            case RING -> {
                double theta = random.m_188500_() * ((float) Math.PI * 2.0F);
                double radius = Mth.m_14139_(Math.sqrt(random.m_188500_()), emitter.innerRadius, emitter.radius);
                lx = Math.cos(theta) * radius;
                ly = Math.sin(theta) * radius;
            }
            case CONE -> {
                double distance = random.m_188500_() * emitter.length;
                // The cone widens along its length at coneDegrees, so a particle at distance d may
                // lie up to tan(angle) * d from the axis.
                double radius = Math.tan(emitter.coneDegrees * 0.017453292F) * distance;
                double theta = random.m_188500_() * ((float) Math.PI * 2.0F);
                double edgeRadius = Math.sqrt(random.m_188500_()) * radius;
                lx = Math.cos(theta) * edgeRadius;
                ly = Math.sin(theta) * edgeRadius;
                lz = distance;
            }
            case BOX -> {
                lx = (random.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                ly = (random.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                lz = (random.m_188500_() * 2.0D - 1.0D) * emitter.length;
            }
            case BOX_PERIMETER -> {
                if (random.m_188499_()) {
                    lx = random.m_188499_() ? emitter.radius : -emitter.radius;
                    ly = (random.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                } else {
                    lx = (random.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                    ly = random.m_188499_() ? emitter.radius : -emitter.radius;
                }
                lz = random.m_188500_() * emitter.length;
            }
            case LINE -> {
                lz = random.m_188500_() * emitter.length;
            }
        }
        lx *= emitter.shapeScale.f_82479_;
        ly *= emitter.shapeScale.f_82480_;
        lz *= emitter.shapeScale.f_82481_;
        lx += emitter.offset.f_82479_;
        ly += emitter.offset.f_82480_;
        lz += emitter.offset.f_82481_;

        // Local X and Y map onto the basis axes and local Z onto the forward axis, so shapes point
        // wherever the effect points.
        double wx = basis.rx * lx + basis.ux * ly + effect.forwardX * lz;
        double wy = basis.ry * lx + basis.uy * ly + effect.forwardY * lz;
        double wz = basis.rz * lx + basis.uz * ly + effect.forwardZ * lz;
        double x = effect.originX + wx * effect.scale;
        double y = effect.originY + wy * effect.scale;
        double z = effect.originZ + wz * effect.scale;
        // Pull sprite particles back along the forward axis so they do not spawn past the sampled wall.
        if (emitter.collisionMode == NydoVfxDefinition.CollisionMode.WORLD && spriteClipGeometry(emitter.geometry) && Double.isFinite(effect.collisionDistance)) {
            final double axial = (x - effect.originX) * effect.forwardX + (y - effect.originY) * effect.forwardY + (z - effect.originZ) * effect.forwardZ;
            final double limit = effect.collisionDistance - emitter.collisionPadding * effect.scale;
            if (axial > limit) {
                final double excess = axial - limit;
                x -= effect.forwardX * excess;
                y -= effect.forwardY * excess;
                z -= effect.forwardZ * excess;
            }
        }

        double dx;
        double dy;
        double dz;
        switch (emitter.directionMode) {
            case TARGET -> {
                dx = effect.targetX - x;
                dy = effect.targetY - y;
                dz = effect.targetZ - z;
                double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Falls back to forward when the target is gone or coincides with the spawn point.
                if (!effect.hasTarget || length < EPSILON) {
                    dx = effect.forwardX;
                    dy = effect.forwardY;
                    dz = effect.forwardZ;
                } else {
                    dx /= length;
                    dy /= length;
                    dz /= length;
                }
            }
            case SHAPE, RADIAL -> {
                double length = Math.sqrt(wx * wx + wy * wy + wz * wz);
                // A point at the shape center has no outward direction, so a random direction in
                // the basis plane is used.
                if (length < EPSILON) {
                    double theta = random.m_188500_() * ((float) Math.PI * 2.0F);
                    dx = basis.rx * Math.cos(theta) + basis.ux * Math.sin(theta);
                    dy = basis.ry * Math.cos(theta) + basis.uy * Math.sin(theta);
                    dz = basis.rz * Math.cos(theta) + basis.uz * Math.sin(theta);
                } else {
                    dx = wx / length;
                    dy = wy / length;
                    dz = wz / length;
                }
            }
            case BACKWARD -> {
                dx = -effect.forwardX;
                dy = -effect.forwardY;
                dz = -effect.forwardZ;
            }
            case RANDOM -> {
                dy = random.m_188500_() * 2.0D - 1.0D;
                double theta = random.m_188500_() * ((float) Math.PI * 2.0F);
                double ring = Math.sqrt(Math.max(0.0D, 1.0D - dy * dy));
                dx = Math.cos(theta) * ring;
                dz = Math.sin(theta) * ring;
            }
            default -> {
                dx = effect.forwardX;
                dy = effect.forwardY;
                dz = effect.forwardZ;
            }
        }

        double speed = Mth.m_14179_(random.m_188501_(), emitter.speedMin, emitter.speedMax) * effect.scale;
        // For these geometries the spawn direction becomes the stored normal the renderer builds
        // them along; all others keep the effect's forward as normal.
        boolean directionalGeometry = emitter.geometry == NydoVfxDefinition.Geometry.FLAME
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_WISP
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_VOLUME
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                || emitter.geometry == NydoVfxDefinition.Geometry.IMPACT_DOME
                || emitter.geometry == NydoVfxDefinition.Geometry.CUBE;
        float normalX = directionalGeometry ? (float) dx : effect.forwardX;
        float normalY = directionalGeometry ? (float) dy : effect.forwardY;
        float normalZ = directionalGeometry ? (float) dz : effect.forwardZ;
        // A sizeVariation of 0.2 gives a factor between 0.8 and 1.2; colorVariation works the same
        // way on brightness.
        float sizeJitter = 1.0F + (random.m_188501_() * 2.0F - 1.0F) * emitter.sizeVariation;
        float colorJitter = 1.0F + (random.m_188501_() * 2.0F - 1.0F) * emitter.colorVariation;
        particles.initialize(index, effect, emitter, emitterIndex, x, y, z, dx * speed,
                dy * speed, dz * speed, Mth.m_14179_(random.m_188501_(), emitter.lifetimeMin, emitter.lifetimeMax),
                Mth.m_14179_(random.m_188501_(), emitter.rotationMin, emitter.rotationMax) * 0.017453292F,
                Mth.m_14179_(random.m_188501_(), emitter.spinMin, emitter.spinMax) * 0.017453292F, normalX, normalY, normalZ,
                sizeJitter, colorJitter, random.m_188501_() * ((float) Math.PI * 2.0F),
                emitter.material.fullbright ? FULL_BRIGHT
                        : LevelRenderer.m_109541_(level, BlockPos.m_274561_(x, y, z)));
        effect.liveParticles++;
        effect.activeByEmitter[emitterIndex]++;
        return true;
    }

    /**
     * Scales emission by the particle setting (1, 0.68 or 0.34), by distance and by visibility,
     * and returns 0 beyond maxDistance. At distance 32 of 64 with ALL the distance factor is 1.25
     * - 0.5 = 0.75, and priority sets a floor of 0.75, 0.45 or 0.15 below that.
     */
    private static float lodFactor(EffectInstance effect, ParticleStatus status) {
        NydoVfxDefinition definition = effect.definition;
        double distance = Math.sqrt(effect.distanceSqr);
        if (distance > definition.maxDistance) return 0.0F;
        float statusFactor = status == ParticleStatus.ALL ? 1.0F
                : status == ParticleStatus.DECREASED ? 0.68F : 0.34F;
        float distanceFactor = (float) Mth.m_14008_(1.25D - distance / definition.maxDistance, 0.15D, 1.0D);
        float floor = definition.priority >= 3 ? 0.75F : definition.priority == 2 ? 0.45F : 0.15F;
        float visibilityFactor = visibilityLodFactor(effect.visible, definition.priority);
        return statusFactor * Math.max(floor, distanceFactor) * visibilityFactor;
    }

    /**
     * Visible effects and priority 3 or more keep full detail; hidden ones drop to 0.55, 0.3 or
     * 0.15 by priority, so they still spawn enough to look right when they come into view.
     */
    static float visibilityLodFactor(boolean visible, int priority) {
        if (visible || priority >= 3) return 1.0F;
        return priority == 2 ? 0.55F : priority == 1 ? 0.3F : 0.15F;
    }
    /**
     * Span length of the default flow points used as the reference for hand-based scaling.
     */
    private static final double DEFAULT_FLOW_SPAN = 0.8D;

    /**
     * Returns the fallback unless the stack's tag holds a compound under the key; the vector is
     * read from that compound's "x", "y" and "z" entries.
     */
    private static Vec3 readStackVector(ItemStack stack, String key, Vec3 fallback) {
        // 10 is the NBT compound tag type
        if (!stack.m_41782_() || !stack.m_41783_().m_128425_(key, 10)) {
            return fallback;
        }
        CompoundTag vector = stack.m_41783_().m_128469_(key);
        return new Vec3(vector.m_128459_("x"), vector.m_128459_("y"), vector.m_128459_("z"));
    }

    /**
     * Read from the model of the entity's renderer when it is a LivingEntityRenderer with a
     * HumanoidModel; otherwise Vec3.f_82478_ is returned.
     */
    private static Vec3 rightArmAngles(LivingEntity user) {
        EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(user);
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer
                && livingRenderer.m_7200_() instanceof HumanoidModel<?> model) {
            return new Vec3(model.f_102811_.f_104203_, model.f_102811_.f_104204_, model.f_102811_.f_104205_);
        }
        return Vec3.f_82478_;
    }

    /**
     * Tick-time variant with the partial tick fixed at 1.0, which picks the current tick's
     * position and yaw end of the blend.
     */
    private static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user) {
        return transformWeaponPoint(local, armAngles, user, 1.0F);
    }

    private static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user, float partialTick) {
        double originX = Mth.m_14139_(partialTick, user.f_19790_, user.m_20185_());
        double originY = Mth.m_14139_(partialTick, user.f_19791_, user.m_20186_());
        double originZ = Mth.m_14139_(partialTick, user.f_19792_, user.m_20189_());
        float bodyYaw = Mth.m_14189_(partialTick, user.f_20884_, user.f_20883_) * ((float) Math.PI / 180.0F);
        // Sneaking lowers the shoulder pivot by 0.3, matching the 1.5 pivot height used below.
        double sneak = user.m_6047_() ? 0.3D : 0.0D;
        // Rotate by the arm pose, move to the shoulder pivot, then apply body yaw and world position
        return local.m_82535_((float) -armAngles.f_82481_)
            .m_82524_((float) -armAngles.f_82480_)
            .m_82496_((float) -armAngles.f_82479_)
            .m_82520_(-0.3975D, 1.5D - sneak, -0.05D)
            .m_82524_(-bodyYaw)
            .m_82520_(originX, originY, originZ);
    }

    /**
     * The geometries that are clipped at spawn and while moving; other geometries shorten their
     * drawn length instead.
     */
    private static boolean spriteClipGeometry(NydoVfxDefinition.Geometry geometry) {
        return geometry == NydoVfxDefinition.Geometry.BILLBOARD
            || geometry == NydoVfxDefinition.Geometry.STREAK
            || geometry == NydoVfxDefinition.Geometry.TAPERED_STREAK;
    }

    // Whole part of the value, plus one more with probability equal to the fractional part
    private static int stochasticCount(float value, RandomSource random) {
        int whole = (int) value;
        return whole + (random.m_188501_() < value - whole ? 1 : 0);
    }

    /**
     * Structure-of-arrays particle pool with fixed capacity. Free slots sit on a stack; live slots
     * are listed compactly in active, and activePosition maps each slot back to its index there so
     * removal is a constant-time swap.
     */
    private static final class ParticleStore {
        private final Basis followBasis = new Basis();
        final int[] active;
        final int[] activePosition;
        final int[] free;
        final EffectInstance[] owner;
        final NydoVfxDefinition.Emitter[] emitter;
        final int[] emitterIndex;
        final double[] x;
        final double[] y;
        final double[] z;
        final double[] previousX;
        final double[] previousY;
        final double[] previousZ;
        final double[] trailX;
        final double[] trailY;
        final double[] trailZ;
        final byte[] trailCount;
        final double[] velocityX;
        final double[] velocityY;
        final double[] velocityZ;
        final float[] age;
        final float[] life;
        final float[] rotation;
        final float[] spin;
        final float[] normalX;
        final float[] normalY;
        final float[] normalZ;
        final float[] scale;
        final float[] colorMultiplier;
        final float[] noisePhase;
        final int[] light;
        int count;
        int estimatedVertices;
        int freeCount;

        ParticleStore(int capacity) {
            active = new int[capacity];
            activePosition = new int[capacity];
            free = new int[capacity];
            owner = new EffectInstance[capacity];
            emitter = new NydoVfxDefinition.Emitter[capacity];
            emitterIndex = new int[capacity];
            x = new double[capacity];
            y = new double[capacity];
            z = new double[capacity];
            previousX = new double[capacity];
            previousY = new double[capacity];
            previousZ = new double[capacity];
            // Each particle owns 16 trail history points
            trailX = new double[capacity * 16];
            trailY = new double[capacity * 16];
            trailZ = new double[capacity * 16];
            trailCount = new byte[capacity];
            velocityX = new double[capacity];
            velocityY = new double[capacity];
            velocityZ = new double[capacity];
            age = new float[capacity];
            life = new float[capacity];
            rotation = new float[capacity];
            spin = new float[capacity];
            normalX = new float[capacity];
            normalY = new float[capacity];
            normalZ = new float[capacity];
            scale = new float[capacity];
            colorMultiplier = new float[capacity];
            noisePhase = new float[capacity];
            light = new int[capacity];
            clear();
        }

        /**
         * Fills the free stack in descending order so allocate hands out slot 0 first; owner and
         * emitter links are cleared so removed effects are not kept reachable.
         */
        void clear() {
            count = 0;
            estimatedVertices = 0;
            freeCount = free.length;
            for (int index = 0; index < free.length; index++) {
                free[index] = free.length - 1 - index;
                owner[index] = null;
                emitter[index] = null;
                emitterIndex[index] = -1;
                activePosition[index] = -1;
            }
        }

        /**
         * Pops a free slot and appends it to the active list; returns -1 when all 16384 are in
         * use.
         */
        int allocate() {
            if (freeCount == 0) {
                return -1;
            }
            int slot = free[--freeCount];
            activePosition[slot] = count;
            active[count++] = slot;
            return slot;
        }

        /**
         * Starts the particle at rest in history: the previous position equals the current one so
         * the first frame does not blend from elsewhere, and the trail starts with the spawn point
         * as its only point.
         */
        void initialize(
            int slot,
            EffectInstance effect,
            NydoVfxDefinition.Emitter source,
            int sourceIndex,
            double px,
            double py,
            double pz,
            double vx,
            double vy,
            double vz,
            float lifetime,
            float startRotation,
            float angularSpeed,
            float nx,
            float ny,
            float nz,
            float particleSize,
            float particleColorMultiplier,
            float particleNoisePhase,
            int packedLight
        ) {
            owner[slot] = effect;
            emitter[slot] = source;
            emitterIndex[slot] = sourceIndex;
            // The estimate grows here and shrinks in remove, so it tracks the cost of all live
            // particles for the budget check in emit.
            estimatedVertices += source.estimatedVertexCost;
            x[slot] = previousX[slot] = px;
            y[slot] = previousY[slot] = py;
            z[slot] = previousZ[slot] = pz;
            velocityX[slot] = vx;
            velocityY[slot] = vy;
            velocityZ[slot] = vz;
            age[slot] = 0.0F;
            life[slot] = lifetime;
            rotation[slot] = startRotation;
            spin[slot] = angularSpeed;
            normalX[slot] = nx;
            normalY[slot] = ny;
            normalZ[slot] = nz;
            light[slot] = packedLight;
            scale[slot] = effect.scale * particleSize;
            colorMultiplier[slot] = particleColorMultiplier;
            noisePhase[slot] = particleNoisePhase;
            int trailBase = slot * 16;
            trailX[trailBase] = px;
            trailY[trailBase] = py;
            trailZ[trailBase] = pz;
            trailCount[slot] = 1;
        }

        /**
         * Moves every particle one tick: follow the origin, apply turbulence, gravity and
         * velocity, clip sprites at the collision plane, record trails, apply drag and spin, age,
         * and sample light now and then. The index advances only when the slot survives, since
         * remove swaps the last active slot into this position.
         */
        void tick(ClientLevel level) {
            for (int index = 0; index < count; ) {
                int slot = active[index];
                NydoVfxDefinition.Emitter source = emitter[slot];
                EffectInstance effect = owner[slot];
                previousX[slot] = x[slot];
                previousY[slot] = y[slot];
                previousZ[slot] = z[slot];

                if (source.followOrigin) {
                    // A fire cloud is re-placed each tick from the effect origin, forward and
                    // basis rather than moved by a delta; a colliding one has its forward offset
                    // pulled back so the cloud ends at the contact.
                    if (source.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD) {
                        calculateBasis(effect.forwardX, effect.forwardY, effect.forwardZ, followBasis);
                        double lateral = source.offset.f_82479_ * effect.scale;
                        double vertical = source.offset.f_82480_ * effect.scale;
                        double forwardOffset = source.offset.f_82481_ * effect.scale;
                        if (source.collisionMode == NydoVfxDefinition.CollisionMode.WORLD
                            && (source.collisionResponse == NydoVfxDefinition.CollisionResponse.IMPACT
                                || source.collisionResponse == NydoVfxDefinition.CollisionResponse.BOUNCE
                                || source.collisionResponse == NydoVfxDefinition.CollisionResponse.SURFACE_FLOW)) {
                            forwardOffset = impactAnchorDistance(
                                forwardOffset,
                                source.streakLength * effect.scale,
                                effect.collisionDistance,
                                source.collisionPadding * effect.scale
                            );
                        }
                        x[slot] = effect.originX + followBasis.rx * lateral + followBasis.ux * vertical
                            + effect.forwardX * forwardOffset;
                        y[slot] = effect.originY + followBasis.ry * lateral + followBasis.uy * vertical
                            + effect.forwardY * forwardOffset;
                        z[slot] = effect.originZ + followBasis.rz * lateral + followBasis.uz * vertical
                            + effect.forwardZ * forwardOffset;
                        normalX[slot] = effect.forwardX;
                        normalY[slot] = effect.forwardY;
                        normalZ[slot] = effect.forwardZ;
                    } else {
                        // Other following particles move by the origin's change this tick, which
                        // prepareTick recorded before this runs.
                        x[slot] += effect.originX - effect.previousOriginX;
                        y[slot] += effect.originY - effect.previousOriginY;
                        z[slot] += effect.originZ - effect.previousOriginZ;
                        if (effect.aimRotationActive && spriteClipGeometry(source.geometry)) {
                            sweepWithAim(slot, effect);
                        }
                    }
                }

                // Once the owner stops or its duration ends, a fire cloud's age jumps forward to
                // at most 10 ticks before its end, which starts the 10-tick release in
                // fireCloudRelease.
                if (source.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                    && (effect.stopEmitting || effect.ageTicks >= effect.definition.durationTicks)) {
                    age[slot] = Math.max(age[slot], life[slot] - 10.0F);
                }

                if (source.turbulence > 0.0F) {
                    // Turbulence adds a small push that changes with age and the random phase,
                    // with a different frequency on each axis so the motion does not repeat in
                    // straight lines.
                    double phase = age[slot] * 0.73D + noisePhase[slot];
                    velocityX[slot] += Math.sin(phase) * source.turbulence * 0.0125D;
                    velocityY[slot] += Math.sin(phase * 1.37D + 2.1D) * source.turbulence * 0.0125D;
                    velocityZ[slot] += Math.sin(phase * 1.91D + 4.2D) * source.turbulence * 0.0125D;
                }

                // Gravity is taken off the vertical velocity before moving; drag is applied after,
                // so a new particle first moves at its full spawn speed.
                velocityY[slot] -= source.gravity;
                x[slot] += velocityX[slot];
                y[slot] += velocityY[slot];
                z[slot] += velocityZ[slot];

                if (source.collisionMode == NydoVfxDefinition.CollisionMode.WORLD
                    && spriteClipGeometry(source.geometry)
                    && Double.isFinite(effect.collisionDistance)) {
                    double axial = (x[slot] - effect.originX) * effect.forwardX
                        + (y[slot] - effect.originY) * effect.forwardY
                        + (z[slot] - effect.originZ) * effect.forwardZ;
                    double limit = effect.collisionDistance - source.collisionPadding * effect.scale;
                    // Each tick spent pushed back also ages the particle by an extra 0.22, so
                    // sprites stuck at a wall fade sooner.
                    if (axial > limit) {
                        // Clamp to the collision plane and keep only the tangential velocity
                        double excess = axial - limit;
                        x[slot] -= effect.forwardX * excess;
                        y[slot] -= effect.forwardY * excess;
                        z[slot] -= effect.forwardZ * excess;
                        double normalSpeed = velocityX[slot] * effect.collisionNormalX
                            + velocityY[slot] * effect.collisionNormalY
                            + velocityZ[slot] * effect.collisionNormalZ;
                        velocityX[slot] = (velocityX[slot] - normalSpeed * effect.collisionNormalX) * 0.92D;
                        velocityY[slot] = (velocityY[slot] - normalSpeed * effect.collisionNormalY) * 0.92D;
                        velocityZ[slot] = (velocityZ[slot] - normalSpeed * effect.collisionNormalZ) * 0.92D;
                        age[slot] = Math.min(life[slot], age[slot] + 0.22F);
                    }
                }

                if (source.geometry == NydoVfxDefinition.Geometry.TRAIL) {
                    recordTrail(slot, source);
                }

                velocityX[slot] *= source.drag;
                velocityY[slot] *= source.drag;
                velocityZ[slot] *= source.drag;
                rotation[slot] += spin[slot];
                age[slot] += 1.0F;

                // Visible or high-priority effects sample light every 4 ticks, hidden ones every
                // 8, 12 or 16 by priority; a particle whose age is a multiple of the interval
                // samples again.
                int lightInterval = effect.visible || effect.definition.priority >= 3 ? 4
                    : effect.definition.priority == 2 ? 8 : effect.definition.priority == 1 ? 12 : 16;
                if (!source.material.fullbright && ((int) age[slot]) % lightInterval == 0) {
                    light[slot] = LevelRenderer.m_109541_(level, BlockPos.m_274561_(x[slot], y[slot], z[slot]));
                }
                // The particle dies when its age reaches its lifetime; with a lifetime of 20 that
                // is on its 20th tick.
                if (age[slot] >= life[slot]) {
                    remove(slot);
                } else {
                    index++;
                }
            }
        }

        // Rotates position, velocity and normal about the aim axis through the effect origin
        private void sweepWithAim(int slot, EffectInstance effect) {
            double axisX = effect.aimRotationAxisX;
            double axisY = effect.aimRotationAxisY;
            double axisZ = effect.aimRotationAxisZ;
            double cosine = effect.aimRotationCos;
            double sine = effect.aimRotationSin;

            double relativeX = x[slot] - effect.originX;
            double relativeY = y[slot] - effect.originY;
            double relativeZ = z[slot] - effect.originZ;
            double axial = axisX * relativeX + axisY * relativeY + axisZ * relativeZ;
            x[slot] = effect.originX + relativeX * cosine + (axisY * relativeZ - axisZ * relativeY) * sine
                + axisX * axial * (1.0D - cosine);
            y[slot] = effect.originY + relativeY * cosine + (axisZ * relativeX - axisX * relativeZ) * sine
                + axisY * axial * (1.0D - cosine);
            z[slot] = effect.originZ + relativeZ * cosine + (axisX * relativeY - axisY * relativeX) * sine
                + axisZ * axial * (1.0D - cosine);

            double vx = velocityX[slot];
            double vy = velocityY[slot];
            double vz = velocityZ[slot];
            double velocityAxial = axisX * vx + axisY * vy + axisZ * vz;
            velocityX[slot] = vx * cosine + (axisY * vz - axisZ * vy) * sine + axisX * velocityAxial * (1.0D - cosine);
            velocityY[slot] = vy * cosine + (axisZ * vx - axisX * vz) * sine + axisY * velocityAxial * (1.0D - cosine);
            velocityZ[slot] = vz * cosine + (axisX * vy - axisY * vx) * sine + axisZ * velocityAxial * (1.0D - cosine);

            double nx = normalX[slot];
            double ny = normalY[slot];
            double nz = normalZ[slot];
            double normalAxial = axisX * nx + axisY * ny + axisZ * nz;
            normalX[slot] = (float) (nx * cosine + (axisY * nz - axisZ * ny) * sine + axisX * normalAxial * (1.0D - cosine));
            normalY[slot] = (float) (ny * cosine + (axisZ * nx - axisX * nz) * sine + axisY * normalAxial * (1.0D - cosine));
            normalZ[slot] = (float) (nz * cosine + (axisX * ny - axisY * nx) * sine + axisZ * normalAxial * (1.0D - cosine));
        }

        /**
         * Trail spacing grows with particle scale, at least 0.25, so large particles record points
         * farther apart; NydoTrailHistory.record returns the new point count.
         */
        private void recordTrail(int slot, NydoVfxDefinition.Emitter source) {
            int base = slot * 16;
            int count = trailCount[slot] & 0xff;
            double spatialScale = Math.max(0.25D, scale[slot]);
            trailCount[slot] = (byte) NydoTrailHistory.record(
                trailX,
                trailY,
                trailZ,
                base,
                count,
                source.trailPoints,
                x[slot],
                y[slot],
                z[slot],
                source.trailMinDistance * spatialScale,
                source.trailBreakDistance * spatialScale
            );
        }

        /**
         * Grows each owner's bounds around its particles, adding streak length for the elongated
         * geometries so their drawn length is not culled, and around every stored trail point for
         * trails; the extent is never below 0.05.
         */
        void contributeBounds() {
            for (int index = 0; index < count; index++) {
                int slot = active[index];
                NydoVfxDefinition.Emitter source = emitter[slot];
                float normalizedAge = Mth.m_14036_(age[slot] / life[slot], 0.0F, 1.0F);
                double extent = Math.abs(source.size.sample(normalizedAge) * scale[slot]);
                if (source.geometry == NydoVfxDefinition.Geometry.FLAME
                    || source.geometry == NydoVfxDefinition.Geometry.FIRE_VOLUME
                    || source.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                    || source.geometry == NydoVfxDefinition.Geometry.IMPACT_DOME) {
                    extent += source.streakLength * scale[slot];
                } else if (source.geometry == NydoVfxDefinition.Geometry.STREAK
                    || source.geometry == NydoVfxDefinition.Geometry.TAPERED_STREAK) {
                    extent += source.streakLength * scale[slot];
                }
                owner[slot].includeParticle(
                    x[slot],
                    y[slot],
                    z[slot],
                    previousX[slot],
                    previousY[slot],
                    previousZ[slot],
                    Math.max(0.05D, extent)
                );
                if (source.geometry == NydoVfxDefinition.Geometry.TRAIL) {
                    int base = slot * 16;
                    int points = trailCount[slot] & 0xff;
                    for (int point = 1; point < points; point++) {
                        owner[slot].includeParticle(
                            trailX[base + point],
                            trailY[base + point],
                            trailZ[base + point],
                            trailX[base + point],
                            trailY[base + point],
                            trailZ[base + point],
                            Math.max(0.05D, extent)
                        );
                    }
                }
            }
        }

        /**
         * Updates the owner's counts and the vertex estimate, then swaps the last active slot into
         * the freed index: removing the slot at index 2 of 5 moves the slot from index 4 to index
         * 2.
         */
        void remove(int slot) {
            EffectInstance effect = owner[slot];
            if (effect != null) {
                effect.liveParticles--;
                int sourceIndex = emitterIndex[slot];
                if (sourceIndex >= 0 && sourceIndex < effect.activeByEmitter.length) {
                    effect.activeByEmitter[sourceIndex] = Math.max(0, effect.activeByEmitter[sourceIndex] - 1);
                }
            }
            NydoVfxDefinition.Emitter removedEmitter = emitter[slot];
            if (removedEmitter != null) {
                estimatedVertices = Math.max(0, estimatedVertices - removedEmitter.estimatedVertexCost);
            }
            // Swap the last active slot into the removed position
            int position = activePosition[slot];
            int lastSlot = active[--count];
            active[position] = lastSlot;
            activePosition[lastSlot] = position;
            activePosition[slot] = -1;
            owner[slot] = null;
            emitter[slot] = null;
            emitterIndex[slot] = -1;
            free[freeCount++] = slot;
        }

        /**
         * Removes all particles of one effect in one pass; like tick it advances only past
         * particles it keeps.
         */
        void removeOwned(EffectInstance effect) {
            for (int index = 0; index < count; ) {
                int slot = active[index];
                if (owner[slot] == effect) {
                    remove(slot);
                } else {
                    index++;
                }
            }
        }
    }

    private NydoVfxEngine() {}

    /**
     * Built once when the class loads and returned by get.
     */
    private static final NydoVfxEngine INSTANCE = new NydoVfxEngine();
}
