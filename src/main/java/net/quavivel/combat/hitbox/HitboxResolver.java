/*
 * Resolves which living entities an attacker's hitbox shape reaches and returns them ordered by a
 * score, where a lower score means a better hit. Arc and line shapes are converted into cones, so
 * there are two real paths: a cone test that tries several attack origins against several points
 * on each target, and a box test aligned to the attacker's horizontal facing. Both first gather
 * entities inside an expanded search box and drop invalid ones. Both then require an unblocked
 * block ray to some sample point before sorting and capping the result. The shorter overloads fill
 * in defaults: 32 targets, zero padding and no direction override.
 */
package net.quavivel.combat.hitbox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HitboxResolver {
	public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape shape, int maxTargets) {
		return resolve(attacker, shape, maxTargets, 0.0D);
	}

	public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape shape, int maxTargets, double sweepPadding) {
		return resolve(attacker, shape, maxTargets, sweepPadding, null);
	}

	/**
	 * Dispatches on the shape's runtime type, and any other HitboxShape yields an empty list. An
	 * ArcHitbox is handled as a cone with the same range, width and vertical range.
	 */
	public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape shape, int maxTargets, double sweepPadding, Vec3 directionOverride) {
		if (shape instanceof ConeHitbox hitbox) {
			return resolveCone(attacker, hitbox, maxTargets, sweepPadding, directionOverride);
		}
		if (shape instanceof ArcHitbox hitbox) {
			return resolveCone(attacker, new ConeHitbox(hitbox.range(), hitbox.widthDegrees(), hitbox.verticalRange()), maxTargets, sweepPadding, directionOverride);
		}
		if (shape instanceof LineHitbox hitbox) {
			// A line is approximated by a narrow cone whose opening matches the line's half width at full range.
			double widthDegrees = Math.toDegrees(2.0D * Math.atan2(Math.max(0.15D, hitbox.width() * 0.5D), Math.max(0.5D, hitbox.range())));
			// Example: width 1.0 and range 4 give 2·atan2(0.5, 4) ≈ 14.25 degrees, while width 0.2
			// and range 6 give about 2.9 degrees, which the 8-degree floor raises to 8.
			return resolveCone(attacker, new ConeHitbox(hitbox.range(), Math.max(8.0D, widthDegrees), hitbox.verticalRange()), maxTargets, sweepPadding, directionOverride);
		}
		if (shape instanceof AabbHitbox hitbox) {
			return resolveAabb(attacker, hitbox, maxTargets, sweepPadding, directionOverride);
		}
		return List.of();
	}

	public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox) {
		return resolveCone(attacker, hitbox, 32);
	}

	public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets) {
		return resolveCone(attacker, hitbox, maxTargets, 0.0D);
	}

	public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets, double sweepPadding) {
		return resolveCone(attacker, hitbox, maxTargets, sweepPadding, null);
	}

	/**
	 * Results are sorted in ascending score order, and a maxTargets of zero or below still allows
	 * one result.
	 */
	public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets, double sweepPadding, Vec3 directionOverride) {
		// The search reaches one block past the range plus any positive padding, so range 3 with
		// padding 0.5 searches 4.5 horizontally. Negative padding counts as zero.
		double searchRange = hitbox.range() + 1.0D + Math.max(0.0D, sweepPadding);
		AABB searchBox = attacker.m_20191_()
				.m_82377_(searchRange, hitbox.verticalRange() + 0.65D, searchRange);
		Vec3 look = horizontal(directionOverride == null ? attacker.m_20154_() : directionOverride);
		// An override with no horizontal component falls back to the attacker's own m_20154_
		// direction.
		if (look.m_82556_() < 0.0001D) {
			look = horizontal(attacker.m_20154_());
		}
		Vec3 finalLook = look;
		List<Vec3> origins = attackOrigins(attacker, sweepPadding, finalLook);
		// This is the cosine of half the cone width. A 90-degree cone gives cos 45° ≈ 0.707, so
		// points more than 45 degrees off the facing are rejected.
		double minDot = Math.cos(Math.toRadians(hitbox.widthDegrees() * 0.5D));

		// The filter keeps only targets with at least one qualifying point. The map step then
		// recomputes that candidate to obtain its score.
		return attacker.m_9236_().m_6443_(LivingEntity.class, searchBox, target -> {
					if (!isValidTarget(attacker, target)) {
						return false;
					}
					return bestCandidate(attacker, target, origins, finalLook, hitbox, minDot).isPresent();
				}).stream()
				.map(target -> bestCandidate(attacker, target, origins, finalLook, hitbox, minDot))
				.flatMap(Optional::stream)
				.sorted(Comparator.comparingDouble(Candidate::score))
				.limit(Math.max(1, maxTargets))
				.map(Candidate::target)
				.toList();
	}

	public static List<LivingEntity> resolveAabb(LivingEntity attacker, AabbHitbox hitbox, int maxTargets, double sweepPadding) {
		return resolveAabb(attacker, hitbox, maxTargets, sweepPadding, null);
	}

	public static List<LivingEntity> resolveAabb(LivingEntity attacker, AabbHitbox hitbox, int maxTargets, double sweepPadding, Vec3 directionOverride) {
		// The box search adds the width, at least 1, where the cone search adds a fixed one-block
		// margin.
		double searchRange = hitbox.range() + Math.max(hitbox.width(), 1.0D) + Math.max(0.0D, sweepPadding);
		AABB searchBox = attacker.m_20191_()
				.m_82377_(searchRange, hitbox.verticalRange() + 0.65D, searchRange);
		Vec3 origin = attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.5D, 0.0D);
		Vec3 forward = horizontal(directionOverride == null ? attacker.m_20154_() : directionOverride);
		if (forward.m_82556_() < 0.0001D) {
			forward = horizontal(attacker.m_20154_());
		}
		Vec3 finalForward = forward;
		// The vector (z, 0, -x) is perpendicular to forward in the horizontal plane, so projecting
		// onto it gives the signed sideways offset.
		Vec3 right = new Vec3(finalForward.f_82481_, 0.0D, -finalForward.f_82479_);
		double halfWidth = Math.max(0.2D, hitbox.width() * 0.5D);

		return attacker.m_9236_().m_6443_(LivingEntity.class, searchBox, target -> {
					if (!isValidTarget(attacker, target)) {
						return false;
					}
					// Project each sample point onto the attacker's forward/right axes and test it against the box.
					for (Vec3 point : sampleBodyPoints(target, origin)) {
						Vec3 sample = point.m_82546_(origin);
						double range = sample.m_82526_(finalForward);
						double side = sample.m_82526_(right);
						double vertical = Math.abs(sample.f_82480_);
						// A positive sweepPadding lets points up to that distance behind the
						// origin still count. The side and vertical limits widen with the target's
						// m_20205_ and m_20206_ values.
						if (range < -Math.max(0.0D, sweepPadding)
								|| range > hitbox.range()
								|| Math.abs(side) > halfWidth + target.m_20205_() * 0.5D
								|| vertical > hitbox.verticalRange() + target.m_20206_() * 0.38D) {
							continue;
						}
						if (hasCleanLine(attacker, target, origin, point)) {
							return true;
						}
					}
					return false;
				}).stream()
				.map(target -> new Candidate(target, attacker.m_20280_(target)))
				.sorted(Comparator.comparingDouble(Candidate::score))
				.limit(Math.max(1, maxTargets))
				.map(Candidate::target)
				.toList();
	}

	/**
	 * Rejects the attacker itself, targets that fail the m_6084_, m_5833_ or m_213877_ checks, and
	 * pairs related by m_7307_ in either direction. Players whose m_150110_ flag f_35934_ is set
	 * are also rejected.
	 */
	private static boolean isValidTarget(LivingEntity attacker, LivingEntity target) {
		if (target == attacker || !target.m_6084_() || target.m_5833_() || target.m_213877_()) {
			return false;
		}
		if (attacker.m_7307_(target) || target.m_7307_(attacker)) {
			return false;
		}
		return !(target instanceof Player player && player.m_150110_().f_35934_);
	}

	private static double quality(LivingEntity attacker, LivingEntity target, Vec3 origin, Vec3 look) {
		Vec3 aimPoint = aimPoint(target, origin);
		Vec3 toTarget = horizontal(aimPoint.m_82546_(origin));
		double dotPenalty = 1.0D - Math.max(0.0D, look.m_82526_(toTarget));
		return attacker.m_20280_(target) + dotPenalty * 2.0D;
	}

	// Picks the lowest-scoring (closest, most centred) visible sample point over all attack origins.
	private static Optional<Candidate> bestCandidate(LivingEntity attacker, LivingEntity target, List<Vec3> origins, Vec3 look, ConeHitbox hitbox, double minDot) {
		Candidate best = null;
		for (Vec3 origin : origins) {
			for (Vec3 point : sampleBodyPoints(target, origin)) {
				Vec3 toTarget = horizontal(point.m_82546_(origin));
				if (toTarget.m_82556_() < 0.0001D) {
					continue;
				}
				double horizontalDistance = horizontalDistance(origin, point);
				// A point may lie slightly beyond range: the pad is 0.52 of m_20205_, but never
				// below 0.38.
				double rangePad = Math.max(target.m_20205_() * 0.52D, 0.38D);
				if (horizontalDistance > hitbox.range() + rangePad) {
					continue;
				}
				double vertical = Math.abs(point.f_82480_ - origin.f_82480_);
				if (vertical > hitbox.verticalRange() + target.m_20206_() * 0.44D) {
					continue;
				}
				double dot = look.m_82526_(toTarget);
				// The block ray is only cast for points that have already passed the geometric
				// tests.
				if (dot < minDot || !hasCleanLine(attacker, target, origin, point)) {
					continue;
				}
				// Example: horizontal distance 2, dot 0.9 and vertical offset 0.5 score 4 + 0.275
				// + 0.14, plus a small bias for distance from the 0.56 mark. The squared distance
				// outweighs the angle and height terms.
				double distanceScore = horizontalDistance * horizontalDistance;
				double dotPenalty = (1.0D - Math.max(0.0D, dot)) * 2.75D;
				double verticalPenalty = vertical * 0.28D;
				double centerBias = Math.abs(point.f_82480_ - (target.m_20186_() + target.m_20206_() * 0.56D)) * 0.08D;
				Candidate candidate = new Candidate(target, distanceScore + dotPenalty + verticalPenalty + centerBias);
				if (best == null || candidate.score() < best.score()) {
					best = candidate;
				}
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Two origins are always present. A third trails the eye point backward along horizontal
	 * motion, and a fourth pushes the chest point forward along the facing, giving up to four.
	 */
	private static List<Vec3> attackOrigins(LivingEntity attacker, double sweepPadding, Vec3 look) {
		ArrayList<Vec3> origins = new ArrayList<>(4);
		Vec3 eye = attacker.m_146892_().m_82492_(0.0D, 0.22D, 0.0D);
		Vec3 chest = attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.55D, 0.0D);
		origins.add(eye);
		origins.add(chest);

		Vec3 motion = horizontal(attacker.m_20184_());
		if (motion.m_82556_() > 0.0001D) {
			// The trail is 0.34 plus the padding, capped at 0.95, so a padding of 1.0 gives 0.95.
			double sweep = Math.min(0.95D, 0.34D + Math.max(0.0D, sweepPadding));
			origins.add(eye.m_82546_(motion.m_82490_(sweep)));
		}
		if (look.m_82556_() > 0.0001D) {
			origins.add(chest.m_82549_(look.m_82490_(0.28D)));
		}
		return origins;
	}

	/**
	 * Returns four points, or six when origin and target are not horizontally aligned. They are
	 * the nearest point of the box grown by 0.18, three points above the target position at 0.22,
	 * 0.50 and 0.76 of m_20206_(), and two flank points.
	 */
	private static List<Vec3> sampleBodyPoints(LivingEntity target, Vec3 origin) {
		ArrayList<Vec3> points = new ArrayList<>(6);
		AABB box = target.m_20191_().m_82400_(0.18D);
		points.add(closestPoint(box, origin));
		points.add(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.22D, 0.0D));
		points.add(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.50D, 0.0D));
		points.add(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.76D, 0.0D));

		// (dz, 0, -dx) of the origin-to-target offset is perpendicular to that line, so the flank
		// points sit left and right of the target as seen from the origin.
		Vec3 side = horizontal(new Vec3(origin.f_82481_ - target.m_20189_(), 0.0D, target.m_20185_() - origin.f_82479_));
		if (side.m_82556_() > 0.0001D) {
			double radius = Math.max(0.18D, target.m_20205_() * 0.33D);
			Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
			points.add(center.m_82549_(side.m_82490_(radius)));
			points.add(center.m_82546_(side.m_82490_(radius)));
		}
		return points;
	}

	/**
	 * The point counts as visible if no block collider is hit, or if the block hit is at most 0.28
	 * closer than where the ray meets the target box grown by 0.22. When m_82371_ finds no meeting
	 * point, the full distance to the aim point is used instead. Example: a meeting point at 3.0
	 * and a block at 2.8 passes, since 3.08 ≥ 3.0.
	 */
	private static boolean hasCleanLine(LivingEntity attacker, LivingEntity target, Vec3 origin, Vec3 aimPoint) {
		AABB box = target.m_20191_().m_82400_(0.22D);
		Optional<Vec3> entityClip = box.m_82371_(origin, aimPoint);
		double entityDistance = entityClip.map(vec -> vec.m_82554_(origin)).orElseGet(() -> aimPoint.m_82554_(origin));
		BlockHitResult blockHit = attacker.m_9236_().m_45547_(new ClipContext(origin, aimPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
		return blockHit.m_6662_() == HitResult.Type.MISS || blockHit.m_82450_().m_82554_(origin) + 0.28D >= entityDistance;
	}

	/**
	 * Clamps each coordinate into the box, giving the box point nearest the given point, so a
	 * point inside the box comes back unchanged.
	 */
	private static Vec3 closestPoint(AABB box, Vec3 point) {
		double x = Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_);
		double y = Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_);
		double z = Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_);
		return new Vec3(x, y, z);
	}

	private static Vec3 aimPoint(LivingEntity target, Vec3 origin) {
		AABB box = target.m_20191_().m_82400_(0.18D);
		Vec3 closest = closestPoint(box, origin);
		if (horizontal(closest.m_82546_(origin)).m_82556_() >= 0.0001D) {
			return closest;
		}
		return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
	}

	private static double horizontalDistance(Vec3 a, Vec3 b) {
		double dx = a.f_82479_ - b.f_82479_;
		double dz = a.f_82481_ - b.f_82481_;
		return Math.sqrt(dx * dx + dz * dz);
	}

	private static Vec3 horizontal(Vec3 vector) {
		Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
		// A near-zero horizontal vector becomes Vec3.f_82478_ instead of being scaled, so callers
		// detect a missing direction by its small squared length.
		return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_();
	}

	private HitboxResolver() {
	}

	/**
	 * Pairs a target with its score, and lower scores sort first.
	 */
	private record Candidate(LivingEntity target, double score) {
	}
}
