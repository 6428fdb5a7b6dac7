package net.quavivel.client.vfx;
import java.util.Arrays;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class NydoVfxEngine {
    private static final Vec3 DEFAULT_FLOW_END = new Vec3(0.0D, -0.85D, 0.9D);
    private static final double DEFAULT_FLOW_SPAN = 0.8D;

    /**
     * Returns the fallback unless the stack has a tag holding a compound under the key. Missing x,
     * y or z entries read as 0.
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
     * Yields zero angles when the renderer is not a living renderer with a humanoid model, so the
     * point is then placed as if the arm hung straight.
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
     * A partial tick of 1.0 uses the entity's current position and yaw, with no interpolation from
     * the previous tick.
     */
    private static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user) {
        return transformWeaponPoint(local, armAngles, user, 1.0F);
    }

    private static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user, float partialTick) {
        double originX = Mth.m_14139_(partialTick, user.f_19790_, user.m_20185_());
        double originY = Mth.m_14139_(partialTick, user.f_19791_, user.m_20186_());
        double originZ = Mth.m_14139_(partialTick, user.f_19792_, user.m_20189_());
        // Body yaw is interpolated in degrees with wrap handling, then converted to radians.
        float bodyYaw = Mth.m_14189_(partialTick, user.f_20884_, user.f_20883_) * ((float) Math.PI / 180.0F);
        double sneak = user.m_6047_() ? 0.3D : 0.0D;
        // Rotate by the arm pose, move to the shoulder pivot, then apply body yaw and world position
        return local.m_82535_((float) -armAngles.f_82481_)
            .m_82524_((float) -armAngles.f_82480_)
            .m_82496_((float) -armAngles.f_82479_)
            .m_82520_(-0.3975D, 1.5D - sneak, -0.05D)
            .m_82524_(-bodyYaw)
            .m_82520_(originX, originY, originZ);
    }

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
     * Snapshot of counters and timings for display. Averages and peaks are in nanoseconds.
     */
    public record Diagnostics(
        int activeEffects,
        int activeParticles,
        int estimatedActiveVertices,
        int renderedParticles,
        int renderedVertices,
        int drawCalls,
        int visibleMaterialPasses,
        int skippedMaterialPasses,
        long tickNanosAverage,
        long renderNanosAverage,
        long tickNanosPeak,
        long renderNanosPeak,
        long droppedTriggers,
        long droppedParticles,
        int loadedDefinitions,
        int loadedPresets,
        int rejectedResources
    ) {
    }

    /**
     * Structure-of-arrays particle pool with a fixed capacity. active[0..count) lists live slots,
     * activePosition maps a slot back to its index in active (or -1 when free), and
     * free[0..freeCount) is a stack of unused slots.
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
         * Resets bookkeeping only. The per-slot numeric arrays keep stale values, and initialize()
         * overwrites every field a live particle reads.
         */
        void clear() {
            count = 0;
            estimatedVertices = 0;
            freeCount = free.length;
            // The free stack is filled in descending order so that the first allocations pop slot
            // 0, 1, 2 and so on.
            for (int index = 0; index < free.length; index++) {
                free[index] = free.length - 1 - index;
                owner[index] = null;
                emitter[index] = null;
                emitterIndex[index] = -1;
                activePosition[index] = -1;
            }
        }

        /**
         * Returns -1 when every slot is in use, so callers must check before indexing. Otherwise
         * the slot is appended to the end of the active list.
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
            float particleColor,
            float particleNoisePhase,
            int packedLight
        ) {
            owner[slot] = effect;
            emitter[slot] = source;
            emitterIndex[slot] = sourceIndex;
            estimatedVertices += source.estimatedVertexCost;
            // The previous position starts equal to the current one, so the first interpolated
            // frame does not draw a streak from an old slot's position.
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
            colorMultiplier[slot] = particleColor;
            noisePhase[slot] = particleNoisePhase;
            // The trail history lives in slot * 16 .. slot * 16 + 15, and a new particle begins
            // with just its spawn point.
            int trailBase = slot * 16;
            trailX[trailBase] = px;
            trailY[trailBase] = py;
            trailZ[trailBase] = pz;
            trailCount[slot] = 1;
        }

        /**
         * Per particle: save the previous position, follow the origin, force expiry, apply
         * turbulence, gravity and movement, collide, record the trail, apply drag and spin, age,
         * relight, then expire. Drag is applied after the move, so it affects the next tick's
         * step.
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
                    if (source.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD) {
                        calculateBasis(effect.forwardX, effect.forwardY, effect.forwardZ, followBasis);
                        double lateral = source.offset.f_82479_ * effect.scale;
                        double vertical = source.offset.f_82480_ * effect.scale;
                        double forwardOffset = source.offset.f_82481_ * effect.scale;
                        if (source.collisionMode == NydoVfxDefinition.CollisionMode.WORLD
                            && (source.collisionResponse == NydoVfxDefinition.CollisionResponse.IMPACT
                                || source.collisionResponse == NydoVfxDefinition.CollisionResponse.BOUNCE
                                || source.collisionResponse == NydoVfxDefinition.CollisionResponse.SURFACE_FLOW)) {
                            // For world-colliding fire clouds with IMPACT, BOUNCE or SURFACE_FLOW
                            // responses, the forward offset is replaced by a distance anchored to
                            // the collision hit, so the cloud sits at the impact point instead of
                            // inside the block.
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
                        // Non-cloud followers move by the origin's per-tick delta, which keeps
                        // their own drift relative to the origin.
                        x[slot] += effect.originX - effect.previousOriginX;
                        y[slot] += effect.originY - effect.previousOriginY;
                        z[slot] += effect.originZ - effect.previousOriginZ;
                        if (effect.aimRotationActive && spriteClipGeometry(source.geometry)) {
                            sweepWithAim(slot, effect);
                        }
                    }
                }

                if (source.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                    && (effect.stopEmitting || effect.ageTicks >= effect.definition.durationTicks)) {
                    // When the owning effect stops or runs out its duration, a fire cloud particle
                    // keeps at most 10 ticks of life. Taking the max means a particle already
                    // nearer its end is never made younger.
                    age[slot] = Math.max(age[slot], life[slot] - 10.0F);
                }

                if (source.turbulence > 0.0F) {
                    // Each axis uses a different frequency and phase offset so the three
                    // components do not move in lockstep. noisePhase keeps particles from the same
                    // emitter out of sync.
                    double phase = age[slot] * 0.73D + noisePhase[slot];
                    velocityX[slot] += Math.sin(phase) * source.turbulence * 0.0125D;
                    velocityY[slot] += Math.sin(phase * 1.37D + 2.1D) * source.turbulence * 0.0125D;
                    velocityZ[slot] += Math.sin(phase * 1.91D + 4.2D) * source.turbulence * 0.0125D;
                }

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
                    // The particle may not pass the collision plane minus padding along the
                    // effect's forward axis. For example, with collisionDistance 4.0, padding 0.2
                    // and scale 1, any particle with axial > 3.8 is pulled back to 3.8.
                    if (axial > limit) {
                        // Clamp to the collision plane and keep only the tangential velocity
                        double excess = axial - limit;
                        x[slot] -= effect.forwardX * excess;
                        y[slot] -= effect.forwardY * excess;
                        z[slot] -= effect.forwardZ * excess;
                        double normalSpeed = velocityX[slot] * effect.collisionNormalX
                            + velocityY[slot] * effect.collisionNormalY
                            + velocityZ[slot] * effect.collisionNormalZ;
                        // The velocity component along the collision normal is removed and the
                        // rest is damped to 92%. The particle also ages an extra 0.22 per tick
                        // while it is pressed against the surface.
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

                // Light is resampled less often for low-priority effects that are not visible.
                // Visible effects or priority 3 and above sample every 4 ticks, priority 2 every
                // 8, priority 1 every 12, and anything else every 16. Fullbright materials never
                // resample.
                int lightInterval = effect.visible || effect.definition.priority >= 3 ? 4
                    : effect.definition.priority == 2 ? 8 : effect.definition.priority == 1 ? 12 : 16;
                // The age is truncated before the modulo, so the sample lands on the tick when the
                // integer age hits a multiple of the interval.
                if (!source.material.fullbright && ((int) age[slot]) % lightInterval == 0) {
                    light[slot] = LevelRenderer.m_109541_(level, BlockPos.m_274561_(x[slot], y[slot], z[slot]));
                }
                if (age[slot] >= life[slot]) {
                    // The index is not advanced here, because remove() has just moved a different
                    // slot into active[index] and that slot still needs this tick.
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

        private void recordTrail(int slot, NydoVfxDefinition.Emitter source) {
            int base = slot * 16;
            // trailCount is a byte. Masking with 0xff reads it as unsigned 0..255, though at most
            // 16 points fit in a slot's block.
            int count = trailCount[slot] & 0xff;
            // Trail distance thresholds scale with particle size, but never below a scale of 0.25,
            // so tiny particles still need some spacing between recorded points.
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

        void contributeBounds() {
            for (int index = 0; index < count; index++) {
                int slot = active[index];
                NydoVfxDefinition.Emitter source = emitter[slot];
                // Clamped because age can exceed life for one frame, and the size curve is sampled
                // on 0..1.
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
                    // Trail point 0 is skipped here.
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

        void remove(int slot) {
            EffectInstance effect = owner[slot];
            if (effect != null) {
                effect.liveParticles--;
                int sourceIndex = emitterIndex[slot];
                // The range check and the floor at 0 keep a stale or out-of-range emitter index
                // from corrupting the per-emitter counts.
                if (sourceIndex >= 0 && sourceIndex < effect.activeByEmitter.length) {
                    effect.activeByEmitter[sourceIndex] = Math.max(0, effect.activeByEmitter[sourceIndex] - 1);
                }
            }
            NydoVfxDefinition.Emitter removedEmitter = emitter[slot];
            if (removedEmitter != null) {
                // Clamped at 0 so the estimate never goes negative even if costs changed between
                // spawn and removal.
                estimatedVertices = Math.max(0, estimatedVertices - removedEmitter.estimatedVertexCost);
            }
            // Swap the last active slot into the removed position
            int position = activePosition[slot];
            // Swap-remove: the last active slot fills the hole, so removal costs O(1) and
            // active[0..count) stays packed. If the removed slot was already last, the
            // self-assignment is harmless because activePosition[slot] is then set to -1.
            int lastSlot = active[--count];
            active[position] = lastSlot;
            activePosition[lastSlot] = position;
            activePosition[slot] = -1;
            owner[slot] = null;
            emitter[slot] = null;
            emitterIndex[slot] = -1;
            free[freeCount++] = slot;
        }

        void removeOwned(EffectInstance effect) {
            for (int index = 0; index < count; ) {
                int slot = active[index];
                if (owner[slot] == effect) {
                    // As in tick(), the index stays put after a removal because the swapped-in
                    // slot has not been checked yet.
                    remove(slot);
                } else {
                    index++;
                }
            }
        }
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

        /**
         * The slot array doubles when full, so repeated adds are amortized O(1). The bucket tracks
         * the highest owner priority and the nearest owner distance.
         */
        void add(int slot, EffectInstance owner) {
            if (count == slots.length) {
                slots = Arrays.copyOf(slots, slots.length << 1);
            }
            slots[count++] = slot;
            highestPriority = Math.max(highestPriority, owner.definition.priority);
            nearestDistanceSqr = Math.min(nearestDistanceSqr, owner.distanceSqr);
        }

        /**
         * The sentinels let the first add() set both priority and distance outright.
         */
        void reset() {
            count = 0;
            highestPriority = Integer.MIN_VALUE;
            nearestDistanceSqr = Double.POSITIVE_INFINITY;
        }
    }

    private NydoVfxEngine() {}
}
