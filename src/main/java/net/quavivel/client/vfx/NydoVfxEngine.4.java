package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.util.Mth;

public final class NydoVfxEngine {
    private final ParticleStore particles = new ParticleStore(16384);
    private final Basis basisScratch = new Basis();
    private final VolumePoint volumePoint0 = new VolumePoint();
    private final VolumePoint volumePoint1 = new VolumePoint();
    private final VolumePoint volumePoint2 = new VolumePoint();
    private final VolumePoint volumePoint3 = new VolumePoint();

    private int renderedVertices;

    private void constrainFireCloudToSurface(VolumePoint point, int particle,
                                             double originX, double originY, double originZ,
                                             double axialDistance, double radius) {
        EffectInstance e = this.particles.owner[particle];
        // Skipped for weak collisions, for no recorded surface hit (non-finite distance), and when
        // the hit surface is an entity.
        if (e.collisionStrength <= 0.01F
                || !Double.isFinite(e.surfaceCollisionDistance)
                || e.surfaceCollisionEntity) {
            return;
        }
        // Near the surface contact, points behind the contact plane are pushed back out,
        // with the push softly limited relative to the cloud radius.
        double band = Math.max(0.12, radius * 1.15);
        // 0 while the slice is more than one band before the recorded surface distance, rising to
        // 1 at the surface distance and staying 1 beyond it. Example: band 0.5, surface at 4.0,
        // axial 3.75 gives 0.5.
        double destinationBlend = Mth.m_14008_(
                (axialDistance - (e.surfaceCollisionDistance - band)) / band,
                0.0,
                1.0);
        // Smoothstep of the ramp, scaled by collision strength, so the push fades in without a
        // visible crease at the band edge.
        double blend = destinationBlend * destinationBlend * (3.0 - 2.0 * destinationBlend) * e.collisionStrength;
        if (blend <= 1.0e-8) {
            return;
        }

        // Contact point moved from particle-relative to render space: the particle's stored
        // position maps to the origin passed in, so the same offset is applied to the collision
        // point.
        double worldX = originX + e.collisionPointX - this.particles.x[particle];
        double worldY = originY + e.collisionPointY - this.particles.y[particle];
        double worldZ = originZ + e.collisionPointZ - this.particles.z[particle];
        double signedDistance = (point.x - worldX) * e.surfaceCollisionNormalX
                + (point.y - worldY) * e.surfaceCollisionNormalY
                + (point.z - worldZ) * e.surfaceCollisionNormalZ;
        // Written as a negated comparison so a NaN distance also returns without moving the point.
        if (!(signedDistance < 0.0)) {
            return;
        }

        double requestedCorrection = -signedDistance * blend;
        double maximumCorrection = Math.max(0.10, radius * 1.18);
        // Soft limit: the applied push approaches maximumCorrection asymptotically instead of
        // clipping. Example with maximumCorrection 0.2: a requested 0.2 gives 0.2 * (1 - e^-1),
        // about 0.126; a requested 1.0 gives about 0.199.
        double correction = maximumCorrection * (1.0 - Math.exp(-requestedCorrection / maximumCorrection));
        point.x += e.surfaceCollisionNormalX * correction;
        point.y += e.surfaceCollisionNormalY * correction;
        point.z += e.surfaceCollisionNormalZ * correction;
    }

    private static float throatIgnite(double progress) {
        // Reaches full opacity at 12% of the cloud length; the throat near the origin fades in
        // with a smoothstep. Example: progress 0.06 gives 0.5.
        double ignite = Mth.m_14008_(progress / 0.12, 0.0, 1.0);
        return (float) (ignite * ignite * (3.0 - 2.0 * ignite));
    }

    private static float fireCloudShade(double progress, double angle, double phase, double tongue) {
        // Brightest in the middle of the cloud (1.02) and 0.84 at both ends.
        float longitudinal = 0.84F + (float) Math.sin(progress * Math.PI) * 0.18F;
        float radial = 0.90F + 0.10F * (float) Math.sin(angle + phase * 0.43);
        // Stronger tongues shade darker: 1.08 with no tongue down to 0.78 at full tongue.
        float tongueShade = 1.08F - (float) tongue * 0.30F;
        return longitudinal * radial * tongueShade;
    }

    private static void fireCloudPoint(VolumePoint destination, double originX, double originY, double originZ,
                                       double forwardX, double forwardY, double forwardZ,
                                       Basis basis, double radius, double length, double frontScale,
                                       double progress, double shapeProgress, double angle, double phase,
                                       double impactDeformation, EffectInstance e) {
        double body = NydoVfxEngine.fireCloudProfile(shapeProgress);
        // Impact flattening only starts past 52% of the length and is complete by 92%.
        double impactRamp = Mth.m_14008_((progress - 0.52) / 0.4, 0.0, 1.0);
        double impactBlend = impactRamp * impactRamp * (3.0 - 2.0 * impactRamp) * impactDeformation;
        // Swells the body near impact; sin(progress * PI) keeps the added bulge zero at both ends.
        body += Math.sin(progress * Math.PI) * impactBlend * 0.38;
        double frontRamp = Mth.m_14008_((shapeProgress - 0.46) / 0.42, 0.0, 1.0);
        double front = frontRamp * frontRamp * (3.0 - 2.0 * frontRamp);
        // Radius grows from 1x to frontScale across the front ramp (shape progress 0.46 to 0.88).
        double terminalExpansion = Mth.m_14139_(front, 1.0, frontScale);

        // Flame tongues grow towards the front of the cloud.
        double tongueA = Math.max(0.0, Math.sin(angle * 3.0 + phase * 0.9 + shapeProgress * 4.2));
        double tongueB = Math.max(0.0, Math.sin(angle * 5.0 - phase * 0.7 + shapeProgress * 7.1 + 1.7));
        double tongueAmp = 0.08 + front * 0.38;
        double tongue = tongueA * tongueA * tongueA * tongueAmp
                + tongueB * tongueB * tongueB * tongueB * tongueAmp * 0.55;
        double ripple = Math.sin(angle * 7.0 + phase * 0.5 + shapeProgress * 9.6) * (0.035 + front * 0.02);
        // Tongue adds only outward radius; the 0.94 base lets troughs between tongues sit slightly
        // inside the profile, and ripple swings about ±0.035 to ±0.055 around that.
        double lobes = 0.94 + tongue + ripple;
        double breathing = 1.0 + Math.sin(phase * 1.33 + shapeProgress * 9.1) * 0.045;
        double localRadius = radius * body * terminalExpansion * lobes * breathing;
        // Normalised tongue intensity for shading, capped at 1. The largest raw tongue is
        // tongueAmp * 1.55 (both cubed and fourth-power sines at 1), so a full peak maps to
        // exactly 1.0.
        destination.tongue = Math.min(1.0, tongue / (tongueAmp * 1.55));

        double frontWeight = shapeProgress * shapeProgress;
        double curlRight = Math.sin(phase * 0.76 + shapeProgress * 4.4) * radius * frontWeight * 0.13;
        double curlUp = Math.cos(phase * 0.61 + shapeProgress * 3.8) * radius * frontWeight * 0.11;
        // Tongues also push the surface forward along the axis, only where the front ramp is
        // active.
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
            double signedDistance = (destination.x - planeX) * e.collisionNormalX
                    + (destination.y - planeY) * e.collisionNormalY
                    + (destination.z - planeZ) * e.collisionNormalZ;
            // Only points that passed the impact plane are pulled back, by impactBlend of their
            // penetration, so at full blend they land on the plane.
            if (signedDistance < 0.0) {
                destination.x -= e.collisionNormalX * signedDistance * impactBlend;
                destination.y -= e.collisionNormalY * signedDistance * impactBlend;
                destination.z -= e.collisionNormalZ * signedDistance * impactBlend;
            }
        }
    }

    private static void fireVolumePoint(VolumePoint destination, double originX, double originY, double originZ,
                                         double forwardX, double forwardY, double forwardZ,
                                         Basis basis, double radius, double length,
                                         double progress, double angle, double phase) {
        // Rounded head up to 0.34 of the path, then a tapering tail.
        double body;
        if (progress <= 0.34) {
            // lift runs from -1 at the origin to 0 at 0.34, so the head is a quarter ellipse from
            // radius 0 up to full radius.
            double lift = (progress - 0.34) / 0.34;
            body = Math.sqrt(Math.max(0.0, 1.0 - lift * lift));
        } else {
            // Tail tapers from 1 at 0.34 to 0 at the end; the 0.68 power keeps it fuller than a
            // straight line.
            body = Math.pow(Math.max(0.0, 1.0 - (progress - 0.34) / 0.66), 0.68);
        }

        double lobes = 1.0 + Math.sin(angle * 3.0 + phase + progress * 2.7) * 0.095
                + Math.sin(angle * 5.0 - phase * 0.73 + progress * 5.1) * 0.045;
        double breathing = 1.0 + Math.sin(phase * 1.47 + progress * 7.4) * 0.045;
        double localRadius = radius * body * lobes * breathing * (1.0 - progress * 0.18);

        double wakeCurl = radius * progress * progress;
        double curlRight = Math.sin(phase * 0.82 + progress * 4.8) * wakeCurl * 0.17;
        double curlUp = Math.cos(phase * 0.67 + progress * 4.1) * wakeCurl * 0.14;
        // The volume starts 0.38 of its length behind the origin, so the origin sits just after
        // the widest part.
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

    private void fireCloud(BufferBuilder builder, int particle, double x, double y, double z,
                            float scale, float rotation,
                            NydoVfxDefinition.Emitter emitter, Uv uv, int color, int combinedLight,
                            float partialTick) {
        EffectInstance e = this.particles.owner[particle];
        double dx = this.particles.normalX[particle];
        double dy = this.particles.normalY[particle];
        double dz = this.particles.normalZ[particle];
        double forwardLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero direction would divide by zero; +Z is used as a fallback forward axis instead.
        if (forwardLength < 1.0e-8) {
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
        // Four more slices along the axis than around it.
        int axialSegments = sides + 4;
        double particleAge = this.particles.age[particle] + partialTick;
        double deployment = NydoVfxEngine.fireCloudDeployment(particleAge);
        double release = NydoVfxEngine.fireCloudRelease(
                particleAge,
                this.particles.life[particle],
                this.particles.owner[particle].stopEmitting);
        double desiredLength = emitter.streakLength * this.particles.scale[particle] * deployment * release;
        double length = this.collisionLimitedLength(particle, desiredLength);
        double impact = 0.0;
        // The cloud counts as impacted only when the collision actually shortened it beyond a
        // small tolerance.
        if (length + 1.0e-4 < desiredLength) {
            impact = switch (emitter.collisionResponse) {
                case IMPACT -> emitter.collisionDeformation;
                case BOUNCE, SURFACE_FLOW, CLIP -> 0.0;
            };
        }

        // Radius grows from 0.36 to 1.0 of scale as release goes from 0 to 1; the square root
        // makes it widen early.
        double radius = scale * (0.36 + Math.sqrt(release) * 0.64);
        double phase = this.particles.noisePhase[particle] + (this.particles.age[particle] + partialTick) * 0.27;
        // Distance of the particle from the effect origin along the effect's forward axis, so each
        // slice's axial distance can be compared with the recorded surface distance.
        double launchDistance = (this.particles.x[particle] - e.originX) * e.forwardX
                + (this.particles.y[particle] - e.originY) * e.forwardY
                + (this.particles.z[particle] - e.originZ) * e.forwardZ;
        // Fraction of the desired length left after collision. Shape progress is scaled by it so a
        // shortened cloud keeps its throat shape and loses its front instead of compressing the
        // whole profile.
        double axialScale = desiredLength > 1.0e-8
                ? Mth.m_14008_(length / desiredLength, 0.0, 1.0)
                : 0.0;

        // A zero length emits nothing; the surface flow below can still be drawn.
        for (int slice = 0; length > 1.0e-8 && slice < axialSegments; ++slice) {
            double u0 = slice / (double) axialSegments;
            double u1 = (slice + 1.0) / axialSegments;
            double shapeU0 = u0 * axialScale;
            double shapeU1 = u1 * axialScale;
            float vRamp0 = Mth.m_14179_((float) u0, uv.v0, uv.v1);
            float vRamp1 = Mth.m_14179_((float) u1, uv.v0, uv.v1);
            float ignite0 = NydoVfxEngine.throatIgnite(u0);
            float ignite1 = NydoVfxEngine.throatIgnite(u1);
            for (int side = 0; side < sides; ++side) {
                // Adjacent quads share angle values computed the same way, so ring edges meet
                // without cracks; side == sides lands on a full turn.
                double angle0 = rotation + (float) side * ((float) Math.PI * 2F) / (float) sides;
                double angle1 = rotation + (float) (side + 1) * ((float) Math.PI * 2F) / (float) sides;

                // Corners are made in quad winding order: (u0,a0), (u0,a1), (u1,a1), (u1,a0). The
                // vertex calls below must keep this order.
                fireCloudPoint(this.volumePoint0, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u0, shapeU0, angle0, phase, impact, e);
                fireCloudPoint(this.volumePoint1, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u0, shapeU0, angle1, phase, impact, e);
                fireCloudPoint(this.volumePoint2, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u1, shapeU1, angle1, phase, impact, e);
                fireCloudPoint(this.volumePoint3, x, y, z, dx, dy, dz, basis, radius, length,
                        emitter.fireCloudFrontScale, u1, shapeU1, angle0, phase, impact, e);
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

                int color0 = NydoVfxEngine.scaleAlpha(NydoVfxEngine.shadeColor(color,
                        NydoVfxEngine.fireCloudShade(u0, angle0, phase, this.volumePoint0.tongue)), ignite0);
                int color1 = NydoVfxEngine.scaleAlpha(NydoVfxEngine.shadeColor(color,
                        NydoVfxEngine.fireCloudShade(u0, angle1, phase, this.volumePoint1.tongue)), ignite0);
                int color2 = NydoVfxEngine.scaleAlpha(NydoVfxEngine.shadeColor(color,
                        NydoVfxEngine.fireCloudShade(u1, angle1, phase, this.volumePoint2.tongue)), ignite1);
                int color3 = NydoVfxEngine.scaleAlpha(NydoVfxEngine.shadeColor(color,
                        NydoVfxEngine.fireCloudShade(u1, angle0, phase, this.volumePoint3.tongue)), ignite1);
                NydoVfxEngine.vertex(builder, this.volumePoint0.x, this.volumePoint0.y, this.volumePoint0.z,
                        uv.u0, vRamp0, color0, combinedLight);
                NydoVfxEngine.vertex(builder, this.volumePoint1.x, this.volumePoint1.y, this.volumePoint1.z,
                        uv.u1, vRamp0, color1, combinedLight);
                NydoVfxEngine.vertex(builder, this.volumePoint2.x, this.volumePoint2.y, this.volumePoint2.z,
                        uv.u1, vRamp1, color2, combinedLight);
                NydoVfxEngine.vertex(builder, this.volumePoint3.x, this.volumePoint3.y, this.volumePoint3.z,
                        uv.u0, vRamp1, color3, combinedLight);
                // Four vertices per quad; the count must match the vertex calls above.
                this.renderedVertices += 4;
            }
        }

        if (emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.BOUNCE
                || emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.SURFACE_FLOW) {
            this.fireSurfaceFlow(builder, particle, x, y, z, radius, rotation, emitter, uv, color, combinedLight, phase);
        }
    }

    private void fireSurfaceFlow(BufferBuilder builder, int particle, double x, double y, double z,
                                 double width, float rotation,
                                 NydoVfxDefinition.Emitter emitter, Uv uv, int color, int combinedLight,
                                 double phase) {
        EffectInstance e = this.particles.owner[particle];
        double strength = e.collisionStrength;
        // A flow is drawn only for a noticeable collision with a recorded surface distance; unlike
        // the cloud constraint, entity hits are included.
        if (strength <= 0.015 || !Double.isFinite(e.surfaceCollisionDistance)) {
            return;
        }
        double
                normalX = e.surfaceCollisionNormalX,
                normalY = e.surfaceCollisionNormalY,
                normalZ = e.surfaceCollisionNormalZ;
        double normalLength = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
        if (normalLength < 1.0e-8) {
            return;
        }
        normalX /= normalLength;
        normalY /= normalLength;
        normalZ /= normalLength;

        double dx = e.surfaceIncomingX, dy = e.surfaceIncomingY, dz = e.surfaceIncomingZ;
        double dLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dLength < 1.0e-8) {
            return;
        }
        dx /= dLength;
        dy /= dLength;
        dz /= dLength;

        // Negative when the incoming direction runs into the surface; impact is 1 for a head-on
        // hit and 0 for a grazing or outgoing one.
        double incidence = dx * normalX + dy * normalY + dz * normalZ;
        double impact = Mth.m_14008_(-incidence, 0.0, 1.0);
        // Incoming direction projected onto the surface plane; this is where the flow slides.
        double hitX = dx - incidence * normalX;
        double hitY = dy - incidence * normalY;
        double hitZ = dz - incidence * normalZ;
        double hitLength = Math.sqrt(hitX * hitX + hitY * hitY + hitZ * hitZ);
        // Near head-on hits leave too short a tangent to normalise reliably, so a fixed in-plane
        // direction is used. For a near-vertical normal, world X is used, since (-nz, 0, nx) would
        // nearly vanish.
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
        // side stays unnormalised (near zero) in the degenerate case instead of dividing by zero.
        if (sideLength > 1.0e-8) {
            sideX /= sideLength;
            sideY /= sideLength;
            sideZ /= sideLength;
        }

        // World up projected onto the surface plane.
        double liftX = -normalX * normalY;
        double liftY = 1.0 - normalY * normalY;
        double liftZ = -normalZ * normalY;
        double liftLength = Math.sqrt(liftX * liftX + liftY * liftY + liftZ * liftZ);
        // On a floor or ceiling the projected up vanishes, so no lift direction is applied.
        if (liftLength > 1.0e-8) {
            liftX /= liftLength;
            liftY /= liftLength;
            liftZ /= liftLength;
        }

        double asymmetry = Math.sin(phase * 0.73) * 0.12;
        double spread = 0.72 + emitter.collisionRestitution * 0.38;
        double liftFactor = emitter.collisionLift * (0.055 + impact * 0.075);
        // Main lobe: along the slide direction, slightly skewed sideways by phase, lifted up the
        // surface and off it.
        double v1x = hitX * spread + sideX * asymmetry + liftX * emitter.collisionLift * 0.16 + normalX * liftFactor;
        double v1y = hitY * spread + sideY * asymmetry + liftY * emitter.collisionLift * 0.16 + normalY * liftFactor;
        double v1z = hitZ * spread + sideZ * asymmetry + liftZ * emitter.collisionLift * 0.16 + normalZ * liftFactor;

        double splitSign = Math.cos(phase * 0.61) < 0.0 ? -1.0 : 1.0;
        // Secondary lobe splashes backwards and to one side, more strongly the more head-on the
        // hit; the side is picked by phase.
        double v2x = -hitX * (0.30 + impact * 0.42) + sideX * splitSign * (0.58 + impact * 0.34)
                + liftX * emitter.collisionLift * 0.19 + normalX * liftFactor * 0.72;
        double v2y = -hitY * (0.30 + impact * 0.42) + sideY * splitSign * (0.58 + impact * 0.34)
                + liftY * emitter.collisionLift * 0.19 + normalY * liftFactor * 0.72;
        double v2z = -hitZ * (0.30 + impact * 0.42) + sideZ * splitSign * (0.58 + impact * 0.34)
                + liftZ * emitter.collisionLift * 0.19 + normalZ * liftFactor * 0.72;

        double contactOriginX = x + e.collisionPointX - this.particles.x[particle];
        double contactOriginY = y + e.collisionPointY - this.particles.y[particle];
        double contactOriginZ = z + e.collisionPointZ - this.particles.z[particle];
        // Lifted slightly off the surface along the normal so the flow does not z-fight with it.
        double cx = contactOriginX + normalX * 0.025;
        double cy = contactOriginY + normalY * 0.025;
        double cz = contactOriginZ + normalZ * 0.025;
        double maxFlowLength = emitter.streakLength * this.particles.scale[particle] * 0.48;
        // Length follows width and spread but is capped at 48% of the streak length, then scaled
        // by strength.
        double collisionLength = Math.min(maxFlowLength,
                width * (1.55 + emitter.collisionSpread * 0.82)) * strength;
        double flowWidth = width * (0.58 + emitter.collisionRestitution * 0.24) * strength;
        if (collisionLength <= 1.0e-8 || flowWidth <= 1.0e-8) {
            return;
        }

        // Alpha ranges from 30% at zero strength to full at strength 1.
        int flowColor = NydoVfxEngine.scaleAlpha(color, (float) Math.min(1.0, 0.30 + strength * 0.70));
        this.renderSurfaceFlowLobe(builder, cx, cy, cz, v1x, v1y, v1z, normalX, normalY, normalZ,
                collisionLength, flowWidth, rotation, phase, emitter, uv, flowColor, combinedLight);
        // Offset rotation and phase keep the second lobe from mirroring the first.
        this.renderSurfaceFlowLobe(builder, cx, cy, cz, v2x, v2y, v2z, normalX, normalY, normalZ,
                collisionLength * (0.62 + impact * 0.16), flowWidth * 0.82, rotation + 0.37F, phase + 1.91,
                emitter, uv, NydoVfxEngine.scaleAlpha(flowColor, 0.78F), combinedLight);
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
}
