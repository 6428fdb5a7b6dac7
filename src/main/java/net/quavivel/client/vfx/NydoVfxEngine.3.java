package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NydoVfxEngine {
    private final ParticleStore particles = new ParticleStore(16384);
    private final Basis basisScratch = new Basis();
    private final VolumePoint volumePoint0 = new VolumePoint();
    private final VolumePoint volumePoint1 = new VolumePoint();
    private final VolumePoint volumePoint2 = new VolumePoint();
    private final VolumePoint volumePoint3 = new VolumePoint();
    private int renderedVertices;

    private static final class Uv {
        float u0;
        float u1;
        float v0;
        float v1;
    }

    private static final class Basis {
        float rx;
        float ry;
        float rz;
        float ux;
        float uy;
        float uz;
    }

    private void taperedStreak(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            NydoVfxDefinition.Emitter emitter,
            Vec3 camera,
            Uv uv,
            int color,
            int light
    ) {
        double vx = particles.velocityX[index];
        double vy = particles.velocityY[index];
        double vz = particles.velocityZ[index];
        double vlen = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // A resting particle has no direction; the stored normal stands in, and if that is zero as
        // well nothing is drawn rather than dividing by zero.
        if (vlen < 1e-8) {
            vx = particles.normalX[index];
            vy = particles.normalY[index];
            vz = particles.normalZ[index];
            vlen = Math.sqrt(vx * vx + vy * vy + vz * vz);
            if (vlen < 1e-8) {
                return;
            }
        }
        vx /= vlen;
        vy /= vlen;
        vz /= vlen;

        // The offset runs from the stored absolute particle position to the camera, while x, y, z
        // and the vertices are camera-relative; the cross product with it gives a side axis
        // perpendicular to both motion and view, so the streak shows its full width.
        double toCameraX = camera.f_82479_ - particles.x[index];
        double toCameraY = camera.f_82480_ - particles.y[index];
        double toCameraZ = camera.f_82481_ - particles.z[index];
        double sx = vy * toCameraZ - vz * toCameraY;
        double sy = vz * toCameraX - vx * toCameraZ;
        double sz = vx * toCameraY - vy * toCameraX;
        double slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // Motion pointing straight at or away from the camera makes the cross product vanish, so
        // any axis perpendicular to the direction from calculateBasis is used instead of dividing
        // by a near-zero length.
        if (slen < 1e-8) {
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

        // The length is scaled by the particle's own scale and capped by collisionLimitedLength; a
        // capped length of about zero leaves nothing to draw.
        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= 1e-8) {
            return;
        }
        double tailX = x - vx * length;
        double tailY = y - vy * length;
        double tailZ = z - vz * length;
        // The quad is a kite: the tail lies a full length behind the particle, the tip 0.12 of the
        // length ahead, and the widest point 0.20 behind. With length 1.0 and particleScale 0.4
        // that gives tail -1.0, tip +0.12, and half-width 0.2 at -0.20.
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

    private void trail(
            BufferBuilder buffer,
            int index,
            double x,
            double y,
            double z,
            float particleScale,
            NydoVfxDefinition.Emitter emitter,
            Vec3 camera,
            Uv uv,
            int color,
            int light
    ) {
        // The count is stored in a byte and read unsigned; one point cannot form a segment, so
        // fewer than two draws nothing.
        int count = particles.trailCount[index] & 0xFF;
        if (count < 2) {
            return;
        }
        // Each particle owns 16 consecutive trail points.
        int base = index * 16;
        int segments = count - 1;
        for (int seg = 0; seg < segments; seg++) {
            // The first segment starts at the current interpolated position instead of the stored
            // first point, so the trail stays attached to the particle between ticks. Stored
            // points are absolute and are turned into camera-relative coordinates here.
            double x0 = seg == 0 ? x : particles.trailX[base + seg] - camera.f_82479_;
            double y0 = seg == 0 ? y : particles.trailY[base + seg] - camera.f_82480_;
            double z0 = seg == 0 ? z : particles.trailZ[base + seg] - camera.f_82481_;
            double x1 = particles.trailX[base + seg + 1] - camera.f_82479_;
            double y1 = particles.trailY[base + seg + 1] - camera.f_82480_;
            double z1 = particles.trailZ[base + seg + 1] - camera.f_82481_;
            double dx = x0 - x1;
            double dy = y0 - y1;
            double dz = z0 - z1;
            double lenSq = dx * dx + dy * dy + dz * dz;
            // Points that coincide give no direction, so that segment is skipped rather than
            // producing a degenerate side axis.
            if (lenSq < 1e-8) {
                continue;
            }
            // Because vertices are camera-relative, the negated segment midpoint points toward the
            // camera.
            double facingX = -(x0 + x1) * 0.5;
            double facingY = -(y0 + y1) * 0.5;
            double facingZ = -(z0 + z1) * 0.5;
            double sx = dy * facingZ - dz * facingY;
            double sy = dz * facingX - dx * facingZ;
            double sz = dx * facingY - dy * facingX;
            double slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (slen < 1e-8) {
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

            // t runs from 0 at the head to 1 at the tail, so width and alpha both fall to zero at
            // the end. With 4 points there are 3 segments, t = 0, 1/3, 2/3, 1, and with trailTaper
            // 2 the widths are 1, 0.44, 0.11 and 0 of particleScale.
            float t0 = seg / (float) segments;
            float t1 = (seg + 1.0F) / (float) segments;
            double width0 = particleScale * Math.pow(Math.max(0.0F, 1.0F - t0), emitter.trailTaper);
            double width1 = particleScale * Math.pow(Math.max(0.0F, 1.0F - t1), emitter.trailTaper);
            float alpha0 = Math.max(0.0F, 1.0F - t0);
            float alpha1 = Math.max(0.0F, 1.0F - t1);
            int c0 = scaleAlpha(color, (float) Math.pow(alpha0, emitter.trailTaper));
            int c1 = scaleAlpha(color, (float) Math.pow(alpha1, emitter.trailTaper));
            float u0 = Mth.m_14179_(t0, uv.u0, uv.u1);
            float u1 = Mth.m_14179_(t1, uv.u0, uv.u1);

            // Adjacent segments share their end widths and colours, so the ribbon is continuous
            // even though each segment is its own quad.
            vertex(buffer, x1 - sx * width1, y1 - sy * width1, z1 - sz * width1, u1, uv.v1, c1, light);
            vertex(buffer, x0 - sx * width0, y0 - sy * width0, z0 - sz * width0, u0, uv.v1, c0, light);
            vertex(buffer, x0 + sx * width0, y0 + sy * width0, z0 + sz * width0, u0, uv.v0, c0, light);
            vertex(buffer, x1 + sx * width1, y1 + sy * width1, z1 + sz * width1, u1, uv.v0, c1, light);
            renderedVertices += 4;
        }
    }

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
        if (alen < 1e-8) {
            ax = 0.0;
            ay = 1.0;
            az = 0.0;
        } else {
            ax /= alen;
            ay /= alen;
            az /= alen;
        }
        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= 1e-8) {
            return;
        }
        // The phase moves with age plus the partial tick, so the wisp animates smoothly between
        // ticks; noisePhase keeps neighbouring particles out of step.
        double phase = particles.noisePhase[index] + (particles.age[index] + tickDelta) * 0.31;
        fireWispRibbon(buffer, x, y, z, ax, ay, az, length, particleScale, phase, emitter.ringSegments, cameraRight, uv, color, light);

        Basis basis = basisScratch;
        calculateBasis((float) ax, (float) ay, (float) az, basis);
        // The second, smaller ribbon leans off the main axis by a wobbling amount along the basis
        // right axis and a fixed 0.14 along up. Re-normalising is safe because the axis is a unit
        // vector and the added offset is at most about 0.32.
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
        // The branch takes 0.58 of the length and 0.56 of the width, is shifted in phase, is a
        // little darker and more transparent, and keeps at least 3 segments.
        fireWispRibbon(buffer, branchX, branchY, branchZ, altAx, altAy, altAz, length * 0.58, particleScale * 0.56, phase + 1.87, Math.max(3, emitter.ringSegments - 1), cameraRight, uv, scaleAlpha(shadeColor(color, 0.92F), 0.72F), light);
    }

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
        // The ribbon start is camera-relative, so its negation faces the camera; the side axis is
        // the cross product of the ribbon axis with that facing.
        double facingX = -x;
        double facingY = -y;
        double facingZ = -z;
        double facingLen = Math.sqrt(facingX * facingX + facingY * facingY + facingZ * facingZ);
        if (facingLen > 1e-8) {
            facingX /= facingLen;
            facingY /= facingLen;
            facingZ /= facingLen;
        }
        double sx = ay * facingZ - az * facingY;
        double sy = az * facingX - ax * facingZ;
        double sz = ax * facingY - ay * facingX;
        double slen = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A threshold of 0.05 instead of 1e-8 also catches axes that only nearly point at the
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
        // The binormal is perpendicular to both axis and side; the bend pushes the ribbon along
        // it, so the curve stays out of the width plane.
        double bx = sy * az - sz * ay;
        double by = sz * ax - sx * az;
        double bz = sx * ay - sy * ax;
        double px = x;
        double py = y;
        double pz = z;
        // The first segment starts narrow at 0.16 of particleScale because the loop only computes
        // widths at segment ends (t > 0).
        double previousWidth = particleScale * 0.16;

        for (int i = 0; i < segments; i++) {
            double t = (i + 1.0) / segments;
            double bend = Math.sin(phase + t * 4.2) * particleScale * (0.06 + t * 0.22);
            double drift = Math.cos(phase * 0.73 + t * 3.1) * particleScale * t * 0.08;
            double cx = x + ax * length * t + bx * bend + sx * drift;
            double cy = y + ay * length * t + by * bend + sy * drift;
            double cz = z + az * length * t + bz * bend + sz * drift;
            // The width swells in the middle and narrows toward t = 1, where head reaches 0, so
            // the wisp ends in a point.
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
        if (alen < 1e-8) {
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
        // segments comes from ringSegments and divides t; a value of zero draws no segments.
        int segments = emitter.ringSegments;
        double length = collisionLimitedLength(index, emitter.streakLength * particles.scale[index]);
        if (length <= 1e-8) {
            return;
        }
        double phase = particles.noisePhase[index];

        // The four tongues are spread 45 degrees apart (PI * 0.25), covering only half a turn.
        // Each one rotates the basis in its own plane by a slightly jittered angle, so tongues
        // face different directions.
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
                double tongueLength = length * (0.88 + arcScale * 0.16);
                double cx = x + ax * tongueLength * t + sx * side + bx * stretch;
                double cy = y + ay * tongueLength * t + sy * side + by * stretch;
                double cz = z + az * tongueLength * t + sz * side + bz * stretch;
                double wave = 0.66 + Math.sin(t * Math.PI) * 0.62;
                // Even and odd segments alternate slightly narrower and wider and are shaded
                // differently, which gives a jagged edge.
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
        // The quad spans from the previous centre with the previous width to the new centre with
        // the new width. Both ends share one side axis, so consecutive segments meet edge to edge.
        vertex(buffer, px - sx * previousWidth, py - sy * previousWidth, pz - sz * previousWidth, u0, v0, color, light);
        vertex(buffer, px + sx * previousWidth, py + sy * previousWidth, pz + sz * previousWidth, u1, v0, color, light);
        vertex(buffer, cx + sx * width, cy + sy * width, cz + sz * width, u1, v1, color, light);
        vertex(buffer, cx - sx * width, cy - sy * width, cz - sz * width, u0, v1, color, light);
        renderedVertices += 4;
    }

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
        if (alen < 1e-8) {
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
        if (length <= 1e-8) {
            return;
        }
        // The phase advances 0.34 per tick, a little faster than the wisp's 0.31.
        double phase = particles.noisePhase[index] + (particles.age[index] + tickDelta) * 0.34;

        for (int i = 0; i < longitudinalSegments; i++) {
            double t0 = i / (double) longitudinalSegments;
            double t1 = (i + 1.0) / longitudinalSegments;
            float v0 = Mth.m_14179_((float) t0, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((float) t1, uv.v0, uv.v1);
            float shade = 0.92F + (float) Math.sin((t0 + t1) * Math.PI) * 0.12F;
            for (int side = 0; side < radialSegments; side++) {
                // The circumference is split into a fixed 8 sides. Each quad joins two rings at t0
                // and t1, and the angle runs from side to side + 1, so the ring closes on itself.
                double angle0 = rotation + side * ((float) Math.PI * 2.0F) / radialSegments;
                double angle1 = rotation + (side + 1) * ((float) Math.PI * 2.0F) / radialSegments;
                // The four scratch points are overwritten for every quad and used right away, so
                // no allocation happens per vertex. This relies on rendering from a single thread.
                fireVolumePoint(volumePoint0, x, y, z, ax, ay, az, basis, particleScale, length, t0, angle0, phase);
                fireVolumePoint(volumePoint1, x, y, z, ax, ay, az, basis, particleScale, length, t0, angle1, phase);
                fireVolumePoint(volumePoint2, x, y, z, ax, ay, az, basis, particleScale, length, t1, angle1, phase);
                fireVolumePoint(volumePoint3, x, y, z, ax, ay, az, basis, particleScale, length, t1, angle0, phase);
                // The per-side shade makes one side of the volume brighter, and that side drifts
                // with the phase.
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

}
