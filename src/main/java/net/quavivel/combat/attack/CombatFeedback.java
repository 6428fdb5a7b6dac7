/*
 * Sends server-side combat feedback for attack starts, impacts, weapon trails and whiffs. Sounds
 * and particles are picked from the attack's heavy flag, impact type, id prefix and animation
 * path, and impacts can also add taijutsu VFX and camera shake. Every sound goes through playOnce,
 * which stores the last play tick per actor, lane and attack id in the shared RECENT_SOUNDS map
 * and skips repeats inside that lane's gate window. tickCleanup prunes that map only when it is
 * called with a game time that is a multiple of 40. Particle paths return early when the actor's
 * level is not a ServerLevel.
 */
package net.quavivel.combat.attack;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.init.ModSounds;
import net.quavivel.procedure.ProcedureCameraShake;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuImpactGeometry;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuVfx;

/**
 * Server-side start, impact, trail and whiff feedback for combat attacks.
 *
 * <p>Sounds are gated per actor, lane and attack so rapid repeats don't stack; heavy motions emit
 * stronger trails and particles, and guard/break feedback is kept distinct from an unblocked strike.</p>
 */
public final class CombatFeedback {
    /**
     * Last tick at which each actor, lane and attack id combination played a sound. It is shared
     * by all actors: playOnce reads and writes it, and tickCleanup removes entries older than 80
     * ticks.
     */
    private static final Map<SoundKey, Long> RECENT_SOUNDS = new ConcurrentHashMap<>();
    /**
     * Gate windows in ticks. playOnce treats a repeat as a duplicate while now - last <= gate, so
     * with a start gate of 3 and a play at tick 100, a repeat at 103 is skipped and one at 104
     * plays.
     */
    private static final long START_GATE_TICKS = 3L;
    private static final long IMPACT_GATE_TICKS = 4L;
    private static final long WHIFF_GATE_TICKS = 5L;

    private CombatFeedback() {
    }

    /**
     * Plays only a start sound, at the actor's coordinates, and only for attacks that
     * shouldPlayStart accepts. Light attacks with no dash impulse and no slash, pierce or ground
     * impact type stay silent at start.
     */
    public static void attackStart(LivingEntity actor, CombatAttack attack) {
        if (!shouldPlayStart(attack)) {
            return;
        }
        playOnce(
                actor,
                attack,
                "start",
                START_GATE_TICKS,
                actor.m_20185_(),
                actor.m_20186_(),
                actor.m_20189_(),
                startSound(attack),
                startVolume(attack),
                startPitch(attack));
    }

    /**
     * Treats the hit as primary feedback and passes the vector from m_20154_ as the committed
     * direction. When actor is null it passes Vec3.f_82478_ instead, and the full overload then
     * returns on the null actor.
     */
    public static void impact(LivingEntity actor, LivingEntity target, CombatAttack attack, GuardResult guard) {
        impact(actor, target, attack, guard, true, actor == null ? Vec3.f_82478_ : actor.m_20154_());
    }

    /**
     * Lets the caller mark a hit as secondary. Secondary hits still spawn impact particles, but
     * they play no impact sound and send no camera shake.
     */
    public static void impact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback) {
        impact(actor, target, attack, guard, primaryFeedback, actor == null ? Vec3.f_82478_ : actor.m_20154_());
    }

    /**
     * Feedback depends on the guard outcome. A clean block gets nothing, and a broken guard gets
     * only guard particles. An unblocked hit gets the gated impact sound when primary, then impact
     * particles, then a camera shake for heavy, dash, ground or greatsword attacks.
     */
    public static void impact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback,
            Vec3 committedDirection) {
        // Any null input drops the whole feedback without effect.
        if (actor == null || target == null || attack == null || guard == null) {
            return;
        }
        boolean cleanBlock = guard.blocked() && !guard.broken();
        if (cleanBlock) {
            // A clean guard gets no additional hit feedback here.
            return;
        }
        // Reached only when the guard is both blocked and broken, so no sound or shake follows.
        if (guard.blocked()) {
            spawnImpactParticles(actor, target, attack, guard, committedDirection);
            return;
        }
        // Only primary feedback plays the sound. The gate key holds actor and attack but not
        // target, so two primary hits on different targets within 4 ticks still produce one sound.
        if (primaryFeedback) {
            playOnce(
                    actor,
                    attack,
                    "impact",
                    IMPACT_GATE_TICKS,
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    hitSound(attack, guard),
                    hitVolume(attack),
                    hitPitch(attack, guard));
        }
        spawnImpactParticles(actor, target, attack, guard, committedDirection);
        if (primaryFeedback && !guard.blocked() && (attack.heavy()
                || attack.impactType() == CombatImpactType.DASH
                || attack.impactType() == CombatImpactType.GROUND
                || CombatMotionProfiles.isGreatsword(attack))) {
            // Heavy attacks, greatswords included, shake at 0.55. Non-heavy greatswords shake at
            // 0.28, and non-heavy dash or ground attacks at 0.32.
            ProcedureCameraShake.sendCombatImpact(actor, target, 2, attack.heavy()
                    ? 0.55F
                    : CombatMotionProfiles.isGreatsword(attack) ? 0.28F : 0.32F);
        }
    }

    /**
     * Delegates with active.elapsed(gameTime) as the elapsed tick count. A null active attack
     * draws nothing.
     */
    public static void weaponTrail(ServerPlayer player, ActiveCombatAttack active, Vec3 direction, long gameTime) {
        if (active == null) {
            return;
        }
        weaponTrail(player, active.attack(), direction, active.elapsed(gameTime));
    }

    /**
     * Each call draws one frame of the trail, placed by how far elapsedTicks has moved into the
     * attack's active window, so successive calls trace the sweep across the actor's front.
     */
    public static void weaponTrail(
            LivingEntity actor,
            CombatAttack attack,
            Vec3 direction,
            long elapsedTicks) {
        if (!(actor.m_9236_() instanceof ServerLevel level) || attack == null || direction == null) {
            return;
        }
        if (direction.m_82556_() < 0.0001) {
            return;
        }
        boolean greatsword = CombatMotionProfiles.isGreatsword(attack);
        Vec3 forward = horizontal(direction);
        // Gives the horizontal perpendicular of forward by mapping (x, z) to (z, -x). For example,
        // forward (0, 0, 1) gives side (1, 0, 0).
        Vec3 side = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        // Measures progress through the active window. The +1 makes the first active tick count.
        // With startup 4, active 6 and elapsed 6, this gives (6 - 4 + 1) / 6 = 0.5. Math.max keeps
        // a zero activeTicks from dividing by zero.
        double progress = Mth.m_14008_(
                (elapsedTicks - attack.startupTicks() + 1.0) / Math.max(1.0, attack.activeTicks()),
                0.0,
                1.0);
        // Ids ending in _2 reverse the sweep, which mirrors the arc.
        double sweepDirection = attack.id().endsWith("_2") ? -1.0 : 1.0;
        // Maps progress to a lateral position: progress 0 gives -1, 0.5 gives 0 and 1 gives 1, all
        // negated for _2 ids.
        double arc = (progress * 2.0 - 1.0) * sweepDirection;
        // Sets the anchor ahead of the actor, at 0.60 (greatsword) or 0.64 of m_20206_ up. It is
        // pushed 1.65 forward for greatswords and 1.28 otherwise.
        Vec3 base = actor.m_20182_()
                .m_82520_(0.0, actor.m_20206_() * (greatsword ? 0.60 : 0.64), 0.0)
                .m_82549_(forward.m_82490_(greatsword ? 1.65 : 1.28));
        // Matatabi attacks draw their own claw trail and skip every generic particle below.
        if (isMatatabi(attack)) {
            spawnMatatabiTrail(level, actor, attack, forward, side, base, progress, sweepDirection);
            return;
        }
        if (greatsword) {
            // Three points spread 0.42 apart around the arc, each further forward and lower. At i
            // = 0 the point sits at arc - 0.42 and 0.18 up; at i = 2 it sits at arc + 0.42, 0.18
            // down and 0.44 forward.
            for (int i = 0; i < 3; i++) {
                double lat = arc + ((i - 1) * 0.42);
                Vec3 point = base
                        .m_82549_(side.m_82490_(lat * 1.05))
                        .m_82549_(forward.m_82490_(i * 0.22))
                        .m_82520_(0.0, (1 - i) * 0.18, 0.0);
                level.m_8767_(
                        ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get(),
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        attack.heavy() ? 2 : 1,
                        0.025,
                        0.10,
                        0.025,
                        0.010);
            }
            // Heavy or dash greatsword swings add impact particles near the actor's base. They
            // slide from 0.78 to 1.13 ahead as progress goes from 0 to 1.
            if (attack.heavy() || attack.impactType() == CombatImpactType.DASH) {
                Vec3 feet = actor.m_20182_().m_82549_(forward.m_82490_(0.78 + progress * 0.35));
                level.m_8767_(
                        ModParticleTypes.NYCOMBAT_IMPACT.get(),
                        feet.f_82479_,
                        feet.f_82480_ + 0.08,
                        feet.f_82481_,
                        attack.heavy() ? 4 : 3,
                        0.22,
                        0.035,
                        0.22,
                        0.014);
            }
            return;
        }
        // Other weapons get a single particle that swings 0.72 of the arc to either side of the
        // anchor.
        double lat = arc * 0.72;
        Vec3 point = base.m_82549_(side.m_82490_(lat));
        level.m_8767_(
                trailParticle(attack),
                point.f_82479_,
                point.f_82480_,
                point.f_82481_,
                1,
                0.03,
                0.05,
                0.03,
                0.012);
    }

    /**
     * Feedback for a missed swing. Particles and the gated whiff sound are placed at 0.58 of the
     * actor's m_20206_ above its base.
     */
    public static void whiff(LivingEntity actor, CombatAttack attack) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = horizontal(actor.m_20154_());
        double y = actor.m_20186_() + actor.m_20206_() * 0.58;
        // Matatabi whiffs use their own claw particles and always play SWOOSH, with their own
        // volume and pitch.
        if (isMatatabi(attack)) {
            spawnMatatabiWhiff(level, actor, attack, look, y);
            playOnce(
                    actor,
                    attack,
                    "whiff",
                    WHIFF_GATE_TICKS,
                    actor.m_20185_(),
                    y,
                    actor.m_20189_(),
                    ModSounds.SWOOSH.get(),
                    attack.heavy() ? 0.34F : 0.22F,
                    attack.heavy() ? 0.88F : 1.42F);
            return;
        }
        // Spawns one generic puff 1.15 blocks along the flattened look vector, or two for heavy
        // attacks.
        level.m_8767_(
                trailParticle(attack),
                actor.m_20185_() + look.f_82479_ * 1.15,
                y,
                actor.m_20189_() + look.f_82481_ * 1.15,
                attack.heavy() ? 2 : 1,
                0.06,
                0.05,
                0.06,
                0.012);
        // Taijutsu attacks, detected by animation path, whiff with SWOOSH and the rest with a
        // vanilla event. Heavy swings are louder and lower pitched.
        playOnce(
                actor,
                attack,
                "whiff",
                WHIFF_GATE_TICKS,
                actor.m_20185_(),
                y,
                actor.m_20189_(),
                isTaijutsu(attack) ? ModSounds.SWOOSH.get() : SoundEvents.f_12315_,
                attack.heavy() ? 0.34F : 0.20F,
                attack.heavy() ? 0.72F : 1.35F);
    }

    public static void tickCleanup(long gameTime) {
        // Cleanup runs only on game times divisible by 40; calls at other times return
        // immediately.
        if (gameTime % 40L != 0L) {
            return;
        }
        // RECENT_SOUNDS only exists to suppress per-entity spam, so entries are dropped once
        // their gate can no longer be relevant instead of clearing the whole map.
        Iterator<Map.Entry<SoundKey, Long>> iterator = RECENT_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            // An 80-tick age is far past the largest gate of 5, so removing an entry cannot let a
            // repeat through early. At tick 200, an entry from 119 is removed, while one from 120
            // stays until the pass at 240.
            if (gameTime - iterator.next().getValue() > 80L) {
                iterator.remove();
            }
        }
    }

    /**
     * Guarded hits get guard particles only, and Matatabi hits get their own burst. Taijutsu hits
     * that are not slash, pierce or greatsword get contact-placed VFX first. All non-guard,
     * non-Matatabi hits then get generic particles chosen by impactParticle.
     */
    private static void spawnImpactParticles(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            Vec3 committedDirection) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Places the effect height at 0.58 of the target's m_20206_ above its base.
        double y = target.m_20186_() + target.m_20206_() * 0.58;
        if (guard.blocked()) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_GUARD.get(),
                    target.m_20185_(),
                    y,
                    target.m_20189_(),
                    4,
                    0.18,
                    0.22,
                    0.18,
                    0.018);
            return;
        }
        if (isMatatabi(attack)) {
            spawnMatatabiImpact(level, actor, target, attack);
            return;
        }
        // Taijutsu is decided by animation path, so weapon-like taijutsu (slash, pierce,
        // greatsword) skips the contact VFX.
        if (isTaijutsu(attack)
                && !CombatMotionProfiles.isGreatsword(attack)
                && attack.impactType() != CombatImpactType.SLASH
                && attack.impactType() != CombatImpactType.PIERCE) {
            VfxContact contact = resolveVfxContact(actor, target, attack, committedDirection);
            // Uses three tiers. An attack is heavy if flagged or damage >= 8, medium if dash,
            // damage >= 5.8 or knockback >= 0.58, and light otherwise.
            boolean heavyImpact = attack.heavy() || attack.damage() >= 8.0F;
            boolean mediumImpact = !heavyImpact
                    && (attack.impactType() == CombatImpactType.DASH || attack.damage() >= 5.8F
                            || attack.knockback() >= 0.58F);
            // Scale grows with damage within each tier. Heavy damage 10 gives 1.08 + 0.35 = 1.43,
            // medium damage 6 gives 0.84 + 0.15 = 0.99, and light damage 4 gives 0.48 + 0.14 =
            // 0.62.
            float effectScale = heavyImpact
                    ? Mth.m_14036_(1.08F + attack.damage() * 0.035F, 1.28F, 1.62F)
                    : mediumImpact
                            ? Mth.m_14036_(0.84F + attack.damage() * 0.025F, 0.96F, 1.18F)
                            : Mth.m_14036_(0.48F + attack.damage() * 0.035F, 0.58F, 0.78F);
            ResourceLocation effect = heavyImpact
                    ? NydoTaijutsuVfx.HIT_WHITE_HEAVY
                    : mediumImpact ? NydoTaijutsuVfx.HIT_WHITE : NydoTaijutsuVfx.HIT_WHITE_LIGHT;
            // The hit effect passes actor before target, while the lift effect below passes them
            // in the opposite order.
            NydoVfx.play(level, effect, contact.point(), contact.incoming(), actor, target, effectScale, 0, 96.0);
            // Only show the lift effect when the target is actually moving upward.
            double actualLift = target.m_20184_().f_82480_;
            // Needs verticalKnockback of 0.55 or more, and a vertical value already read from the
            // target of at least 0.32. The lift therefore shows only if that motion was applied
            // before this call.
            if (attack.verticalKnockback() >= 0.55F && actualLift >= 0.32) {
                // For example, verticalKnockback 0.8 gives 0.72 + 0.288 = 1.008.
                float liftScale = Mth.m_14036_(0.72F + attack.verticalKnockback() * 0.36F, 0.92F, 1.42F);
                // The lift starts near the target's base, 0.18 of its height up, and points
                // straight up.
                Vec3 liftOrigin = new Vec3(
                        target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.18,
                        target.m_20189_());
                NydoVfx.play(
                        level,
                        NydoTaijutsuVfx.LIFT_WHITE,
                        liftOrigin,
                        new Vec3(0.0, 1.0, 0.0),
                        target,
                        actor,
                        liftScale,
                        0,
                        96.0);
            }
        }
        SimpleParticleType particle = impactParticle(attack);
        boolean greatsword = CombatMotionProfiles.isGreatsword(attack);
        // Heavy slash particles spawn 4 for greatswords and 2 otherwise. Basic or Lee slash
        // particles spawn 1. Any other particle spawns 8 for heavy attacks and 4 otherwise.
        int count = particle == ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get()
                ? (greatsword ? 4 : 2)
                : particle == ModParticleTypes.NYCOMBAT_SLASH_BASIC.get()
                        || particle == ModParticleTypes.NYCOMBAT_SLASH_LEE.get()
                ? 1
                : (attack.heavy() ? 8 : 4);
        double spread = greatsword ? 0.34 : 0.22;
        // Ground impacts pass 0.025 as the final value instead of 0.10, and greatswords use a
        // wider box.
        level.m_8767_(
                particle,
                target.m_20185_(),
                y,
                target.m_20189_(),
                count,
                spread,
                greatsword ? 0.36 : 0.28,
                spread,
                attack.impactType() == CombatImpactType.GROUND ? 0.025 : 0.10);
        // Heavy, dash and greatsword hits add a small impact burst: 4 particles for greatswords
        // and 2 otherwise.
        if (attack.heavy() || attack.impactType() == CombatImpactType.DASH || greatsword) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_IMPACT.get(),
                    target.m_20185_(),
                    y,
                    target.m_20189_(),
                    greatsword ? 4 : 2,
                    greatsword ? 0.10 : 0.06,
                    greatsword ? 0.08 : 0.05,
                    greatsword ? 0.10 : 0.06,
                    0.012);
        }
    }

    /**
     * Draws 2 claw streaks, or 3 for heavy attacks or any id containing rend, fanned across the
     * sweep. It adds flame embers for blue-flame, heavy or dashing attacks.
     */
    private static void spawnMatatabiTrail(
            ServerLevel level,
            LivingEntity actor,
            CombatAttack attack,
            Vec3 forward,
            Vec3 side,
            Vec3 base,
            double progress,
            double sweepDirection) {
        double arc = (progress * 2.0 - 1.0) * sweepDirection;
        boolean blue = isMatatabiBlueFlame(attack);
        boolean heavy = attack.heavy() || attack.id().contains("rend");
        int claws = heavy ? 3 : 2;
        for (int claw = 0; claw < claws; claw++) {
            // Lanes are centred on zero. Three claws get offsets -0.18, 0 and 0.18, and two claws
            // get -0.09 and 0.09.
            double lane = (claw - ((claws - 1) * 0.5)) * 0.18;
            double lead = heavy ? claw * 0.10 : claw * 0.06;
            // The sine term lifts each streak by up to 0.24 at mid-swing and back to 0 at both
            // ends. Each later claw sits 0.10 lower and leads slightly further forward.
            Vec3 point = base
                    .m_82549_(side.m_82490_(arc * (heavy ? 1.28 : 1.02) + lane))
                    .m_82549_(forward.m_82490_(progress * (heavy ? 0.82 : 0.48) + lead))
                    .m_82520_(0.0, 0.20 - claw * 0.10 + Math.sin(progress * Math.PI) * 0.24, 0.0);
            // The spread follows side scaled by 0.10, so claws scatter along the sweep axis rather
            // than randomly.
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(),
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    side.f_82479_ * 0.10,
                    0.035,
                    side.f_82481_ * 0.10,
                    0.020);
        }
        // Embers ride 1.15 to 1.85 ahead as progress runs, tracking 0.64 of the arc. Blue flame
        // gets 3 embers instead of 2.
        if (blue || heavy || attack.dashImpulse() > 0.0) {
            Vec3 ember = actor.m_20182_()
                    .m_82520_(0.0, actor.m_20206_() * 0.55, 0.0)
                    .m_82549_(forward.m_82490_(1.15 + progress * 0.70))
                    .m_82549_(side.m_82490_(arc * 0.64));
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(),
                    ember.f_82479_,
                    ember.f_82480_,
                    ember.f_82481_,
                    blue ? 3 : 2,
                    0.10,
                    0.12,
                    0.10,
                    blue ? 0.030 : 0.018);
        }
    }

    /**
     * Places claw marks in a fan in front of the actor: 3 for heavy attacks, 1.70 out, or 2
     * otherwise, 1.28 out. Blue-flame attacks add a flame puff.
     */
    private static void spawnMatatabiWhiff(
            ServerLevel level,
            LivingEntity actor,
            CombatAttack attack,
            Vec3 look,
            double y) {
        Vec3 side = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
        double range = attack.heavy() ? 1.70 : 1.28;
        int count = attack.heavy() ? 3 : 2;
        for (int i = 0; i < count; i++) {
            // Three claws sit at -0.22, 0 and 0.22 from centre, and two at -0.11 and 0.11. Each
            // later claw is 0.12 further and 0.08 lower.
            double lane = (i - ((count - 1) * 0.5)) * 0.22;
            Vec3 point = actor.m_20182_()
                    .m_82549_(look.m_82490_(range + i * 0.12))
                    .m_82549_(side.m_82490_(lane))
                    .m_82520_(0.0, actor.m_20206_() * 0.60 - i * 0.08, 0.0);
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(),
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    side.f_82479_ * 0.06,
                    0.04,
                    side.f_82481_ * 0.06,
                    0.018);
        }
        if (isMatatabiBlueFlame(attack)) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(),
                    actor.m_20185_() + look.f_82479_ * 1.35,
                    y,
                    actor.m_20189_() + look.f_82481_ * 1.35,
                    3,
                    0.12,
                    0.10,
                    0.12,
                    0.020);
        }
    }

    /**
     * Here heavy also covers any dash impulse, unlike the flag used by other paths.
     */
    private static void spawnMatatabiImpact(
            ServerLevel level,
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack) {
        boolean blue = isMatatabiBlueFlame(attack);
        boolean heavy = attack.heavy() || attack.dashImpulse() > 0.0;
        double y = target.m_20186_() + target.m_20206_() * 0.62;
        // Blue flame takes precedence at 9 claws even when heavy. Otherwise heavy attacks get 8
        // and light ones 5.
        int clawCount = blue ? 9 : heavy ? 8 : 5;
        level.m_8767_(
                ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(),
                target.m_20185_(),
                y,
                target.m_20189_(),
                clawCount,
                0.32,
                0.28,
                0.32,
                heavy ? 0.040 : 0.030);
        // Blue flame adds 16 flame particles and other heavy attacks 7. A separate impact burst at
        // the target's middle follows for heavy attacks.
        if (blue || heavy) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(),
                    target.m_20185_(),
                    y + 0.04,
                    target.m_20189_(),
                    blue ? 16 : 7,
                    0.30,
                    0.42,
                    0.30,
                    blue ? 0.036 : 0.022);
        }
        if (heavy) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_IMPACT.get(),
                    target.m_20185_(),
                    target.m_20227_(0.5),
                    target.m_20189_(),
                    2,
                    0.08,
                    0.06,
                    0.08,
                    0.010);
        }
    }

    /**
     * Checks run in order, so a Matatabi or Rock Lee id wins over a greatsword profile.
     */
    private static SimpleParticleType trailParticle(CombatAttack attack) {
        if (isMatatabi(attack)) {
            return ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get();
        }
        if (isRockLee(attack)) {
            return ModParticleTypes.NYCOMBAT_SLASH_LEE.get();
        }
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get();
        }
        return ModParticleTypes.NYCOMBAT_SLASH_BASIC.get();
    }

    /**
     * Blue flame is checked before plain Matatabi, because blue-flame ids also start with
     * matatabi_. Slash and pierce hits reuse the trail particle, so a cut leaves the same mark as
     * its trail.
     */
    private static SimpleParticleType impactParticle(CombatAttack attack) {
        if (isMatatabiBlueFlame(attack)) {
            return ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get();
        }
        if (isMatatabi(attack)) {
            return ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get();
        }
        if (attack.impactType() == CombatImpactType.SLASH
                || attack.impactType() == CombatImpactType.PIERCE) {
            return trailParticle(attack);
        }
        if (isRockLee(attack)) {
            return ModParticleTypes.NYCOMBAT_SLASH_LEE.get();
        }
        return ModParticleTypes.NYCOMBAT_IMPACT.get();
    }

    /**
     * Checks run in order: id-based families, then taijutsu animation, then greatsword, then
     * impact type. A Rock Lee attack therefore starts with SWOOSH even when it is a ground hit.
     */
    private static SoundEvent startSound(CombatAttack attack) {
        if (isMatatabiBlueFlame(attack)) {
            return ModSounds.FLAMETHROW.get();
        }
        if (isMatatabi(attack)) {
            return attack.dashImpulse() > 0.0
                    ? ModSounds.SWOOSH.get()
                    : attack.heavy() ? ModSounds.MATATABI_ROAR2.get() : ModSounds.THROWPUNCH.get();
        }
        if (isRockLee(attack)) {
            return ModSounds.SWOOSH.get();
        }
        if (isTaijutsu(attack)) {
            return attack.impactType() == CombatImpactType.GROUND
                    ? ModSounds.GROUNDSHOCK.get()
                    : ModSounds.SWOOSH.get();
        }
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return SoundEvents.f_12316_;
        }
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> attack.heavy() ? SoundEvents.f_12316_ : SoundEvents.f_12317_;
            case GROUND -> SoundEvents.f_11668_;
            case KICK, DASH, BLUNT -> SoundEvents.f_12315_;
            default -> attack.heavy() ? SoundEvents.f_12316_ : SoundEvents.f_12315_;
        };
    }

    /**
     * A null attack never plays a start sound.
     */
    private static boolean shouldPlayStart(CombatAttack attack) {
        if (attack == null) {
            return false;
        }
        return attack.heavy()
                || attack.dashImpulse() > 0.0
                || attack.impactType() == CombatImpactType.SLASH
                || attack.impactType() == CombatImpactType.PIERCE
                || attack.impactType() == CombatImpactType.GROUND;
    }

    /**
     * Follows the same family order as startSound. Matatabi and Rock Lee treat dash impulse like
     * heavy, while taijutsu only checks the heavy flag.
     */
    private static SoundEvent hitSound(CombatAttack attack, GuardResult guard) {
        if (guard.blocked()) {
            return SoundEvents.f_12346_;
        }
        if (isMatatabiBlueFlame(attack)) {
            return ModSounds.FLAMETHROW.get();
        }
        if (isMatatabi(attack)) {
            return (attack.heavy() || attack.dashImpulse() > 0.0)
                    ? ModSounds.BONECRACK.get()
                    : ModSounds.THROWPUNCH.get();
        }
        if (isRockLee(attack)) {
            return (attack.heavy() || attack.dashImpulse() > 0.0)
                    ? ModSounds.BONECRACK.get()
                    : ModSounds.THROWPUNCH.get();
        }
        if (isTaijutsu(attack)) {
            if (attack.impactType() == CombatImpactType.GROUND) {
                return ModSounds.GROUNDSHOCK.get();
            }
            return attack.heavy() ? ModSounds.BONECRACK.get() : ModSounds.THROWPUNCH.get();
        }
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return SoundEvents.f_12313_;
        }
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> attack.heavy() ? SoundEvents.f_12313_ : SoundEvents.f_12317_;
            case GROUND -> SoundEvents.f_11668_;
            case KICK, DASH, BLUNT -> attack.heavy() ? SoundEvents.f_12313_ : SoundEvents.f_12318_;
            case CHAKRA -> SoundEvents.f_12313_;
            default -> attack.heavy() ? SoundEvents.f_12313_ : SoundEvents.f_12318_;
        };
    }

    /**
     * Volume depends only on greatsword profile and impact type, not on the id-based families.
     */
    private static float startVolume(CombatAttack attack) {
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return attack.heavy() ? 0.96F : 0.84F;
        }
        return switch (attack.impactType()) {
            case GROUND, BLUNT -> 0.82F;
            case DASH -> 0.72F;
            default -> attack.heavy() ? 0.76F : 0.48F;
        };
    }

    private static float startPitch(CombatAttack attack) {
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return attack.heavy() ? 0.62F : 0.72F;
        }
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> 1.18F;
            case GROUND -> 0.74F;
            case KICK, DASH -> 1.05F;
            default -> attack.heavy() ? 0.86F : 1.20F;
        };
    }

    private static float hitVolume(CombatAttack attack) {
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return attack.heavy() ? 1.0F : 0.9F;
        }
        return switch (attack.impactType()) {
            case GROUND, DASH -> 0.92F;
            case KICK, BLUNT -> 0.84F;
            default -> attack.heavy() ? 0.82F : 0.62F;
        };
    }

    /**
     * A blocked guard returns 0.72 when broken and 0.90 otherwise, ahead of every other rule.
     */
    private static float hitPitch(CombatAttack attack, GuardResult guard) {
        if (guard.blocked()) {
            return guard.broken() ? 0.72F : 0.90F;
        }
        if (CombatMotionProfiles.isGreatsword(attack)) {
            return attack.heavy() ? 0.66F : 0.76F;
        }
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> 1.18F;
            case GROUND -> 0.70F;
            case DASH -> 0.96F;
            default -> attack.heavy() ? 0.88F : 1.06F;
        };
    }

    private static boolean isRockLee(CombatAttack attack) {
        // Null-checks the attack and its id, then matches the id by prefix; for example,
        // rock_lee_jab matches.
        return attack != null && attack.id() != null && attack.id().startsWith("rock_lee_");
    }

    private static boolean isMatatabi(CombatAttack attack) {
        return attack != null && attack.id() != null && attack.id().startsWith("matatabi_");
    }

    private static boolean isMatatabiBlueFlame(CombatAttack attack) {
        // isMatatabi has already checked id for null before contains runs.
        return isMatatabi(attack) && attack.id().contains("blue_flame");
    }

    /**
     * Taijutsu is matched on the animation path, not the attack id.
     */
    private static boolean isTaijutsu(CombatAttack attack) {
        return attack != null
                && attack.animation() != null
                && attack.animation().startsWith("combat/nydo/");
    }

    /**
     * Aims at the target at a height set by impact type and starts from the actor at the same
     * height fraction, nudged along the committed direction. NydoTaijutsuImpactGeometry then
     * resolves the contact on the target's slightly grown box. The point is pulled back 0.018
     * against the incoming direction.
     */
    private static VfxContact resolveVfxContact(
            LivingEntity actor, LivingEntity target, CombatAttack attack, Vec3 committedDirection) {
        double fraction = strikeFraction(attack.impactType());
        // A 1.8-tall target hit by a kick aims 1.8 * 0.46 = 0.828 above its base. Math.max keeps
        // the upper limit from dropping below 0.08 for very short entities.
        Vec3 targetAim = new Vec3(
                target.m_20185_(),
                target.m_20186_() + Mth.m_14008_(
                        target.m_20206_() * fraction,
                        0.08,
                        Math.max(0.08, target.m_20206_() - 0.04)),
                target.m_20189_());
        // The fallback direction runs from the actor's position toward the aim point.
        Vec3 fallback = targetAim.m_82546_(actor.m_20182_());
        Vec3 committed = safeDirection(committedDirection, fallback);
        // The forward nudge is the smaller of 0.32 and 0.28 of m_20205_; for example, 0.6 gives
        // 0.168.
        Vec3 origin = new Vec3(
                actor.m_20185_(),
                actor.m_20186_() + Mth.m_14008_(
                        actor.m_20206_() * fraction,
                        0.12,
                        Math.max(0.12, actor.m_20206_() - 0.06)),
                actor.m_20189_()).m_82549_(committed.m_82490_(Math.min(0.32, actor.m_20205_() * 0.28)));
        // The target box is grown by 0.012 before contact resolution.
        AABB surface = target.m_20191_().m_82400_(0.012);
        NydoTaijutsuImpactGeometry.Contact contact = NydoTaijutsuImpactGeometry.resolve(
                surface, origin, committed, targetAim);
        return new VfxContact(
                contact.point().m_82546_(contact.incoming().m_82490_(0.018)),
                contact.incoming());
    }

    /**
     * A null type and any unlisted type both aim at 0.58 of the height, and ground hits aim low at
     * 0.20.
     */
    private static double strikeFraction(CombatImpactType type) {
        if (type == null) {
            return 0.58;
        }
        return switch (type) {
            case GROUND -> 0.20;
            case KICK -> 0.46;
            case DASH -> 0.54;
            case CHAKRA -> 0.64;
            default -> 0.58;
        };
    }

    /**
     * Uses value only when all three components are finite and its m_82556_ exceeds 1e-8,
     * otherwise fallback. If neither qualifies, (0, 0, 1) is returned, so callers always get a
     * non-zero direction.
     */
    private static Vec3 safeDirection(Vec3 value, Vec3 fallback) {
        Vec3 candidate = value != null
                && Double.isFinite(value.f_82479_)
                && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_)
                && value.m_82556_() > 1.0e-8
                ? value
                : fallback;
        return candidate != null && candidate.m_82556_() > 1.0e-8
                ? candidate.m_82541_()
                : new Vec3(0.0, 0.0, 1.0);
    }

    private record VfxContact(Vec3 point, Vec3 incoming) {
    }

    /**
     * Drops the vertical component. A nearly vertical input yields Vec3.f_82478_, which leaves
     * weaponTrail and whiff effects with no forward offset.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    private static void playOnce(
            LivingEntity actor,
            CombatAttack attack,
            String lane,
            long gateTicks,
            double x,
            double y,
            double z,
            SoundEvent sound,
            float volume,
            float pitch) {
        // Null inputs and non-positive volume play nothing and leave the map unchanged.
        if (actor == null || attack == null || sound == null || volume <= 0.0F) {
            return;
        }
        long now = actor.m_9236_().m_46467_();
        // Falls back to familyId when id is null, so null-id attacks in one family share a gate.
        SoundKey key = new SoundKey(
                actor.m_20148_(),
                lane,
                attack.id() == null ? attack.familyId() : attack.id());
        Long last = RECENT_SOUNDS.get(key);
        // A repeat exactly gateTicks later is still skipped: with gate 4 and a last play at 100,
        // tick 104 is skipped and 105 plays. The stored tick only moves when a sound plays.
        if (last != null && now - last <= gateTicks) {
            return;
        }
        RECENT_SOUNDS.put(key, now);
        // Player actors play under PLAYERS and all other actors under HOSTILE.
        actor.m_9236_().m_6263_(
                null,
                x,
                y,
                z,
                sound,
                actor instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE,
                volume,
                pitch);
    }

    /**
     * Record equality over all three components lets it serve as the RECENT_SOUNDS key.
     */
    private record SoundKey(UUID actorId, String lane, String attackId) {
    }
}
