package net.quavivel.client.vfx;
import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NydoVfxEngine {
    private final ParticleStore particles = new ParticleStore(16384);
    private final Basis basisScratch = new Basis();
    private final Uv uvScratch = new Uv();

    private int renderedParticles;
    private int renderedVertices;

    /**
     * Builds one particle's geometry for the current frame. Positions are camera-relative, so
     * vertex coordinates stay small near the viewer. Skipped particles add no vertices and are not
     * counted in renderedParticles.
     */
    private void renderParticle(BufferBuilder builder, int slot, NydoVfxDefinition.Emitter emitter, Vec3 cameraPosition, Vector3f cameraRight, Vector3f cameraUp, float partialTick) {
        // Age is interpolated by partialTick so curves advance smoothly between ticks. Clamping
        // keeps the size, alpha and colour samples inside 0..1 even on the final partial tick.
        float normalizedAge = Mth.m_14036_((particles.age[slot] + partialTick) / particles.life[slot], 0.0F, 1.0F);
        float size = emitter.size.sample(normalizedAge) * particles.scale[slot];
        float alpha = emitter.alpha.sample(normalizedAge);
        // Near-invisible particles are culled before any interpolation or UV work. This is the
        // cheapest exit for fading or shrinking particles.
        if (size <= 0.0001F || alpha <= 0.001F) {
            return;
        }

        EffectInstance owner = particles.owner[slot];
        double x = Mth.m_14139_(partialTick, particles.previousX[slot], particles.x[slot]) - cameraPosition.f_82479_;
        double y = Mth.m_14139_(partialTick, particles.previousY[slot], particles.y[slot]) - cameraPosition.f_82480_;
        double z = Mth.m_14139_(partialTick, particles.previousZ[slot], particles.z[slot]) - cameraPosition.f_82481_;
        if (owner.renderHandOverride && emitter.followOrigin) {
            // Hand-anchored particles follow the current render hand anchor: fire clouds sit exactly
            // on it, everything else is shifted by the anchor's offset from the effect origin.
            if (emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD) {
                // The cloud is placed on the anchor itself, so any drift the particle has
                // accumulated is dropped.
                x = owner.renderHandAnchorX - cameraPosition.f_82479_;
                y = owner.renderHandAnchorY - cameraPosition.f_82480_;
                z = owner.renderHandAnchorZ - cameraPosition.f_82481_;
            } else {
                // Only the anchor's displacement from the origin is added, so each particle keeps
                // its own spread around the hand.
                x += owner.renderHandAnchorX - owner.originX;
                y += owner.renderHandAnchorY - owner.originY;
                z += owner.renderHandAnchorZ - owner.originZ;
            }
        }

        float rotation = particles.rotation[slot] + particles.spin[slot] * partialTick;
        int color = interpolateColor(emitter.colorStart, emitter.colorEnd, normalizedAge, owner.colorOverride, alpha);
        color = shadeColor(color, particles.colorMultiplier[slot]);
        // 15728880 is block and sky light both at 15, packed as (15 << 4) | (15 << 20). Fullbright
        // materials ignore the sampled light.
        int light = emitter.material.fullbright ? 15728880 : particles.light[slot];
        // uvScratch is a shared instance, so the UV is only valid until the next atlasUv call.
        // Nothing may keep a reference to it across particles.
        atlasUv(emitter, normalizedAge, uvScratch);

        Uv uv = uvScratch;
        // A particle counts as rendered only if its geometry emitted vertices. Streaks can return
        // early with no vertices, and those are not counted.
        int verticesBefore = renderedVertices;
        switch (emitter.geometry) {
            case BILLBOARD -> quad(builder, x, y, z, cameraRight.x, cameraRight.y, cameraRight.z, cameraUp.x, cameraUp.y, cameraUp.z, size, rotation, uv, color, light);
            case DIRECTIONAL_BILLBOARD -> directionalBillboard(builder, slot, x, y, z, size, rotation, cameraRight, cameraUp, uv, color, light);
            case CROSS -> {
                quad(builder, x, y, z, cameraRight.x, cameraRight.y, cameraRight.z, cameraUp.x, cameraUp.y, cameraUp.z, size, rotation, uv, color, light);
                // 0.7071 is about sqrt(0.5). The axes are right and up rotated by 45 degrees, so
                // the second quad is the first turned a quarter of its own corner angle, forming a
                // star.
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
                    // The normal arrays are shared particle state. The saved values must be
                    // written back even though fireCloud only reads the slot, or later ticks would
                    // inherit the blade direction.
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
     * Rotates the in-plane right/up pair by `rotation`, then scales both by size. size is a
     * half-extent, so the quad spans 2*size on each side. Vertices are emitted in order:
     * bottom-left, top-left, top-right, bottom-right.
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

    private void directionalBillboard(BufferBuilder builder, int slot, double x, double y, double z, float size, float rotation, Vector3f cameraRight, Vector3f cameraUp, Uv uv, int color, int light) {
        // The negated normal is projected onto the screen plane. The quad's right axis is then
        // turned to point along that projection.
        float projectedRight = -particles.normalX[slot] * cameraRight.x - particles.normalY[slot] * cameraRight.y - particles.normalZ[slot] * cameraRight.z;
        float projectedUp = -particles.normalX[slot] * cameraUp.x - particles.normalY[slot] * cameraUp.y - particles.normalZ[slot] * cameraUp.z;
        float projectedLength = Mth.m_14116_(projectedRight * projectedRight + projectedUp * projectedUp);
        // A normal pointing almost straight at or away from the camera has no usable screen
        // direction. The particle falls back to a plain billboard so it does not divide by nearly
        // zero.
        if (projectedLength < 0.0001F) {
            quad(builder, x, y, z, cameraRight.x, cameraRight.y, cameraRight.z, cameraUp.x, cameraUp.y, cameraUp.z, size, rotation, uv, color, light);
            return;
        }
        float angleCos = projectedRight / projectedLength;
        float angleSin = projectedUp / projectedLength;
        float rotationCos = Mth.m_14089_(rotation);
        float rotationSin = Mth.m_14031_(rotation);
        // These are the angle-sum identities. The result is the projected direction's angle plus
        // the particle's own rotation, so rotation 0 is passed to quad below.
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

    private void cube(BufferBuilder builder, int slot, double x, double y, double z, float size, float rotation, Uv uv, int color, int light) {
        Basis basis = basisScratch;
        // Builds a right/up pair perpendicular to the particle normal. This assumes the stored
        // normal is unit length; fx/fy/fz below scale it by size directly.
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
        // Each face gets a fixed brightness factor. This gives the cube fake directional shading,
        // from 1.06 on the front face down to 0.66 on the bottom.
        cubeFace(builder, x + fx, y + fy, z + fz, rx, ry, rz, ux, uy, uz, uv, shadeColor(color, 1.06F), light);
        cubeFace(builder, x - fx, y - fy, z - fz, -rx, -ry, -rz, ux, uy, uz, uv, shadeColor(color, 0.72F), light);
        cubeFace(builder, x + rx, y + ry, z + rz, -fx, -fy, -fz, ux, uy, uz, uv, shadeColor(color, 0.92F), light);
        cubeFace(builder, x - rx, y - ry, z - rz, fx, fy, fz, ux, uy, uz, uv, shadeColor(color, 0.78F), light);
        cubeFace(builder, x + ux, y + uy, z + uz, rx, ry, rz, -fx, -fy, -fz, uv, shadeColor(color, 1.0F), light);
        cubeFace(builder, x - ux, y - uy, z - uz, rx, ry, rz, fx, fy, fz, uv, shadeColor(color, 0.66F), light);
    }

    private void cubeFace(BufferBuilder builder, double x, double y, double z, double ax, double ay, double az, double bx, double by, double bz, Uv uv, int color, int light) {
        vertex(builder, x - ax - bx, y - ay - by, z - az - bz, uv.u0, uv.v1, color, light);
        vertex(builder, x - ax + bx, y - ay + by, z - az + bz, uv.u0, uv.v0, color, light);
        vertex(builder, x + ax + bx, y + ay + by, z + az + bz, uv.u1, uv.v0, color, light);
        vertex(builder, x + ax - bx, y + ay - by, z + az - bz, uv.u1, uv.v1, color, light);
        renderedVertices += 4;
    }

    private void ring(BufferBuilder builder, int slot, double x, double y, double z, float radius, float rotation, NydoVfxDefinition.Emitter emitter, Uv uv, int color, int light) {
        Basis basis = basisScratch;
        calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
        // The hole's radius is the outer radius minus the scaled thickness. It is clamped at 0 so
        // an overly thick ring becomes a filled disc instead of flipping inside out.
        float inner = Math.max(0.0F, radius - emitter.ringThickness * particles.scale[slot]);
        // 0.017453292 is pi/180, converting degrees to radians. An arc of 360 closes the ring,
        // while smaller values draw a partial arc.
        float arc = emitter.arcDegrees * 0.017453292F;
        // When ringSegments is 0, no geometry is drawn. The UV u range is spread evenly across the
        // segments.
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

    private void impactDome(BufferBuilder builder, int slot, double x, double y, double z, float radius, float rotation, NydoVfxDefinition.Emitter emitter, Uv uv, int color, int light) {
        Basis basis = basisScratch;
        calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
        float nx = particles.normalX[slot];
        float ny = particles.normalY[slot];
        float nz = particles.normalZ[slot];
        float normalLength = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        // A zero-length normal would produce NaN from the division, so such domes default to world
        // up.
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
        // There is one vertical band per four radial segments, but never fewer than 3. For
        // example, 16 radial segments give 4 bands and 8 give 3.
        int verticalSegments = Math.max(3, radialSegments / 4);
        // The streakLength field is reused as the dome's height-to-radius ratio. It is floored at
        // 0.08 so the dome never collapses flat.
        float heightScale = Math.max(0.08F, emitter.streakLength);
        for (int vertical = 0; vertical < verticalSegments; vertical++) {
            float t0 = (float) vertical / verticalSegments;
            float t1 = (float) (vertical + 1) / verticalSegments;
            // Latitude runs from 0 to pi/2, so the bands rise from the base ring (lift 0, full
            // radius) to the apex (radius 0, lift radius*heightScale).
            float latitude0 = t0 * 1.5707964F;
            float latitude1 = t1 * 1.5707964F;
            float ring0 = Mth.m_14089_(latitude0) * radius;
            float ring1 = Mth.m_14089_(latitude1) * radius;
            float lift0 = Mth.m_14031_(latitude0) * radius * heightScale;
            float lift1 = Mth.m_14031_(latitude1) * radius * heightScale;
            // v runs from v1 at the base to v0 at the top, matching the bottom-to-top orientation
            // used by quad.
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

    private static void domeVertex(BufferBuilder builder, double x, double y, double z, Basis basis, float nx, float ny, float nz, float radius, float lift, float cosine, float sine, float u, float v, int color, int light) {
        double radialX = (basis.rx * cosine + basis.ux * sine) * radius;
        double radialY = (basis.ry * cosine + basis.uy * sine) * radius;
        double radialZ = (basis.rz * cosine + basis.uz * sine) * radius;
        vertex(builder, x + radialX + nx * lift, y + radialY + ny * lift, z + radialZ + nz * lift, u, v, color, light);
    }

    private void streak(BufferBuilder builder, int slot, double x, double y, double z, float width, NydoVfxDefinition.Emitter emitter, Vec3 cameraPosition, Uv uv, int color, int light) {
        double vx = particles.velocityX[slot];
        double vy = particles.velocityY[slot];
        double vz = particles.velocityZ[slot];
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // A particle at rest has no direction for its streak, so nothing is drawn.
        if (speed < 1.0e-8) {
            return;
        }
        vx /= speed;
        vy /= speed;
        vz /= speed;
        // The vector toward the camera uses the un-interpolated particle position. This is close
        // enough for orientation and points from particle to camera.
        double wx = cameraPosition.f_82479_ - particles.x[slot];
        double wy = cameraPosition.f_82480_ - particles.y[slot];
        double wz = cameraPosition.f_82481_ - particles.z[slot];
        // Crossing velocity with the view vector gives a width direction facing the camera, so the
        // streak ribbon is seen face-on.
        double sx = vy * wz - vz * wy;
        double sy = vz * wx - vx * wz;
        double sz = vx * wy - vy * wx;
        double sideLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // When moving straight toward or away from the camera, the cross product vanishes. Any
        // axis perpendicular to velocity is used instead.
        if (sideLength < 1.0e-8) {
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
        // Streak length scales with the particle and may be shortened by collisionLimitedLength. A
        // non-positive result means the streak is skipped.
        double length = collisionLimitedLength(slot, emitter.streakLength * particles.scale[slot]);
        if (length <= 1.0e-8) {
            return;
        }
        // The tail extends backwards along the velocity, so the head sits at the particle's
        // position.
        double tx = x - vx * length;
        double ty = y - vy * length;
        double tz = z - vz * length;
        vertex(builder, tx - sx * half, ty - sy * half, tz - sz * half, uv.u0, uv.v1, color, light);
        vertex(builder, x - sx * half, y - sy * half, z - sz * half, uv.u0, uv.v0, color, light);
        vertex(builder, x + sx * half, y + sy * half, z + sz * half, uv.u1, uv.v0, color, light);
        vertex(builder, tx + sx * half, ty + sy * half, tz + sz * half, uv.u1, uv.v1, color, light);
        renderedVertices += 4;
    }

    private static final class Basis {
        float rx, ry, rz, ux, uy, uz;
    }

    private static final class Uv {
        float u0, u1, v0, v1;
    }
}
