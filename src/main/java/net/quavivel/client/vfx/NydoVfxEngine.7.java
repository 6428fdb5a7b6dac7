package net.quavivel.client.vfx;

import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.vfx.NydoPersistentVfxSource;

public final class NydoVfxEngine {
    private static final Vec3 DEFAULT_FLOW_START = new Vec3(0.0D, -0.725D, 0.1D);

    private static final class Basis {
        float rx;
        float ry;
        float rz;
        float ux;
        float uy;
        float uz;
    }

    private final ParticleStore particles = new ParticleStore(16384);
    private final Basis basisScratch = new Basis();
    private long droppedParticles;

    private final class EffectInstance {
        final NydoVfxDefinition definition;
        final RandomSource random;
        float scale;
        float forwardX;
        float forwardY;
        float forwardZ;
        final float[] accumulators;
        final int[] activeByEmitter;
        double originX;
        double originY;
        double originZ;
        AABB bounds;
        double boundsMinX;
        double boundsMinY;
        double boundsMinZ;
        double boundsMaxX;
        double boundsMaxY;
        double boundsMaxZ;
        int ageTicks;
        boolean hiddenInFirstPerson;
        boolean firstPersonHandHidden;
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

        private void sampleEntitySurfaceCollision(ClientLevel level, Entity source, Entity context, Vec3 start, Vec3 end, double reach, double probeRadius, double blockLimit) {
            // Zero or near-zero reach or probe radius means there is nothing to sweep; the same
            // guard below avoids dividing by a zero-length segment.
            if (probeRadius <= 1.0E-8D || reach <= 1.0E-8D)
                return;
            final int ownerId = source instanceof NydoPersistentVfxSource persistent ? persistent.nydoVfxOwnerEntityId() : -1;
            final Entity owner = ownerId < 0 ? null : level.m_6815_(ownerId);
            // Broad-phase radius is clamped to 0.55..6 and the swept box grows one block more, so
            // thin probes still find entities and huge ones do not scan large areas.
            final double broadRadius = Math.min(6.0D, Math.max(0.55D, probeRadius));
            final AABB sweptBounds = new AABB(start, end).m_82400_(broadRadius + 1.0D);
            final Vec3 segment = end.m_82546_(start);
            final double segmentLengthSqr = segment.m_82556_();
            if (segmentLengthSqr <= 1.0E-8D)
                return;
            // Only living, non-spectator entities count; the source, its owner and anything allied
            // with the owner in either direction are excluded, so an effect never collides with
            // its caster's side.
            for (Entity candidate : level.m_6249_(context, sweptBounds, entity -> entity instanceof LivingEntity living && (living.m_6084_() && !living.m_5833_() && entity != source && entity.m_19879_() != ownerId && (owner == null || (!owner.m_7307_(entity) && !entity.m_7307_(owner)))))) {
                final AABB bounds = candidate.m_20191_();
                final Vec3 center = bounds.m_82399_();
                // Projects the box centre onto the segment and clamps to 0..1, so entities beside
                // or behind the start still measure against the nearest point of the beam.
                double progress = Mth.m_14008_(center.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0D, 1.0D);
                double axialDistance = progress * reach;
                // Skips candidates past the block hit plus the broad radius, and any that are not
                // nearer than the current best surface hit, so only the closest entity replaces
                // the sample.
                if (axialDistance > blockLimit + broadRadius || axialDistance >= sampledSurfaceCollisionDistance)
                    continue;
                final Vec3 beamPoint = start.m_82549_(segment.m_82490_(progress));
                final double contactX = Mth.m_14008_(beamPoint.f_82479_, bounds.f_82288_, bounds.f_82291_);
                final double contactY = Mth.m_14008_(beamPoint.f_82480_, bounds.f_82289_, bounds.f_82292_);
                final double contactZ = Mth.m_14008_(beamPoint.f_82481_, bounds.f_82290_, bounds.f_82293_);
                Vec3 contact = new Vec3(contactX, contactY, contactZ);
                // Contact radius tapers linearly from the smaller of 0.18 × scale and 8% of the
                // probe radius at the start to the full probe radius at the far end, so the probe
                // widens along the beam; with probeRadius 2 and scale 1 it runs from 0.16 to 2.
                final double radiusAtContact = Mth.m_14139_(progress, Math.min(0.18D * scale, probeRadius * 0.08D), probeRadius);
                if (beamPoint.m_82557_(contact) > radiusAtContact * radiusAtContact)
                    continue;
                // When the segment actually enters the box, that entry point replaces the clamped
                // point so distance and normal come from the true intersection.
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
         * Picks the box face nearest to the contact point as the normal; ties keep the earlier
         * face in the order -X, +X, -Y, +Y, -Z, +Z.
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
            if (distance < best)
                normal = new Vec3(0.0D, 0.0D, 1.0D);
            // Keeps the nearest face normal when the contact lies on a face (within 0.001) or the
            // normal does not point almost straight along the fallback; otherwise the normalized
            // fallback is returned.
            return best <= 0.001D || normal.m_82526_(fallback) >= -0.999D ? normal : fallback.m_82541_();
        }

        private void sampleWorldCollision(ClientLevel level, Entity context, Vec3 start, Vec3 end, Vec3 projectionOrigin, boolean centerSample) {
            final BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, context));
            if (hit.m_6662_() != HitResult.Type.BLOCK)
                return;
            final Vec3 delta = hit.m_82450_().m_82546_(projectionOrigin);
            // Distance is measured along the forward axis from the projection origin, not along
            // the ray, so side samples compare on the same axis as the centre sample.
            final double axialDistance = delta.f_82479_ * forwardX + delta.f_82480_ * forwardY + delta.f_82481_ * forwardZ;
            if (axialDistance < 0.0D)
                return;
            // Only the centre sample sets the main collision distance; every sample may set the
            // surface hit, and a block hit clears the entity flag set by an earlier entity hit.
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
         * Bounds restart as a cube of boundsRadius × scale around the origin before particles are
         * folded in, so they never shrink below that cube.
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
         * Grows the bounds to cover both the current and previous positions plus the particle
         * extent, so a particle that moved during the tick stays inside for culling.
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
         * The per-tick particle budget and vertex budget are shared by all effects; once either is
         * reached, every remaining requested particle of that emitter is counted as dropped.
         */
        void emit(ClientLevel level, int budget, int vertexBudget) {
            if (firstPersonHandHidden || hiddenInFirstPerson)
                return;
            float lod = lodFactor(this, Minecraft.m_91087_().f_91066_.m_231929_().m_231551_());
            if (lod <= 0.0F)
                return;
            for (int emitterIndex = 0; emitterIndex < definition.emitters.size(); emitterIndex++) {
                NydoVfxDefinition.Emitter emitter = definition.emitters.get(emitterIndex);
                int local = ageTicks - emitter.startTick;
                if (local < 0)
                    continue;
                int requested = 0;
                // The burst fires only on the emitter's first local tick; the LOD scale is applied
                // before the stochastic rounding.
                if (local == 0)
                    requested += stochasticCount(emitter.burst * lod, random);
                if (emitter.durationTicks > 0 && local < emitter.durationTicks) {
                    // Fractional rates carry over between ticks: at 0.4 per tick with lod 1, ticks
                    // emit 0, 0, 1, 0, 1 as the accumulator passes whole numbers.
                    accumulators[emitterIndex] += emitter.ratePerTick * lod;
                    requested += (int) accumulators[emitterIndex];
                    accumulators[emitterIndex] -= (int) accumulators[emitterIndex];
                }
                // Caps spawns so live particles per emitter stay at or below maxParticles; this
                // goes negative if already over, and then the loop does not run.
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

    private boolean spawn(ClientLevel level, EffectInstance effect, NydoVfxDefinition.Emitter emitter, int emitterIndex) {
        int index = particles.allocate();
        if (index < 0) return false;
        RandomSource r = effect.random;
        Basis basis = basisScratch;
        // The basis is written into one shared scratch object, so spawn must not re-enter while a
        // basis is in use.
        calculateBasis(effect.forwardX, effect.forwardY, effect.forwardZ, basis);
        double lx = 0.0D;
        double ly = 0.0D;
        double lz = 0.0D;
        switch (emitter.shape) {
            case SPHERE -> {
                double z = r.m_188500_() * 2.0D - 1.0D;
                double theta = r.m_188500_() * ((float) Math.PI * 2.0F);
                double ring = Math.sqrt(Math.max(0.0D, 1.0D - z * z));
                // The cube root of a uniform value gives an even density through the sphere
                // volume; the radius is then lerped between inner and outer radius.
                double radius = Mth.m_14139_(Math.cbrt(r.m_188500_()), emitter.innerRadius, emitter.radius);
                lx = Math.cos(theta) * ring * radius;
                ly = z * radius;
                lz = Math.sin(theta) * ring * radius;
            }
            case RING -> {
                double theta = r.m_188500_() * ((float) Math.PI * 2.0F);
                // The square root gives an even density across the ring area rather than
                // clustering at the centre.
                double radius = Mth.m_14139_(Math.sqrt(r.m_188500_()), emitter.innerRadius, emitter.radius);
                lx = Math.cos(theta) * radius;
                ly = Math.sin(theta) * radius;
            }
            case CONE -> {
                double distance = r.m_188500_() * emitter.length;
                // Radius grows with the distance along the cone, so the opening half-angle is
                // coneDegrees; 0.017453292 converts degrees to radians.
                double radius = Math.tan(emitter.coneDegrees * 0.017453292F) * distance;
                double theta = r.m_188500_() * ((float) Math.PI * 2.0F);
                double edgeRadius = Math.sqrt(r.m_188500_()) * radius;
                lx = Math.cos(theta) * edgeRadius;
                ly = Math.sin(theta) * edgeRadius;
                lz = distance;
            }
            case BOX -> {
                lx = (r.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                ly = (r.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                lz = (r.m_188500_() * 2.0D - 1.0D) * emitter.length;
            }
            case BOX_PERIMETER -> {
                // One coin picks the vertical or horizontal pair of sides and a second picks the
                // sign, so points lie on the rectangle edge and are spread along its length.
                if (r.m_188499_()) {
                    lx = r.m_188499_() ? emitter.radius : -emitter.radius;
                    ly = (r.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                } else {
                    lx = (r.m_188500_() * 2.0D - 1.0D) * emitter.radius;
                    ly = r.m_188499_() ? emitter.radius : -emitter.radius;
                }
                lz = r.m_188500_() * emitter.length;
            }
            case LINE -> {
                lz = r.m_188500_() * emitter.length;
            }
        }
        // Shape scale applies before the offset, so offsets are not stretched by shapeScale.
        lx *= emitter.shapeScale.f_82479_;
        ly *= emitter.shapeScale.f_82480_;
        lz *= emitter.shapeScale.f_82481_;
        lx += emitter.offset.f_82479_;
        ly += emitter.offset.f_82480_;
        lz += emitter.offset.f_82481_;

        // Maps local coordinates into world space using right, up and forward, then multiplies by
        // effect scale.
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
            // Only the part beyond the wall limit is removed, so a particle 0.3 past the limit
            // moves back exactly 0.3 along forward.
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
                // Falls back to forward when there is no target or the particle already sits on
                // it, which avoids dividing by zero.
                if (!effect.hasTarget || length < 1.0E-8D) {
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
                // A particle at the shape centre has no radial direction, so a random direction in
                // the right/up plane is used.
                if (length < 1.0E-8D) {
                    double theta = r.m_188500_() * ((float) Math.PI * 2.0F);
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
                dy = r.m_188500_() * 2.0D - 1.0D;
                double theta = r.m_188500_() * ((float) Math.PI * 2.0F);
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

        double speed = Mth.m_14179_(r.m_188501_(), emitter.speedMin, emitter.speedMax) * effect.scale;
        boolean directionalGeometry = emitter.geometry == NydoVfxDefinition.Geometry.FLAME
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_WISP
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_VOLUME
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                || emitter.geometry == NydoVfxDefinition.Geometry.IMPACT_DOME
                || emitter.geometry == NydoVfxDefinition.Geometry.CUBE;
        // Only these volumetric or directional geometries face their velocity direction; all
        // others face the effect's forward axis.
        float normalX = directionalGeometry ? (float) dx : effect.forwardX;
        float normalY = directionalGeometry ? (float) dy : effect.forwardY;
        float normalZ = directionalGeometry ? (float) dz : effect.forwardZ;
        float sizeJitter = 1.0F + (r.m_188501_() * 2.0F - 1.0F) * emitter.sizeVariation;
        float colorJitter = 1.0F + (r.m_188501_() * 2.0F - 1.0F) * emitter.colorVariation;
        particles.initialize(index, effect, emitter, emitterIndex, x, y, z, dx * speed,
                dy * speed, dz * speed, Mth.m_14179_(r.m_188501_(), emitter.lifetimeMin, emitter.lifetimeMax),
                Mth.m_14179_(r.m_188501_(), emitter.rotationMin, emitter.rotationMax) * 0.017453292F,
                Mth.m_14179_(r.m_188501_(), emitter.spinMin, emitter.spinMax) * 0.017453292F, normalX, normalY, normalZ,
                sizeJitter, colorJitter, r.m_188501_() * ((float) Math.PI * 2.0F),
                emitter.material.fullbright ? 15728880
                        : LevelRenderer.m_109541_(level, BlockPos.m_274561_(x, y, z)));
        effect.liveParticles++;
        effect.activeByEmitter[emitterIndex]++;
        return true;
    }

    private static float lodFactor(EffectInstance effect, ParticleStatus status) {
        NydoVfxDefinition definition = effect.definition;
        double distance = Math.sqrt(effect.distanceSqr);
        if (distance > definition.maxDistance) return 0.0F;
        float statusFactor = status == ParticleStatus.ALL ? 1.0F
                : status == ParticleStatus.DECREASED ? 0.68F : 0.34F;
        // Full detail up to 25% of maxDistance, then a linear falloff down to 0.15 at the edge; at
        // 60% of maxDistance the factor is 0.65.
        float distanceFactor = (float) Mth.m_14008_(1.25D - distance / definition.maxDistance, 0.15D, 1.0D);
        // Higher priority raises the minimum distance factor, so important effects keep more
        // particles far away.
        float floor = definition.priority >= 3 ? 0.75F : definition.priority == 2 ? 0.45F : 0.15F;
        float visibilityFactor = visibilityLodFactor(effect.visible, definition.priority);
        return statusFactor * Math.max(floor, distanceFactor) * visibilityFactor;
    }

    /**
     * Visible effects and those with priority 3 or higher are never reduced; hidden ones are
     * scaled by priority down to 0.15.
     */
    static float visibilityLodFactor(boolean visible, int priority) {
        if (visible || priority >= 3) return 1.0F;
        return priority == 2 ? 0.55F : priority == 1 ? 0.3F : 0.15F;
    }

}
