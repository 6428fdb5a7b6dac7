package net.quavivel.entity;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The path test shared by the flying jutsu: what a body moving by its motion this tick runs into first. */
final class JutsuFlight {
    private JutsuFlight() {
    }

    /**
     * The first thing on the way from the entity's position along its motion: the nearest entity it may hit (its
     * box grown by {@code grow}, or already overlapping) if one is nearer than the first blocking block, else that
     * block, else a miss at the end of the step.
     */
    static HitResult trace(Entity self, double grow, Predicate<Entity> mayHit) {
        Vec3 from = self.m_20182_();
        Vec3 to = from.m_82549_(self.m_20184_());
        // Blocks come first. Fluids are ignored, and the segment is cut at the first collider, so
        // entities behind a wall are not hit.
        HitResult hit = self.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        Entity struck = null;
        Vec3 struckAt = null;
        // Broad search: its own box swept along the motion, grown by grow + 1.
        for (Entity candidate : self.m_9236_().m_6249_(self, self.m_20191_().m_82369_(self.m_20184_()).m_82400_(grow + 1.0), mayHit)) {
            Optional<Vec3> point = candidate.m_20191_().m_82400_(grow).m_82371_(from, to);
            // An entity already overlapping the box but not crossed by the segment counts as hit
            // at the start. At distance 0 it beats anything further along.
            if (point.isEmpty() && candidate.m_20191_().m_82381_(self.m_20191_())) {
                point = Optional.of(from);
            }
            // Strict less-than: on equal distance, the candidate found first is kept.
            if (point.isPresent() && (struckAt == null || point.get().m_82557_(from) < struckAt.m_82557_(from))) {
                struck = candidate;
                struckAt = point.get();
            }
        }
        return struck != null ? new EntityHitResult(struck, struckAt) : hit;
    }
}
