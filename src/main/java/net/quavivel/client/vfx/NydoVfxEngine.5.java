package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.vfx.NydoVfxTriggerMessage;

public final class NydoVfxEngine {
    /**
     * Particle capacity is fixed at 16384 slots.
     */
    private final ParticleStore particles = new ParticleStore(16384);
    private final Basis basisScratch = new Basis();
    private final VolumePoint volumePoint0 = new VolumePoint();
    private final VolumePoint volumePoint1 = new VolumePoint();
    private final VolumePoint volumePoint2 = new VolumePoint();
    private final VolumePoint volumePoint3 = new VolumePoint();
    private int renderedVertices;

    private static final Vec3 DEFAULT_FLOW_START = new Vec3(0.0, -0.725, 0.1);
    private static final Vec3 DEFAULT_FLOW_END = new Vec3(0.0, -0.85, 0.9);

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

        private final class EffectInstance {
                final NydoVfxDefinition definition;
        final RandomSource random;
        final int sourceId;
        final int targetId;
        final float baseScale;
        final int colorOverride;
        float scale;
        float forwardX;
        float forwardY;
        float forwardZ;
        final float[] accumulators;
        final int[] activeByEmitter;
        double originX;
        double originY;
        double originZ;
        double previousOriginX;
        double previousOriginY;
        double previousOriginZ;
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
        double handAnchorX;
        double handAnchorY;
        double handAnchorZ;
        float handBladeX;
        float handBladeY;
        float handBladeZ;
        boolean handPoseValid;
        boolean firstPersonHandHidden;
        double renderHandAnchorX;
        double renderHandAnchorY;
        double renderHandAnchorZ;
        float renderHandBladeX;
        float renderHandBladeY;
        float renderHandBladeZ;
        boolean renderHandOverride;
        boolean handPoseCapturedThisFrame;
        boolean hasCapturedHand;
        float previousForwardX;
        float previousForwardY;
        float previousForwardZ;
        float aimRotationAxisX;
        float aimRotationAxisY;
        float aimRotationAxisZ;
        double aimRotationCos = 1.0;
        double aimRotationSin;
        boolean aimRotationActive;
        double collisionDistance = Double.POSITIVE_INFINITY;
        float collisionNormalX;
        float collisionNormalY = 1.0F;
        float collisionNormalZ;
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
        int surfaceMissTicks;

        /**
         * A zero direction falls back to +Z. The previous origin starts equal to the origin, so
         * the first interpolated frame does not jump.
         */
        EffectInstance(NydoVfxDefinition definition, NydoVfxTriggerMessage message, ClientLevel level, double distanceSqr) {
            this.definition = definition;
            random = RandomSource.m_216335_(message.seed());
            sourceId = message.sourceEntityId();
            targetId = message.targetEntityId();
            baseScale = message.scale();
            scale = message.scale();
            colorOverride = message.colorOverride();
            Vec3 direction = message.direction().m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : message.direction().m_82541_();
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
            // One accumulator and one live count per emitter, indexed in the definition's emitter
            // order.
            accumulators = new float[definition.emitters.size()];
            activeByEmitter = new int[definition.emitters.size()];
            resetBounds();
            finishBounds();
        }

        /**
         * The previous origin and forward vector must be saved before anything updates them. They
         * feed interpolation and the aim rotation below.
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
                hiddenInFirstPerson = source != null
                        && source == minecraft.m_91288_()
                        && minecraft.f_91066_.m_92176_().m_90612_();
            }
            // The dot product is clamped against rounding error. For unit vectors, |cross| is the
            // sine and the dot is the cosine of the turn. Below 1e-6 there is no usable axis, so
            // the rotation is switched off and the last axis values stay as they were.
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
            Vec3 viewer = NydoVfxEngine.viewerPosition();
            if (viewer != null) {
                distanceSqr = viewer.m_82531_(originX, originY, originZ);
            }
        }

                /**
                 * Age advances even after emission stops, so the age keeps moving toward the end
                 * of the effect.
                 */
                void emitAndAdvance(ClientLevel level, int budget, int vertexBudget) {
                        if (!stopEmitting && ageTicks < definition.durationTicks) {
                                emit(level, budget, vertexBudget);
                        }
                        ageTicks++;
                }

        /**
         * Only MAIN_HAND anchors use this. The first-person flag is refreshed before the
         * captured-hand return, so it tracks the camera every tick.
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
            // The pose stays invalid when the source is not a living entity or the flow span is
            // degenerate.
            handPoseValid = false;
            if (!(source instanceof LivingEntity living)) {
                return;
            }
            ItemStack held = living.m_21205_();
            Vec3 armAngles = NydoVfxEngine.rightArmAngles(living);
            Vec3 start = NydoVfxEngine.transformWeaponPoint(
                    NydoVfxEngine.readStackVector(held, "CustomChakraFlowStartVec", NydoVfxEngine.DEFAULT_FLOW_START),
                    armAngles,
                    living);
            Vec3 end = NydoVfxEngine.transformWeaponPoint(
                    NydoVfxEngine.readStackVector(held, "CustomChakraFlowEndVec", NydoVfxEngine.DEFAULT_FLOW_END),
                    armAngles,
                    living);
            Vec3 span = end.m_82546_(start);
            double spanLength = span.m_82553_();
            if (spanLength < 1.0E-8) {
                return;
            }
            applyPose(start, span, spanLength);
        }
        }

    /**
     * Builds a tube of 6 length segments by emitter.ringSegments sides, one quad (4 vertices) per
     * cell. With 8 ring segments that is 48 quads, or 192 vertices added to renderedVertices. It
     * writes into the shared basisScratch and volumePoint fields, so it must not run on two
     * threads or nest inside another caller of those scratch objects.
     */
    private void renderSurfaceFlowLobe(BufferBuilder builder, double contactX, double contactY, double contactZ,
            double dx, double dy, double dz, double nx, double ny, double nz, double length, double width,
            float rotation, double phase, NydoVfxDefinition.Emitter emitter, Uv uv, int color, int light) {
        // A zero-length flow direction has no basis to build, so nothing is drawn and the vertex
        // count stays unchanged.
        double directionLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (directionLength < 1.0E-8) {
            return;
        }
        dx /= directionLength;
        dy /= directionLength;
        dz /= directionLength;
        Basis flowBasis = basisScratch;
        NydoVfxEngine.calculateBasis((float) dx, (float) dy, (float) dz, flowBasis);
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
                NydoVfxEngine.surfaceFlowPoint(volumePoint0, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t0, angle0, phase, emitter.collisionLift);
                NydoVfxEngine.surfaceFlowPoint(volumePoint1, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t0, angle1, phase, emitter.collisionLift);
                NydoVfxEngine.surfaceFlowPoint(volumePoint2, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t1, angle1, phase, emitter.collisionLift);
                NydoVfxEngine.surfaceFlowPoint(volumePoint3, contactX, contactY, contactZ, dx, dy, dz, nx, ny, nz, flowBasis,
                        length, width, t1, angle0, phase, emitter.collisionLift);
                // The brightness varies between 0.56 and 1.0 around the ring, sampled at the
                // middle of each side. The phase shifts it so the banding drifts as the phase
                // changes.
                float shade = 0.78f + 0.22f * (float) Math.sin((double) (side + 0.5)
                        * 6.2831854820251465 / radialSegments + phase);
                int shaded = NydoVfxEngine.shadeColor(color, shade);
                NydoVfxEngine.vertex(builder, volumePoint0.x, volumePoint0.y, volumePoint0.z, uv.u0, v0, shaded, light);
                NydoVfxEngine.vertex(builder, volumePoint1.x, volumePoint1.y, volumePoint1.z, uv.u1, v0, shaded, light);
                NydoVfxEngine.vertex(builder, volumePoint2.x, volumePoint2.y, volumePoint2.z, uv.u1, v1, shaded, light);
                NydoVfxEngine.vertex(builder, volumePoint3.x, volumePoint3.y, volumePoint3.z, uv.u0, v1, shaded, light);
                renderedVertices += 4;
            }
        }
    }

    /**
     * Places one ring point of the surface flow. progress runs from 0 at the contact point to 1 at
     * the tip, and angle is measured around the flow axis.
     */
    private static void surfaceFlowPoint(VolumePoint result, double contactX, double contactY, double contactZ,
            double dx, double dy, double dz, double nx, double ny, double nz, Basis basis, double length, double width,
            double progress, double angle, double phase, double lift) {
        // sin(progress*PI) is zero at both ends. The 0.68 power widens the middle.
        double envelope = Math.pow(Math.max(0.0, Math.sin(progress * Math.PI)), 0.68);
        // The 0.055 term keeps the base open. At progress 0 the envelope is 0, so the taper is
        // 0.055, not zero. At progress 1 both terms are 0 and the tip closes.
        double taper = envelope * (0.78 - progress * 0.24) + Math.max(0.0, 1.0 - progress) * 0.055;
        // Two ripples, at 3 and 5 lobes around the ring, vary the radius by at most 0.13 + 0.055 =
        // 0.185 of its value.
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
        // This is the signed distance of the point from the contact plane along the normal. A
        // point below the plane is moved back onto it, so the flow never sinks into the surface.
        // This assumes (nx, ny, nz) has unit length.
        double behindSurface = (result.x - contactX) * nx + (result.y - contactY) * ny
                + (result.z - contactZ) * nz;
        if (behindSurface < 0.0) {
            result.x -= nx * behindSurface;
            result.y -= ny * behindSurface;
            result.z -= nz * behindSurface;
        }
    }

    /**
     * The length is only limited for WORLD collision. anchorDistance is how far the particle sits
     * ahead of the effect origin along the aim direction.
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
     * An infinite collision distance means no hit, so the length is left alone. A negative padding
     * counts as 0. For example, desired 2, anchor 1.5, collision 3 and padding 0.5 give min(2, 3 -
     * 0.5 - 1.5) = 1.0. The result is never negative.
     */
    static double collisionLimitedLength(double desiredLength, double anchorDistance,
            double collisionDistance, double padding) {
        if (!Double.isFinite(collisionDistance)) {
            return desiredLength;
        }
        return Math.min(desiredLength, Math.max(0.0, collisionDistance - Math.max(0.0, padding) - anchorDistance));
    }

    /**
     * Moves the anchor back so that 78% of the geometry ends before the padded hit point. For
     * example, authored 4, geometry 1, collision 3 and padding 0.2 give min(4, 3 - 0.2 - 0.78) =
     * 2.02. The anchor is never moved forward past the authored distance and never goes below 0.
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
     * Radius profile along the cloud. It starts at 0.025 when t = 0, rises on a smoothstep to 1.0
     * at t = 0.8, then closes as a quarter circle to 0 at t = 1. Input outside 0..1 is clamped.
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
     * Smoothstep from 0 to 1 over the first 5.5 ticks. It holds at 1 after that.
     */
    static double fireCloudDeployment(double ageTicks) {
        double input = Mth.m_14008_(ageTicks / 5.5, 0.0, 1.0);
        return input * input * (3.0 - 2.0 * input);
    }

    /**
     * Returns 1 until release starts. During release it smoothsteps down to 0 over the last 10
     * ticks of the lifetime.
     */
    static double fireCloudRelease(double ageTicks, double lifetime, boolean releasing) {
        if (!releasing) {
            return 1.0;
        }
        double input = Mth.m_14008_((lifetime - ageTicks) / 10.0, 0.0, 1.0);
        return input * input * (3.0 - 2.0 * input);
    }

    /**
     * color is packed ARGB, but the builder takes the channels in r, g, b, a order. The shifts
     * unpack them in that order.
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
     * Frame index comes from normalized age. The min() keeps age 1.0 on the last frame and stops
     * it running one past the end.
     */
    private static void atlasUv(NydoVfxDefinition.Emitter emitter, float normalizedAge, Uv result) {
        int frame = Math.min(emitter.frameCount - 1, (int) (normalizedAge * emitter.frameCount));
        int column = frame % emitter.atlasColumns;
        int row = frame / emitter.atlasColumns;
        // Each cell edge is pulled inward by 0.35/256 of a cell, so sampling stays inside the
        // frame. With 4 columns that is about 0.00034 in U.
        float insetU = 0.35f / emitter.atlasColumns / 256.0f;
        float insetV = 0.35f / emitter.atlasRows / 256.0f;
        result.u0 = (float) column / emitter.atlasColumns + insetU;
        result.u1 = (float) (column + 1) / emitter.atlasColumns - insetU;
        result.v0 = (float) row / emitter.atlasRows + insetV;
        result.v1 = (float) (row + 1) / emitter.atlasRows - insetV;
    }

    /**
     * Lerps each channel separately and clamps it to 0..255. Alpha is also scaled by
     * alphaMultiplier. An override of 0 means no tint. Otherwise each RGB channel is multiplied by
     * the override's channel over 255: a red of 200 with an override red of 128 gives 100. The
     * override's alpha is ignored.
     */
    private static int interpolateColor(int from, int to, float time, int override, float alphaMultiplier) {
        int a = Mth.m_14045_((int) (Mth.m_14179_(time, from >>> 24, to >>> 24) * alphaMultiplier), 0, 255);
        int r = Mth.m_14045_((int) Mth.m_14179_(time, from >> 16 & 255, to >> 16 & 255), 0, 255);
        int g = Mth.m_14045_((int) Mth.m_14179_(time, from >> 8 & 255, to >> 8 & 255), 0, 255);
        int b = Mth.m_14045_((int) Mth.m_14179_(time, from & 255, to & 255), 0, 255);
        if (override != 0) {
            r = r * (override >> 16 & 255) / 255;
            g = g * (override >> 8 & 255) / 255;
            b = b * (override & 255) / 255;
        }
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Scales RGB by factor and clamps each channel. Alpha is kept as it is.
     */
    private static int shadeColor(int color, float factor) {
        int alpha = color >>> 24;
        int red = Mth.m_14045_((int) ((color >> 16 & 255) * factor), 0, 255);
        int green = Mth.m_14045_((int) ((color >> 8 & 255) * factor), 0, 255);
        int blue = Mth.m_14045_((int) ((color & 255) * factor), 0, 255);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int scaleAlpha(int color, float factor) {
        int alpha = Mth.m_14045_((int) ((color >>> 24) * factor), 0, 255);
        return alpha << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Builds a right and up pair perpendicular to the given normal. A zero normal falls back to
     * +Z.
     */
    private static void calculateBasis(float nx, float ny, float nz, Basis result) {
        double normalLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (normalLength < 1.0E-8) {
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
        // The helper vector is chosen so it is never close to parallel to the normal. Otherwise
        // the right vector would shrink toward zero length. For n = (0,0,1) this gives right
        // (-1,0,0) and up (0,-1,0).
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

}
