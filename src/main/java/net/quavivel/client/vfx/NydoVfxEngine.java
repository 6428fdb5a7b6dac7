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
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.Quavivel;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.vfx.NydoVfxTriggerMessage;

import org.joml.Vector3f;

public final class NydoVfxEngine {

    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final double EPSILON = 1.0E-8D;
    private static final Comparator<EffectInstance> ADMISSION_ORDER =
            Comparator.comparingInt((EffectInstance effect) -> effect.definition.priority).reversed()
                    .thenComparingDouble(effect -> effect.distanceSqr);
    private static final Comparator<NydoVfxDefinition.Material> MATERIAL_ORDER =
            Comparator.comparingInt(NydoVfxEngine::materialPass)
                    .thenComparing(material -> material.texture.toString());
    private static final Comparator<MaterialBucket> MATERIAL_ADMISSION_ORDER =
            Comparator.comparingInt((MaterialBucket bucket) -> bucket.highestPriority).reversed()
                    .thenComparingDouble(bucket -> bucket.nearestDistanceSqr);
    private static final Comparator<MaterialBucket> MATERIAL_BUCKET_RENDER_ORDER =
            (first, second) -> MATERIAL_ORDER.compare(first.material, second.material);

    private final ArrayDeque<NydoVfxTriggerMessage> pending = new ArrayDeque<>();
    private final List<EffectInstance> effects = new ArrayList<>();
    private final ParticleStore particles = new ParticleStore(16384);
    private final Map<NydoVfxDefinition.Material, MaterialBucket> renderBuckets = new HashMap<>();
    private final List<MaterialBucket> activeRenderBuckets = new ArrayList<>();
    private final List<MaterialBucket> materialPasses = new ArrayList<>();
    private final Set<ResourceLocation> warnedMissingDefinitions = new HashSet<>();
    private final Basis basisScratch = new Basis();
    private final Uv uvScratch = new Uv();
    private final VolumePoint volumePoint0 = new VolumePoint();
    private final VolumePoint volumePoint1 = new VolumePoint();
    private final VolumePoint volumePoint2 = new VolumePoint();
    private final VolumePoint volumePoint3 = new VolumePoint();
    private final Vector3f cameraRightScratch = new Vector3f();
    private final Vector3f cameraUpScratch = new Vector3f();
    private ClientLevel currentLevel;
    private long droppedTriggers;
    private long droppedParticles;
    private int renderedParticles;
    private int renderedVertices;
    private int drawCalls;
    private int visibleMaterialPasses;
    private int skippedMaterialPasses;
    private long tickNanosAverage;
    private long renderNanosAverage;
    private long tickNanosPeak;
    private long renderNanosPeak;

    public static NydoVfxEngine get() {
        return INSTANCE;
    }

    public void enqueue(NydoVfxTriggerMessage message) {
        if (message == null) {
            droppedTriggers++;
            return;
        }

        NydoVfxDefinition incoming = NydoVfxRegistry.get(message.effect());
        // Followed effects are deduplicated per source entity and effect id, so repeated triggers
        // before the next tick collapse into one queued message.
        if (incoming != null && incoming.followSource && message.sourceEntityId() >= 0) {
            for (NydoVfxTriggerMessage queued : pending) {
                if (queued.sourceEntityId() == message.sourceEntityId()
                        && queued.effect().equals(message.effect())) {
                    return;
                }
            }
        }

        // The queue holds at most 128 messages. When full, a newcomer enters only by evicting the
        // first queued message of strictly lower priority, which also counts as a dropped trigger.
        // An unknown effect counts as priority 0.
        if (pending.size() >= 128
                && !replaceLowerPriorityPending(incoming == null ? 0 : incoming.priority)) {
            droppedTriggers++;
            return;
        }
        pending.addLast(message);
    }

    private boolean replaceLowerPriorityPending(int incomingPriority) {
        Iterator<NydoVfxTriggerMessage> iterator = pending.iterator();
        while (iterator.hasNext()) {
            NydoVfxTriggerMessage queued = iterator.next();
            NydoVfxDefinition definition = NydoVfxRegistry.get(queued.effect());
            int queuedPriority = definition == null ? 0 : definition.priority;
            // Equal priority never evicts, so an older message wins over a newer one of the same
            // priority.
            if (queuedPriority < incomingPriority) {
                iterator.remove();
                droppedTriggers++;
                return true;
            }
        }
        return false;
    }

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

    private void tickFrame() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level != currentLevel) {
            effects.clear();
            particles.clear();
            resetRenderBuckets();
            renderBuckets.clear();
            materialPasses.clear();
            warnedMissingDefinitions.clear();
            // On a level change the pending queue is kept only for the first level after none.
            // Triggers queued while no level was loaded then survive into that level, while
            // switching between two levels, or losing the level, discards them.
            if (currentLevel != null || level == null) {
                pending.clear();
            }
            currentLevel = level;
        }
        if (level == null || minecraft.f_91074_ == null) return;

        drainTriggers(level, viewerPosition());
        ParticleStatus particleStatus = minecraft.f_91066_.m_231929_().m_231551_();
        int budget = NydoVfxLimits.particleBudget(particleStatus);
        int vertexBudget = NydoVfxLimits.vertexBudget(particleStatus);

        // Effects are prepared, then sorted by priority (highest first) and then by distance,
        // before emitting. Emission sees the budget in that order, so important, near effects
        // claim particles first.
        for (EffectInstance effect : effects) effect.prepareTick(level);
        effects.sort(ADMISSION_ORDER);
        // Existing particles advance before new ones are emitted this tick.
        particles.tick(level);

        for (EffectInstance effect : effects) {
            effect.emitAndAdvance(level, budget, vertexBudget);
        }
        // Bounds are rebuilt after emission so the frustum test in render covers particles spawned
        // this tick.
        rebuildBounds();

        Iterator<EffectInstance> iterator = effects.iterator();
        while (iterator.hasNext()) {
            EffectInstance effect = iterator.next();
            // An effect is removed only once it has outlived its duration and owns no live
            // particles. Otherwise the particle store would keep an owner that is gone.
            if (effect.ageTicks >= effect.definition.durationTicks && effect.liveParticles == 0) {
                iterator.remove();
            }
        }
    }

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

    public void captureHandPose(LivingEntity user, HumanoidModel<?> model, float partialTick) {
        if (user == null || model == null || effects.isEmpty()) return;
        int userId = user.m_19879_();
        Vec3 armAngles = null;
        for (EffectInstance effect : effects) {
            if (effect.sourceId == userId && effect.definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND) {
                if (armAngles == null) {
                    // The arm angles are read once and shared by every main-hand effect of this
                    // user.
                    armAngles = new Vec3(model.f_102811_.f_104203_, model.f_102811_.f_104204_, model.f_102811_.f_104205_);
                }
                effect.applyCapturedHandPose(armAngles, user, partialTick);
            }
        }
    }

    private void renderFrame(RenderLevelStageEvent event) {
        // With no particles the render counters are zeroed, so the diagnostics show no stale
        // numbers.
        if (particles.count == 0) {
            drawCalls = 0;
            renderedVertices = 0;
            renderedParticles = 0;
            skippedMaterialPasses = 0;
            visibleMaterialPasses = 0;
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91073_ != currentLevel) return;

        var camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        float partialTick = event.getPartialTick();
        ParticleStatus particleStatus = minecraft.f_91066_.m_231929_().m_231551_();
        int vertexBudget = NydoVfxLimits.vertexBudget(particleStatus);

        resetRenderBuckets();
        for (EffectInstance effect : effects) {
            effect.visible = event.getFrustum().m_113029_(effect.bounds);
            // A hand override stays on only while a hand pose is captured every frame; it is
            // dropped on the first frame without one.
            if (effect.renderHandOverride && !effect.handPoseCapturedThisFrame) {
                effect.renderHandOverride = false;
            }
        }

        for (int active = 0; active < particles.count; active++) {
            int slot = particles.active[active];
            EffectInstance owner = particles.owner[slot];
            // Particles of culled or hidden owners never enter a bucket, so they cost no vertices
            // and take no material slot.
            if (!owner.visible || owner.firstPersonHandHidden || owner.hiddenInFirstPerson) continue;
            NydoVfxDefinition.Material material = particles.emitter[slot].material;
            MaterialBucket bucket = renderBuckets.computeIfAbsent(material, MaterialBucket::new);
            // A count of zero marks the first particle this frame; the bucket is listed once and
            // reused through the map across frames.
            if (bucket.count == 0) activeRenderBuckets.add(bucket);
            bucket.add(slot, owner);
        }
        activeRenderBuckets.sort(MATERIAL_ADMISSION_ORDER);
        int materialBudget = NydoVfxLimits.materialPassBudget(particleStatus);
        visibleMaterialPasses = activeRenderBuckets.size();
        // For example, 7 visible passes with a budget of 5 give 2 skipped.
        skippedMaterialPasses = Math.max(0, visibleMaterialPasses - materialBudget);
        materialPasses.clear();
        // Buckets are admitted by priority and then nearness, but the admitted set is re-sorted by
        // material pass below. Admission decides which passes are dropped, and pass order decides
        // draw order.
        for (int index = 0; index < Math.min(materialBudget, activeRenderBuckets.size()); index++) {
            materialPasses.add(activeRenderBuckets.get(index));
        }
        // Depth-writing materials draw first, then alpha, then the other blend modes. Ties are
        // ordered by texture name, so draw order stays stable from frame to frame.
        materialPasses.sort(MATERIAL_BUCKET_RENDER_ORDER);

        renderedParticles = 0;
        renderedVertices = 0;
        drawCalls = 0;

        PoseStack modelView = RenderSystem.getModelViewStack();
        // The event's pose is pushed onto the model-view stack for drawing, and the finally block
        // always pops it so the stack stays balanced if drawing throws.
        modelView.m_85836_();
        modelView.m_252931_(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();
        try {
            for (MaterialBucket bucket : materialPasses) {
                renderMaterial(bucket, camera, cameraPosition, partialTick, vertexBudget);
                // Once the vertex budget is reached, the remaining material passes are not drawn
                // at all.
                if (renderedVertices >= vertexBudget) break;
            }
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
        // The per-frame capture flag is cleared after drawing, so next frame's check sees only
        // poses captured for that frame.
        for (EffectInstance effect : effects) effect.handPoseCapturedThisFrame = false;
    }

    public Diagnostics diagnostics() {
        return new Diagnostics(effects.size(), particles.count, particles.estimatedVertices, renderedParticles,
                renderedVertices, drawCalls, visibleMaterialPasses, skippedMaterialPasses, tickNanosAverage,
                renderNanosAverage, tickNanosPeak, renderNanosPeak, droppedTriggers, droppedParticles,
                NydoVfxRegistry.size(), NydoVfxRegistry.presetSize(), NydoVfxRegistry.rejectedResources());
    }

    public void clear() {
        pending.clear();
        effects.clear();
        particles.clear();
        resetRenderBuckets();
        renderBuckets.clear();
        materialPasses.clear();
        warnedMissingDefinitions.clear();
    }

    public void resetDiagnostics() {
        droppedTriggers = 0L;
        droppedParticles = 0L;
        tickNanosAverage = 0L;
        renderNanosAverage = 0L;
        tickNanosPeak = 0L;
        renderNanosPeak = 0L;
    }

    private static long movingAverage(long current, long sample) {
        // This is an exponential average weighting the new sample by 1/8. A zero average is taken
        // as "no data", so the first sample is used as is. For example, 800 then 1600 gives
        // (800*7+1600)/8 = 900.
        return current == 0L ? sample : ((current * 7L) + sample) / 8L;
    }

    private void resetRenderBuckets() {
        for (MaterialBucket bucket : activeRenderBuckets) bucket.reset();
        activeRenderBuckets.clear();
    }

    private static int materialPass(NydoVfxDefinition.Material material) {
        // Pass 0 is any depth-writing material whatever its blend. Pass 1 is alpha without depth
        // write; pass 2 is everything else.
        if (material.depthWrite) return 0;
        return material.blend == NydoVfxDefinition.BlendMode.ALPHA ? 1 : 2;
    }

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
            // With no viewer position the distance is treated as 0, so the range check passes.
            double distanceSqr = viewer == null ? 0.0D : viewer.m_82557_(message.origin());
            // The distance limit is compared squared to avoid a square root.
            if (distanceSqr > definition.maxDistance * definition.maxDistance) continue;
            if (definition.followSource && message.sourceEntityId() >= 0
                    && refreshAttachedEffect(definition, message.sourceEntityId())) {
                continue;
            }
            // At most 256 effects. A newcomer must displace a lower-priority effect, or one of
            // equal priority that is farther away.
            if (effects.size() >= 256
                    && !replaceLowerPriority(definition.priority, distanceSqr)) {
                droppedTriggers++;
                continue;
            }
            effects.add(new EffectInstance(definition, message, level, distanceSqr));
        }
    }

    private boolean refreshAttachedEffect(NydoVfxDefinition definition, int sourceId) {
        for (EffectInstance effect : effects) {
            if (effect.definition.id.equals(definition.id) && effect.sourceId == sourceId) {
                if (!effect.stopEmitting) effect.ageTicks = 0;
                return true;
            }
        }
        return false;
    }

    private void rebuildBounds() {
        for (EffectInstance effect : effects) effect.resetBounds();
        particles.contributeBounds();
        for (EffectInstance effect : effects) effect.finishBounds();
    }

    private boolean replaceLowerPriority(int incomingPriority, double incomingDistanceSqr) {
        EffectInstance candidate = null;
        for (EffectInstance effect : effects) {
            if (effect.definition.priority < incomingPriority
                    || effect.definition.priority == incomingPriority && effect.distanceSqr > incomingDistanceSqr) {
                if (candidate == null || effect.definition.priority < candidate.definition.priority
                        || effect.distanceSqr > candidate.distanceSqr) {
                    candidate = effect;
                }
            }
        }
        if (candidate == null) return false;
        // The evicted effect loses its particles at once, so no particle keeps pointing at a
        // removed owner.
        candidate.stopEmitting = true;
        particles.removeOwned(candidate);
        effects.remove(candidate);
        return true;
    }

    private static boolean valid(NydoVfxTriggerMessage message) {
        Vec3 origin = message.origin();
        Vec3 direction = message.direction();
        return message.effect() != null
                && Double.isFinite(origin.f_82479_) && Double.isFinite(origin.f_82480_) && Double.isFinite(origin.f_82481_)
                && Double.isFinite(direction.f_82479_) && Double.isFinite(direction.f_82480_) && Double.isFinite(direction.f_82481_)
                && Float.isFinite(message.scale()) && message.scale() >= 0.01F && message.scale() <= 64.0F;
    }

    private void renderMaterial(MaterialBucket bucket, net.minecraft.client.Camera camera, Vec3 cameraPosition,
                                float partialTick, int vertexBudget) {
        NydoVfxDefinition.Material material = bucket.material;
        int renderCount = bucket.count;
        if (material.blend == NydoVfxDefinition.BlendMode.ALPHA) {
            // Only alpha-blended buckets are sorted back to front; the other blend modes are drawn
            // in bucket order.
            sortBackToFront(bucket.slots, 0, renderCount - 1, cameraPosition);
        }
        RenderType renderType = NydoVfxRenderTypes.get(material);
        renderType.m_110185_();
        try {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85820_);
            Vector3f cameraRight = cameraRightScratch.set(1.0F, 0.0F, 0.0F).rotate(camera.m_253121_());
            // Both axes are rebuilt into scratch vectors on every pass, so no allocation happens
            // per material.
            Vector3f cameraUp = cameraUpScratch.set(0.0F, 1.0F, 0.0F).rotate(camera.m_253121_());

            for (int index = 0; index < renderCount; index++) {
                int slot = bucket.slots[index];
                NydoVfxDefinition.Emitter emitter = particles.emitter[slot];
                // A particle that would push the frame past the vertex budget is skipped rather
                // than ending the loop, so cheaper particles later in the bucket can still fit.
                if (renderedVertices + emitter.estimatedVertexCost > vertexBudget) continue;
                renderParticle(builder, slot, particles.emitter[slot], cameraPosition, cameraRight, cameraUp, partialTick);
            }

            BufferBuilder.RenderedBuffer buffer = builder.m_231168_();
            // A null result means nothing was built, and no draw call is counted.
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
        // The pivot is the middle slot's squared distance; ">>>" halves the index sum without a
        // sign problem. The comparisons are reversed, so larger distances move left, giving a
        // descending order for alpha blending.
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
        // Recursion runs only on non-empty sub-ranges. The caller passes renderCount - 1, which is
        // at least 0 because a bucket joins the active list only after its first particle.
        if (left < high) sortBackToFront(slots, left, high, cameraPosition);
        if (low < right) sortBackToFront(slots, low, right, cameraPosition);
    }

    private double particleDistanceSqr(int slot, Vec3 cameraPosition) {
        double dx = particles.x[slot] - cameraPosition.f_82479_;
        double dy = particles.y[slot] - cameraPosition.f_82480_;
        double dz = particles.z[slot] - cameraPosition.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public record Diagnostics(int activeEffects, int activeParticles, int estimatedActiveVertices,
                              int renderedParticles, int renderedVertices, int drawCalls,
                              int visibleMaterialPasses, int skippedMaterialPasses, long tickNanosAverage,
                              long renderNanosAverage, long tickNanosPeak, long renderNanosPeak,
                              long droppedTriggers, long droppedParticles, int loadedDefinitions,
                              int loadedPresets, int rejectedResources) {
    }

    private static final class Basis {
        float rx;
        float ry;
        float rz;
        float ux;
        float uy;
        float uz;
    }

    private static final class Uv {
        float u0;
        float u1;
        float v0;
        float v1;
    }

    private static final class VolumePoint {
        double x;
        double y;
        double z;
        double tongue;
    }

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

        void add(int slot, EffectInstance owner) {
            // Capacity doubles when full: 32, 64, 128 and so on.
            if (count == slots.length) slots = Arrays.copyOf(slots, slots.length << 1);
            slots[count++] = slot;
            highestPriority = Math.max(highestPriority, owner.definition.priority);
            nearestDistanceSqr = Math.min(nearestDistanceSqr, owner.distanceSqr);
        }

        void reset() {
            count = 0;
            // The minimum and infinity are neutral starting values, so the first add sets both
            // fields.
            highestPriority = Integer.MIN_VALUE;
            nearestDistanceSqr = Double.POSITIVE_INFINITY;
        }
    }

    private static final NydoVfxEngine INSTANCE = new NydoVfxEngine();
}
