package net.quavivel.client.vfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class NydoVfxEngine {
    /**
     * Default blade path, used when the held stack carries no custom flow vectors.
     */
    private static final Vec3 DEFAULT_FLOW_START = new Vec3(0.0, -0.725, 0.10);
    private static final Vec3 DEFAULT_FLOW_END = new Vec3(0.0, -0.850, 0.90);

    private final Basis basisScratch = new Basis();

    private final class EffectInstance {
        final NydoVfxDefinition definition;
        final int targetId;
        final float baseScale;
        float scale;

        float forwardX;
        float forwardY;
        float forwardZ;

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
        boolean sourceAnchorInitialized;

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

        /** Smoothed first-hit distance from the source anchor, in world units. */
        double collisionDistance = Double.POSITIVE_INFINITY;

        /** Normal of the first-hit face. */
        float collisionNormalX;
        float collisionNormalY = 1.0F;
        float collisionNormalZ;

        /** Smoothed surface contact struck by the effect, on a block or an entity. */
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

        private void applyPose(Vec3 start, Vec3 span, double spanLength) {
            handAnchorX = start.f_82479_;
            handAnchorY = start.f_82480_;
            handAnchorZ = start.f_82481_;
            handBladeX = (float) (span.f_82479_ / spanLength);
            handBladeY = (float) (span.f_82480_ / spanLength);
            handBladeZ = (float) (span.f_82481_ / spanLength);
            // Scale grows with blade length against a 0.8 reference. Example: a span of 1.2 gives
            // 1.5 times the base scale.
            scale = baseScale * (float) (spanLength / 0.8D);
            handPoseValid = true;
        }

        void applyCapturedHandPose(Vec3 armAngles, LivingEntity living, float partialTick) {
            // Only main-hand-anchored effects track the weapon, and not while the first-person
            // hand is hidden.
            if (definition.sourceAnchor != NydoVfxDefinition.SourceAnchor.MAIN_HAND || firstPersonHandHidden)
                return;
            ItemStack held = living.m_21205_();
            Vec3 start = transformWeaponPoint(readStackVector(held, "CustomChakraFlowStartVec", DEFAULT_FLOW_START), armAngles, living, partialTick);
            Vec3 end = transformWeaponPoint(readStackVector(held, "CustomChakraFlowEndVec", DEFAULT_FLOW_END), armAngles, living, partialTick);
            Vec3 span = end.m_82546_(start);
            double spanLength = span.m_82553_();
            // A zero-length blade cannot be normalised, so the previous pose is kept and nothing
            // is marked as captured this frame.
            if (spanLength < 1.0E-8)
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

        private void initializeSourceAnchor(Entity source) {
            // With preserveTriggerOffset, the gap between the trigger point and the anchor is
            // kept; otherwise the origin and previous origin both snap to the anchor, so the first
            // frame interpolates no motion.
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

        private void updateTarget(ClientLevel level) {
            Entity target = targetId < 0 ? null : level.m_6815_(targetId);
            // A negative id means no target; removed entities also count as no target, and the
            // last target position is then left unchanged.
            hasTarget = target != null && !target.m_213877_();
            if (hasTarget) {
                targetX = target.m_20185_();
                // Target point is the vertical middle of the entity's box.
                targetY = target.m_20186_() + target.m_20206_() * 0.5D;
                targetZ = target.m_20189_();
            }
        }

        private double sourceAnchorX(Entity source) {
            // A valid hand pose overrides the entity position; without one, MAIN_HAND falls back
            // to the body centre.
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

        private void updateSourceProperties(Entity source) {
            if (definition.followSourceDirection) {
                Vec3 direction;
                if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.BLADE && handPoseValid) {
                    direction = new Vec3(handBladeX, handBladeY, handBladeZ);
                } else if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.BLADE
                        && source instanceof LivingEntity living) {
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
                // Near-zero directions, such as a motionless source under the motion mode, leave
                // the previous forward vector in place.
                if (direction.m_82556_() > 1.0E-8D) {
                    direction = direction.m_82541_();
                    forwardX = (float) direction.f_82479_;
                    forwardY = (float) direction.f_82480_;
                    forwardZ = (float) direction.f_82481_;
                }
            }

            // FIXED keeps the scale from construction or the hand pose; the FIXED case in the
            // switch is only there to keep it exhaustive.
            if (definition.sourceScaleMode != NydoVfxDefinition.SourceScaleMode.FIXED) {
                float sourceMeasure = switch (definition.sourceScaleMode) {
                    case FIXED -> definition.sourceScaleBase;
                    case ENTITY_WIDTH -> source.m_20205_();
                    case ENTITY_BOUNDS -> Math.max(source.m_20205_(), source.m_20206_());
                };
                float relativeScale = sourceMeasure / definition.sourceScaleBase;
                // The relative size raised to the authored power is clamped to
                // 0.25..sourceScaleLimit. Example: width 2, base 1, power 0.5 gives about 1.41.
                scale = baseScale * Mth.m_14036_((float) Math.pow(relativeScale, definition.sourceScalePower),
                        0.25F, definition.sourceScaleLimit);
            }
        }

        private void updateWorldCollision(ClientLevel level, Entity source) {
            double authoredReach = 0.0D;
            double authoredProbeRadius = 0.0D;
            for (NydoVfxDefinition.Emitter emitter : definition.emitters) {
                if (emitter.collisionMode != NydoVfxDefinition.CollisionMode.WORLD)
                    continue;
                double reach = switch (emitter.geometry) {
                    case BILLBOARD -> Math.max(emitter.length, emitter.radius) + 0.75D;
                    case STREAK, TAPERED_STREAK -> emitter.length + emitter.streakLength + 0.5D;
                    default -> emitter.streakLength;
                };
                // Only a forward (positive z) emitter offset extends the reach; a backward offset
                // adds nothing.
                authoredReach = Math.max(authoredReach, Math.max(0.0D, emitter.offset.f_82481_) + reach);
                authoredProbeRadius = Math.max(authoredProbeRadius, emitter.collisionProbeRadius);
            }
            // With no WORLD-colliding emitter, contact fades by 0.16 a tick rather than cutting
            // out, and the surface is cleared only once strength reaches zero.
            if (authoredReach <= 1.0E-8D) {
                collisionDistance = Double.POSITIVE_INFINITY;
                collisionStrength = Math.max(0.0F, collisionStrength - 0.16F);
                if (collisionStrength <= 0.0F) {
                    surfaceCollisionDistance = Double.POSITIVE_INFINITY;
                    surfaceCollisionEntity = false;
                }
                return;
            }

            // Falls back to the local player as the collision context when no source entity is
            // given; with neither, collision state is left as it was.
            Entity context = source != null ? source : Minecraft.m_91087_().f_91074_;
            if (context == null)
                return;
            double reach = authoredReach * scale;
            double probeRadius = authoredProbeRadius * scale;
            Vec3 start = new Vec3(originX, originY, originZ);
            Vec3 end = start.m_82520_(forwardX * reach, forwardY * reach, forwardZ * reach);
            // Sampled values start at the full reach and at the current normals, so when nothing
            // is hit the distance reads as the reach and the normals stay unchanged.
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
            // The centre ray runs first; the envelope rays and the entity pass may only shorten
            // the sampled distances it leaves behind.
            sampleWorldCollision(level, context, start, end, start, true);
            if (probeRadius > 1.0E-8D) {
                calculateBasis(forwardX, forwardY, forwardZ, basisScratch);
                // The envelope starts narrow at the origin and widens to the full probe radius at
                // the far end. Example: scale 1, probe 2.0 gives a start of min(0.18, 0.16) =
                // 0.16.
                double throatRadius = Math.min(0.18D * scale, probeRadius * 0.08D);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        basisScratch.rx, basisScratch.ry, basisScratch.rz);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        -basisScratch.rx, -basisScratch.ry, -basisScratch.rz);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        basisScratch.ux, basisScratch.uy, basisScratch.uz);
                sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                        -basisScratch.ux, -basisScratch.uy, -basisScratch.uz);
                // sqrt(0.5) keeps each diagonal (right plus up) at unit length, so the eight probe
                // rays sit evenly around a circle.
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
            sampleEntitySurfaceCollision(level, source, context, start, end, reach, probeRadius,
                    sampledCollisionDistance);
            double axialDelta = sampledCollisionDistance - collisionDistance;
            // First sample or a shorter hit snaps the smoothed distance at once; a longer one
            // eases out by 32% of the gap per tick, and gaps within 0.025 are ignored. Example:
            // stored 1.0, sampled 2.0, new 1.32.
            if (!Double.isFinite(collisionDistance) || axialDelta < -0.025D) {
                collisionDistance = sampledCollisionDistance;
            } else if (axialDelta > 0.025D) {
                collisionDistance += axialDelta * 0.32D;
            }
            collisionNormalX = sampledCollisionNormalX;
            collisionNormalY = sampledCollisionNormalY;
            collisionNormalZ = sampledCollisionNormalZ;

            if (sampledSurfaceCollision) {
                double pointDeltaX = sampledCollisionPointX - collisionPointX;
                double pointDeltaY = sampledCollisionPointY - collisionPointY;
                double pointDeltaZ = sampledCollisionPointZ - collisionPointZ;
                // Reset distance follows the probe radius but is clamped to 0.70..2.0. Example:
                // probe radius 5.0 gives 1.2, while 2.0 gives the 0.70 floor.
                double resetDistance = Math.max(0.70D, Math.min(2.0D, probeRadius * 0.24D));
                boolean spatialReset = pointDeltaX * pointDeltaX + pointDeltaY * pointDeltaY
                        + pointDeltaZ * pointDeltaZ > resetDistance * resetDistance;
                // A contact counts as new when none is held, strength has faded to 0.01 or less,
                // the hit switches between block and entity, the sample is more than 0.10 nearer,
                // or the point jumps past the reset distance; new contacts snap instead of
                // blending.
                boolean newContact = !Double.isFinite(surfaceCollisionDistance)
                        || collisionStrength <= 0.01F
                        || surfaceCollisionEntity != sampledSurfaceCollisionEntity
                        || sampledSurfaceCollisionDistance + 0.10D < surfaceCollisionDistance
                        || spatialReset;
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
                    double normalBlend = 0.34D;
                    double smoothedNormalX = Mth.m_14139_(normalBlend, surfaceCollisionNormalX,
                            sampledSurfaceCollisionNormalX);
                    double smoothedNormalY = Mth.m_14139_(normalBlend, surfaceCollisionNormalY,
                            sampledSurfaceCollisionNormalY);
                    double smoothedNormalZ = Mth.m_14139_(normalBlend, surfaceCollisionNormalZ,
                            sampledSurfaceCollisionNormalZ);
                    double normalLength = Math.sqrt(smoothedNormalX * smoothedNormalX
                            + smoothedNormalY * smoothedNormalY + smoothedNormalZ * smoothedNormalZ);
                    // Blending two nearly opposite normals can shrink the result toward zero, so
                    // below length 0.2 the sampled normal is taken as is rather than normalising a
                    // degenerate vector.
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
                    if (incomingLength > 1.0E-8D) {
                        surfaceIncomingX = (float) (incomingX / incomingLength);
                        surfaceIncomingY = (float) (incomingY / incomingLength);
                        surfaceIncomingZ = (float) (incomingZ / incomingLength);
                    }
                }
                surfaceMissTicks = 0;
                // Each hit tick restores 0.28 strength, capped at 1, so about four consecutive
                // hits bring it from zero to full.
                collisionStrength = Math.min(1.0F, collisionStrength + 0.28F);
            } else {
                // Contact strength holds for two missed ticks before fading by 0.15 a tick, so
                // brief gaps in sampling do not flicker the effect.
                surfaceMissTicks++;
                if (surfaceMissTicks > 2) {
                    collisionStrength = Math.max(0.0F, collisionStrength - 0.15F);
                }
                if (collisionStrength <= 0.0F) {
                    surfaceCollisionDistance = Double.POSITIVE_INFINITY;
                }
            }
        }

        /**
         * Offsets the ray sideways along the given unit direction, by startRadius at the origin
         * and by endRadius at the far end.
         */
        private void sampleEnvelope(ClientLevel level, Entity context, Vec3 origin, Vec3 end,
                                    Vec3 projectionOrigin, double startRadius, double endRadius,
                                    double nx, double ny, double nz) {
            Vec3 sampleStart = origin.m_82520_(nx * startRadius, ny * startRadius, nz * startRadius);
            Vec3 sampleEnd = end.m_82520_(nx * endRadius, ny * endRadius, nz * endRadius);
            sampleWorldCollision(level, context, sampleStart, sampleEnd, projectionOrigin, false);
        }

    }

}
