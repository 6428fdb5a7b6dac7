/*
 * Keeps each player's combat state on the server and moves it forward through attack inputs, guard
 * changes, movement dashes and a per-tick update. Every entry point resolves the held item's
 * weapon profile and combat style, refreshes max stamina and dash charges from progression, checks
 * the state's timers, then spends stamina and starts an attack, guard or dash. State lives in one
 * concurrent map keyed by player UUID, created on first use with the enabled flag read from
 * persistent data. Changes are pushed to the owning player as a state sync packet and to watchers
 * as visual state. Inputs that arrive while the player is busy are buffered and replayed from tick
 * once acting is allowed again.
 */
package net.quavivel.combat.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.AttackExecutor;
import net.quavivel.combat.attack.AttackResult;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackTuner;
import net.quavivel.combat.lockon.LockOnManager;
import net.quavivel.combat.network.NYCombatLockOnSyncMessage;
import net.quavivel.combat.network.NYCombatStateSyncMessage;
import net.quavivel.combat.network.NYCombatVisualStateMessage;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.stylefight.effects.StyleFightEffects;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.init.ModSounds;
import net.quavivel.network.QuavivelNetwork;

public final class NYCombatManager {
    /**
     * One state per player UUID. Entries are created lazily by getState and removed only by
     * forget, so everything except the persisted enabled flag lives only as long as the entry
     * does.
     */
    private static final Map<UUID, NYCombatState> STATES = new ConcurrentHashMap<>();

    private NYCombatManager() {
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap creates at most one state per UUID even under
     * concurrent calls. The persistent enabled flag is read only when the entry is created; later
     * calls return the cached state and do not re-read it, so toggle must write both the state and
     * the persistent data.
     */
    public static NYCombatState getState(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), ignored -> {
            NYCombatState state = new NYCombatState();
            state.setEnabled(player.getPersistentData().m_128471_(NYCombatState.PERSISTENT_KEY));
            return state;
        });
    }

    /**
     * Writing the new flag to persistent data straight away means a state rebuilt after forget
     * starts with the same value. Disabling also clears lock-on without the third-argument option,
     * pushes the empty lock-on to the client and stops any combat animation. Both branches end by
     * syncing the owner's state and the visual state seen by watchers.
     */
    public static void toggle(ServerPlayer player) {
        NYCombatState state = getState(player);
        state.setEnabled(!state.isEnabled());
        player.getPersistentData().m_128379_(NYCombatState.PERSISTENT_KEY, state.isEnabled());
        if (state.isEnabled()) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.enabled"), true);
        } else {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.disabled"), true);
            LockOnManager.clear(player, state, false);
            syncLockOn(player);
            PlayerAnimationCombatBridge.clear(player);
        }
        syncState(player);
        syncVisualState(player);
    }

    /**
     * Checks run in a fixed order: disabled or jutsu-busy players are rejected first, then
     * stagger, guard break and guarding drop the input silently without buffering it. Stats are
     * refreshed before the cost is computed so the stamina check uses the current style's maximum.
     * Stamina is only tested here and is charged after the attack actually executes.
     */
    public static void handleInput(ServerPlayer player, NYCombatInputType input) {
        NYCombatState state = getState(player);
        if (!state.isEnabled()) {
            return;
        }
        if (NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)) {
            // Clearing the buffer here stops an earlier queued input from firing once the jutsu
            // ends.
            state.clearBufferedInput();
            syncState(player);
            return;
        }
        long tick = player.m_9236_().m_46467_();
        if (state.isParryStaggered(tick) || state.isGuardBroken(tick) || state.isGuarding(tick)) {
            return;
        }

        WeaponProfile profile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = CombatStyleRegistry.resolve(player, profile);
        applyProgressionStats(player, state, style);
        // A dash attack still on cooldown falls back to a light attack.
        NYCombatInputType resolvedInput = input == NYCombatInputType.DASH && !state.canDashAttack(tick) ? NYCombatInputType.LIGHT : input;
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        int staminaCost = NYCombatStaminaProfiles.attackCost(style, resolvedInput, profile);
        // An input that cannot be paid for is neither buffered nor executed, and any older
        // buffered input is discarded too.
        if (!state.hasStamina(staminaCost)) {
            state.clearBufferedInput();
            syncState(player);
            return;
        }
        ActiveCombatAttack active = state.getActiveAttack();
        // Inside the active attack's cancel window the attack is dropped and the action cooldown
        // cleared, so the new attack starts on this tick instead of waiting for the old one to
        // finish.
        if (active != null && active.canCancelIntoNext(tick) && !state.isDashLocked(tick)) {
            state.setActiveAttack(null);
            state.clearActionCooldown(tick);
        } else if (state.isCoolingDown(tick) || state.isDashLocked(tick) || state.hasActiveAttack(tick)) {
            // The original input is buffered, not resolvedInput, so a buffered DASH is resolved
            // again against the dash cooldown when tick replays it. The buffer window comes from
            // the active attack or defaults to 8 ticks when there is none.
            int bufferTicks = active != null ? active.attack().inputBufferTicks() : 8;
            state.bufferInput(input, tick, bufferTicks);
            return;
        }

        // The style may return null for an input it has no attack for, in which case nothing is
        // charged or synced.
        CombatAttack attack = style.attackFor(player, state, resolvedInput, profile);
        if (attack == null) {
            return;
        }
        attack = CombatAttackTuner.tune(player, state, style, attack);

        AttackResult result = AttackExecutor.begin(player, state, style, attack);
        if (result.executed()) {
            // Only bare-fist light and heavy attacks train the block under the crosshair; dash
            // attacks never do.
            if (profile == WeaponProfileRegistry.FIST && (resolvedInput == NYCombatInputType.LIGHT || resolvedInput == NYCombatInputType.HEAVY)) {
                trainLookedBlock(player, attack);
            }
            // The regen delay passed in is the style's base delay adjusted by progression, so a
            // successful attack also postpones stamina regeneration.
            state.trySpendStamina(staminaCost, tick, NYCombatProgression.staminaRegenDelayTicks(player, style.id(), staminaProfile.regenDelayTicks()));
            // The dash-attack cooldown starts either for a resolved DASH input or for any attack
            // with a positive dash impulse, so a light attack that lunges also puts dash attacks
            // on cooldown.
            if (resolvedInput == NYCombatInputType.DASH || attack.dashImpulse() > 0.0) {
                state.startDashAttackCooldown(
                        tick,
                        NYCombatCooldownProfiles.dashAttackCooldownTicks(player, style, attack),
                        NYCombatCooldownProfiles.dashAttackMovementLockTicks(style));
            }
            syncState(player);
        }
    }

    /**
     * Releasing guard is always accepted, because nextGuarding is false whenever guarding is
     * false. Raising guard is refused while disabled, on cooldown, staggered, guard-broken,
     * mid-attack or during a forward-hand jutsu.
     */
    public static void setGuard(ServerPlayer player, boolean guarding) {
        NYCombatState state = getState(player);
        long tick = player.m_9236_().m_46467_();
        boolean nextGuarding = guarding
                && state.isEnabled()
                && !state.isCoolingDown(tick)
                && !state.isParryStaggered(tick)
                && !state.isGuardBroken(tick)
                && !state.hasActiveAttack(tick)
                && !NYCombatJutsuCompat.hasActiveForwardHandJutsu(player);
        // When the guard state would not change, the method returns early without sending packets,
        // so repeated requests cost nothing.
        if (state.isGuarding(tick) == nextGuarding) {
            return;
        }
        state.setGuarding(nextGuarding, tick);
        if (nextGuarding) {
            // Raising guard empties the input buffer so queued attacks do not fire when guard
            // drops; dropping guard clears the guard animation instead.
            state.clearBufferedInput();
        } else {
            PlayerAnimationCombatBridge.clear(player);
        }
        syncState(player);
        syncVisualState(player);
    }

    /**
     * A dash is refused unless the state allows one and the player is not staggered, cooling down
     * or guarding, followed by a set of checks on the player entity and its abilities, and no
     * forward-hand jutsu is active. Rejections happen before any stamina is spent.
     */
    public static void handleDash(ServerPlayer player, CombatDashDirection direction) {
        NYCombatState state = getState(player);
        long tick = player.m_9236_().m_46467_();
        if (!state.canDash(tick)
                || state.isParryStaggered(tick)
                || state.isCoolingDown(tick)
                || state.isGuarding(tick)
                || !player.m_6084_()
                || player.m_5833_()
                || player.m_20159_()
                || player.m_21255_()
                || player.m_150110_().f_35935_
                || player.m_6117_()
                || NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)) {
            return;
        }

        // Facing is flattened to the horizontal plane; when the look direction has almost no
        // horizontal part, horizontal returns a vector that fails this same threshold and the dash
        // is abandoned.
        Vec3 forward = horizontal(player.m_20154_());
        if (forward.m_82556_() < 0.0001) {
            return;
        }
        // Horizontal perpendicular to the facing direction.
        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        Vec3 movement = switch (direction) {
            case FORWARD -> forward;
            case BACKWARD -> forward.m_82490_(-1.0);
            case LEFT -> left;
            case RIGHT -> left.m_82490_(-1.0);
        };
        boolean grounded = player.m_20096_();
        // Base speeds favour forward dashes. In the air each is scaled by 0.78, so a forward dash
        // goes from 1.30 to 1.014.
        double speed = switch (direction) {
            case FORWARD -> 1.30;
            case BACKWARD -> 1.12;
            case LEFT, RIGHT -> 1.16;
        };
        if (!grounded) {
            speed *= 0.78;
        }
        // Cancel the dash if the start of its path is blocked.
        Vec3 probe = movement.m_82490_(Math.min(0.68, speed * 0.55));
        if (!player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(probe))) {
            return;
        }
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = CombatStyleRegistry.resolve(player, weaponProfile);
        applyProgressionStats(player, state, style);
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        int staminaCost = NYCombatStaminaProfiles.movementDashCost(style);
        // Stamina is charged here, after the path check but before the dash starts. On failure the
        // client is synced so its stamina display stays correct.
        if (!state.trySpendStamina(staminaCost, tick, NYCombatProgression.staminaRegenDelayTicks(player, style.id(), staminaProfile.regenDelayTicks()))) {
            syncState(player);
            return;
        }
        speed *= NYCombatProgression.movementDashSpeedMultiplier(player, style.id());
        // startDash receives the style's movement-dash cooldown; the player's velocity is set
        // right after, so the state and the motion change on the same tick.
        state.startDash(tick, NYCombatCooldownProfiles.movementDashCooldownTicks(style));
        Vec3 motion = player.m_20184_();
        // A grounded dash gets a small upward component of at least 0.06 while keeping any larger
        // existing vertical speed. An airborne dash keeps its vertical speed unchanged.
        double verticalVelocity = grounded ? Math.max(0.06, motion.f_82480_) : motion.f_82480_;
        player.m_20334_(movement.f_82479_ * speed, verticalVelocity, movement.f_82481_ * speed);
        player.f_19812_ = true;
        player.f_19864_ = true;
        // The animation choice depends on the world time, the entity id, the direction, whether
        // the player is grounded and the style, so repeated dashes vary.
        DashAnimation dashAnimation = dashAnimation(player, direction, grounded, style.id());
        PlayerAnimationCombatBridge.play(
                player,
                dashAnimation.id(),
                dashAnimation.durationTicks(),
                dashAnimation.speed(),
                dashAnimation.mirror());
        player.m_9236_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                ModSounds.SWOOSH.get(),
                SoundSource.PLAYERS,
                0.42F,
                1.35F);
        syncState(player);
    }

    /**
     * Stats are refreshed first so the sent maximum stamina and dash charges match the weapon and
     * style held right now. The packet goes only to the owning player and carries every timer as
     * remaining ticks plus total duration, which gives the client what it needs for progress bars.
     */
    public static void syncState(ServerPlayer player) {
        NYCombatState state = getState(player);
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = CombatStyleRegistry.resolve(player, weaponProfile);
        applyProgressionStats(player, state, style);
        long tick = player.m_9236_().m_46467_();
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NYCombatStateSyncMessage(
                        state.isEnabled(),
                        state.isGuarding(tick),
                        state.getGuardMeter(),
                        state.guardBrokenTicksRemaining(tick),
                        state.parryStaggerTicksRemaining(tick),
                        state.getStamina(),
                        state.getMaxStamina(),
                        state.movementDashReadyTicks(tick),
                        state.movementDashCooldownDuration(tick),
                        state.cooldownRemaining(NYCombatCooldownLane.DASH_ATTACK, tick),
                        state.cooldownDuration(NYCombatCooldownLane.DASH_ATTACK),
                        state.cooldownRemaining(NYCombatCooldownLane.ACTION, tick),
                        state.cooldownDuration(NYCombatCooldownLane.ACTION),
                        state.getDashCharges(),
                        state.getMaxDashCharges()));
    }

    /**
     * Sends the current lock-on target id to the owning player only.
     */
    public static void syncLockOn(ServerPlayer player) {
        NYCombatState state = getState(player);
        QuavivelNetwork.PACKET_HANDLER.send(
            PacketDistributor.PLAYER.with(() -> player),
            new NYCombatLockOnSyncMessage(state.getLockOnTargetId()));
    }

    /**
     * The entity id tells receivers which player the enabled, guarding and style values belong to;
     * the packet goes to the player and everyone tracking them.
     */
    public static void syncVisualState(ServerPlayer player) {
        NYCombatState state = getState(player);
        long tick = player.m_9236_().m_46467_();
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new NYCombatVisualStateMessage(
                        player.m_19879_(),
                        state.isEnabled(),
                        state.isGuarding(tick),
                        NYCombatProgression.selectedStyle(player)));
    }

    /**
     * Carries the same payload as syncVisualState, but sends the target's state to a single
     * viewer.
     */
    public static void syncVisualStateTo(ServerPlayer target, ServerPlayer viewer) {
        NYCombatState state = getState(target);
        long tick = target.m_9236_().m_46467_();
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new NYCombatVisualStateMessage(
                        target.m_19879_(),
                        state.isEnabled(),
                        state.isGuarding(tick),
                        NYCombatProgression.selectedStyle(target)));
    }

    /**
     * Guard meter and guarding are captured before any updates so that changes made during this
     * tick can be detected at the end. Lock-on and the attack executor update first, then stats
     * are refreshed so the regen interval handed to state.tick uses the current style.
     */
    public static void tick(ServerPlayer player) {
        NYCombatState state = getState(player);
        int beforeGuard = state.getGuardMeter();
        long tick = player.m_9236_().m_46467_();
        boolean guardingBefore = state.isGuarding(tick);

        LockOnManager.tick(player, state);
        AttackExecutor.tick(player, state);
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = CombatStyleRegistry.resolve(player, weaponProfile);
        applyProgressionStats(player, state, style);
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        state.tick(tick, player.m_20096_(), NYCombatProgression.staminaRegenIntervalTicks(player, style.id(), staminaProfile.regenIntervalTicks()));
        // A parry-staggered player is almost frozen horizontally.
        if (state.isParryStaggered(tick)) {
            Vec3 motion = player.m_20184_();
            if (motion.m_165925_() > 0.0004) {
                player.m_20334_(motion.f_82479_ * 0.10, motion.f_82480_, motion.f_82481_ * 0.10);
                player.f_19812_ = true;
                player.f_19864_ = true;
            }
        }
        StyleFightEffects.tick(player, state);

        ActiveCombatAttack activeAttack = state.getActiveAttack();
        // Buffered input is replayed in two cases: inside the active attack's cancel window, or
        // when fully idle. Both paths go back through handleInput, which repeats every check and
        // may buffer the input again.
        if (activeAttack != null && activeAttack.canCancelIntoNext(tick) && !state.isDashLocked(tick) && !state.isParryStaggered(tick) && !state.isGuarding(tick) && !state.isGuardBroken(tick)) {
            state.consumeBufferedInput(tick).ifPresent(input -> handleInput(player, input));
        } else if (!state.hasActiveAttack(tick) && !state.isCoolingDown(tick) && !state.isDashLocked(tick) && !state.isParryStaggered(tick) && !state.isGuarding(tick) && !state.isGuardBroken(tick)) {
            state.consumeBufferedInput(tick).ifPresent(input -> handleInput(player, input));
        }

        // Besides immediate syncs on guard changes, an enabled player is synced on every tick
        // divisible by 5 so that stamina regeneration and timers reach the client without a packet
        // every tick.
        if (beforeGuard != state.getGuardMeter() || guardingBefore != state.isGuarding(tick) || (state.isEnabled() && tick % 5L == 0L)) {
            syncState(player);
        }
    }

    /**
     * The next getState rebuilds the entry from persistent data, so only the enabled flag
     * survives; stamina, cooldowns, buffer and lock-on start fresh.
     */
    public static void forget(ServerPlayer player) {
        STATES.remove(player.m_20148_());
    }

    /**
     * Styles with their own sets are checked by id first, and any other style uses the generic
     * rolls and handsprings below.
     */
    private static DashAnimation dashAnimation(
            ServerPlayer player,
            CombatDashDirection direction,
            boolean grounded,
            String styleId
    ) {
        // floorMod keeps the variant in 0..5 even if the int cast wraps negative. Example: tick
        // 100, entity id 2, FORWARD (ordinal 0) gives 100 + 62 + 0 = 162, and 162 mod 6 = 0.
        int variant = Math.floorMod((int) (player.m_9236_().m_46467_() + player.m_19879_() * 31L + direction.ordinal() * 17L), 6);
        if ("rock_lee".equals(styleId)) {
            return rockLeeDashAnimation(direction, grounded, variant);
        }
        if ("naruto".equals(styleId)) {
            return narutoDashAnimation(direction, grounded, variant);
        }
        if ("matatabi".equals(styleId)) {
            return matatabiDashAnimation(direction, grounded, variant);
        }
        if ("uchiha".equals(styleId)) {
            return uchihaDashAnimation(direction, grounded, variant);
        }
        if (!grounded) {
            // Airborne uses variant % 4, so variants 4 and 5 land on the rolls again and rolls
            // come up more often than the handspring and the directional roll.
            return switch (variant % 4) {
                case 0 -> rollForward(12, 1.14F);
                case 1 -> rollBack(12, 1.16F);
                case 2 -> handspring(12, 1.42F);
                default -> rollForDirection(direction, 9, 1.25F);
            };
        }
        return switch (direction) {
            // Forward variants 0 to 3 are explicit; 4 and 5 fall to the default handspring.
            case FORWARD -> switch (variant) {
                case 0 -> rollForward(12, 1.16F);
                case 1 -> handspring(11, 1.70F);
                case 2 -> rollForward(12, 1.22F);
                case 3 -> rollForward(8, 1.40F);
                default -> handspring(11, 1.62F);
            };
            // With % 4, variants 4 and 5 map to 0 and 1, so backward rolls are picked for four of
            // the six variants.
            case BACKWARD -> switch (variant % 4) {
                case 0 -> rollBack(12, 1.34F);
                case 1 -> rollBack(8, 1.42F);
                default -> handspring(11, 1.58F);
            };
            // Left dashes mirror every clip and right dashes do not, which reuses one set of clips
            // for both sides. Variants 3 to 5 take the short roll.
            case LEFT -> switch (variant) {
                case 0 -> rollForward(12, 1.18F, true);
                case 1 -> handspring(11, 1.62F, true);
                case 2 -> rollBack(12, 1.24F, true);
                default -> rollForward(8, 1.40F, true);
            };
            case RIGHT -> switch (variant) {
                case 0 -> rollForward(12, 1.18F, false);
                case 1 -> handspring(11, 1.62F, false);
                case 2 -> rollBack(12, 1.24F, false);
                default -> rollForward(8, 1.40F, false);
            };
        };
    }

    /**
     * Mostly kick clips. The airborne % 5 maps variant 5 back to 0, so the double kick is twice as
     * likely as the others in the air.
     */
    private static DashAnimation rockLeeDashAnimation(CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 5) {
                case 0 -> doubleKick(12, 1.82F);
                case 1 -> flipKick(13, 1.72F);
                case 2 -> spinKick(11, 1.55F);
                case 3 -> dropkick(13, 2.15F);
                default -> handspring(10, 1.92F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant) {
                case 0 -> doubleKick(12, 1.82F);
                case 1 -> flipKick(13, 1.72F);
                case 2 -> spinKick(11, 1.50F);
                case 3 -> dropkick(13, 2.10F);
                default -> handspring(10, 1.96F);
            };
            // Variants 4 and 5 wrap to the two backward rolls, and the flip kick here is the only
            // mirrored backward clip.
            case BACKWARD -> switch (variant % 4) {
                case 0 -> rollBack(11, 1.48F);
                case 1 -> handspring(10, 1.86F);
                case 2 -> flipKick(13, 1.62F, true);
                default -> rollBack(8, 1.42F);
            };
            case LEFT -> switch (variant) {
                case 0 -> counterKick(12, 1.84F);
                case 1 -> spinKick(11, 1.62F);
                case 2 -> flipKick(13, 1.70F);
                case 3 -> doubleKick(12, 1.78F);
                default -> dropkick(13, 2.05F);
            };
            // Right uses the same choices as left but mirrored, the reverse of the generic set,
            // where left is the mirrored side.
            case RIGHT -> switch (variant) {
                case 0 -> counterKick(12, 1.84F, true);
                case 1 -> spinKick(11, 1.62F, true);
                case 2 -> flipKick(13, 1.70F, true);
                case 3 -> doubleKick(12, 1.78F, true);
                default -> dropkick(13, 2.05F, true);
            };
        };
    }

    /**
     * Style clips are named directly, with generic handsprings and rolls mixed in. Every backward
     * dash, whatever the variant, uses the same back roll.
     */
    private static DashAnimation matatabiDashAnimation(CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/matatabi/pounce", 13, 1.54F);
                case 1 -> new DashAnimation("combat/nydo/matatabi/rending_chain", 12, 1.38F);
                default -> handspring(10, 1.68F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant % 4) {
                case 0 -> new DashAnimation("combat/nydo/matatabi/pounce", 13, 1.60F);
                case 1 -> new DashAnimation("combat/nydo/matatabi/rending_chain", 12, 1.42F);
                case 2 -> handspring(10, 1.70F);
                default -> new DashAnimation("combat/nydo/matatabi/claw_right", 10, 1.52F);
            };
            case BACKWARD -> rollBack(11, 1.42F);
            // % 3 on variants 0..5 gives each of the three choices exactly two variants.
            case LEFT -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/matatabi/claw_left", 10, 1.50F, true);
                case 1 -> handspring(10, 1.62F, true);
                default -> new DashAnimation("combat/nydo/matatabi/rending_chain", 12, 1.34F, true);
            };
            case RIGHT -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/matatabi/claw_right", 10, 1.50F);
                case 1 -> handspring(10, 1.62F);
                default -> new DashAnimation("combat/nydo/matatabi/rending_chain", 12, 1.34F);
            };
        };
    }

    /**
     * Airborne clips last 24 to 30 ticks, much longer than the 8 to 13 ticks of the grounded ones.
     */
    private static DashAnimation narutoDashAnimation(CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 3) {
                case 0 -> handspring(30, 1.42F);
                case 1 -> rollForward(28, 1.18F);
                default -> new DashAnimation("combat/nydo/naruto/scramble_dodge", 24, 1.10F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant % 4) {
                case 0 -> new DashAnimation("combat/nydo/naruto/rush_entry", 12, 1.62F);
                case 1 -> new DashAnimation("combat/nydo/naruto/feint_entry", 13, 1.48F);
                case 2 -> new DashAnimation("combat/nydo/naruto/scramble_dodge", 11, 1.38F);
                default -> rollForward(11, 1.24F);
            };
            case BACKWARD -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/naruto/slip_dodge", 10, 1.36F);
                case 1 -> new DashAnimation("combat/nydo/naruto/guard_cross", 10, 1.18F);
                default -> rollBack(8, 1.34F);
            };
            case LEFT -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/naruto/feint_entry", 13, 1.44F, true);
                case 1 -> new DashAnimation("combat/nydo/naruto/scramble_dodge", 11, 1.42F, true);
                default -> handspring(10, 1.52F, true);
            };
            case RIGHT -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/naruto/feint_entry", 13, 1.44F);
                case 1 -> new DashAnimation("combat/nydo/naruto/scramble_dodge", 11, 1.42F);
                default -> handspring(10, 1.52F);
            };
        };
    }

    /**
     * As with naruto, airborne clips run 28 to 34 ticks against 10 to 12 on the ground.
     */
    private static DashAnimation uchihaDashAnimation(CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 3) {
                case 0 -> flipKick(32, 1.12F);
                case 1 -> doubleKick(34, 1.05F);
                default -> new DashAnimation("combat/nydo/uchiha/afterimage_flip", 28, 1.08F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant % 4) {
                case 0 -> new DashAnimation("combat/nydo/uchiha/intercept_step", 11, 1.58F);
                case 1 -> new DashAnimation("combat/nydo/uchiha/spiral_evade", 11, 1.48F);
                case 2 -> new DashAnimation("combat/nydo/uchiha/afterimage_flip", 12, 1.42F);
                default -> doubleKick(12, 1.46F);
            };
            case BACKWARD -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/uchiha/afterimage_flip", 12, 1.46F);
                case 1 -> rollBack(11, 1.38F);
                default -> new DashAnimation("combat/nydo/uchiha/guard_cross", 10, 1.20F);
            };
            case LEFT -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/uchiha/spiral_evade", 11, 1.50F, true);
                case 1 -> new DashAnimation("combat/nydo/uchiha/afterimage_flip", 12, 1.42F, true);
                default -> spinKick(11, 1.42F, true);
            };
            case RIGHT -> switch (variant % 3) {
                case 0 -> new DashAnimation("combat/nydo/uchiha/spiral_evade", 11, 1.50F);
                case 1 -> new DashAnimation("combat/nydo/uchiha/afterimage_flip", 12, 1.42F);
                default -> spinKick(11, 1.42F);
            };
        };
    }

    /**
     * Used only by the generic airborne default. FORWARD and RIGHT share the plain forward roll,
     * while LEFT mirrors it.
     */
    private static DashAnimation rollForDirection(CombatDashDirection direction, int durationTicks, float speed) {
        return switch (direction) {
            case FORWARD, RIGHT -> rollForward(durationTicks, speed);
            case BACKWARD -> rollBack(durationTicks, speed);
            case LEFT -> rollForward(durationTicks, speed, true);
        };
    }

    /**
     * Each two-argument helper here delegates with mirror false, so only the three-argument forms
     * can produce a mirrored clip.
     */
    private static DashAnimation rollForward(int durationTicks, float speed) {
        return rollForward(durationTicks, speed, false);
    }

    private static DashAnimation rollForward(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("movement/licensed_boundless/forward_roll", durationTicks, speed, mirror);
    }

    private static DashAnimation rollBack(int durationTicks, float speed) {
        return rollBack(durationTicks, speed, false);
    }

    private static DashAnimation rollBack(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("movement/licensed_boundless/backward_roll", durationTicks, speed, mirror);
    }

    private static DashAnimation handspring(int durationTicks, float speed) {
        return handspring(durationTicks, speed, false);
    }

    private static DashAnimation handspring(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("combat/licensed_boundless/forward_handspring", durationTicks, speed, mirror);
    }

    private static DashAnimation flipKick(int durationTicks, float speed) {
        return flipKick(durationTicks, speed, false);
    }

    private static DashAnimation flipKick(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("combat/licensed_boundless/aerial_flip_kick", durationTicks, speed, mirror);
    }

    private static DashAnimation doubleKick(int durationTicks, float speed) {
        return doubleKick(durationTicks, speed, false);
    }

    private static DashAnimation doubleKick(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("combat/licensed_boundless/aerial_double_kick", durationTicks, speed, mirror);
    }

    private static DashAnimation dropkick(int durationTicks, float speed) {
        return dropkick(durationTicks, speed, false);
    }

    private static DashAnimation dropkick(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("combat/licensed_boundless/flying_drop_kick", durationTicks, speed, mirror);
    }

    private static DashAnimation counterKick(int durationTicks, float speed) {
        return counterKick(durationTicks, speed, false);
    }

    private static DashAnimation counterKick(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("combat/licensed_boundless/counter_kick", durationTicks, speed, mirror);
    }

    private static DashAnimation spinKick(int durationTicks, float speed) {
        return spinKick(durationTicks, speed, false);
    }

    private static DashAnimation spinKick(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("combat/licensed_boundless/rotating_kick", durationTicks, speed, mirror);
    }

    /**
     * The three-argument constructor defaults mirror to false for the inline style clips.
     */
    private record DashAnimation(String id, int durationTicks, float speed, boolean mirror) {
        private DashAnimation(String id, int durationTicks, float speed) {
            this(id, durationTicks, speed, false);
        }
    }

    /**
     * Reach follows the attack's range clamped to 2.4..4.8, so a range of 6.0 traces 4.8 and a
     * range of 1.5 traces 2.4. The ray starts at the eyes, uses collider shapes and ignores
     * fluids; only a block hit awards training, and the award result is not used.
     */
    private static void trainLookedBlock(ServerPlayer player, CombatAttack attack) {
        double range = Math.max(2.4, Math.min(4.8, attack.range()));
        Vec3 eye = player.m_146892_();
        Vec3 target = eye.m_82549_(player.m_20154_().m_82541_().m_82490_(range));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            NYCombatProgression.awardBlockTraining(player, player.m_9236_().m_8055_(hit.m_82425_()), hit.m_82425_());
        }
    }

    /**
     * Returns true only when training was awarded. Null inputs, a disabled or busy state, an
     * unreachable block or a held item that is not bare fists all return false before any stamina
     * is touched.
     */
    public static boolean handleBlockTraining(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null) {
            return false;
        }
        NYCombatState state = getState(player);
        long tick = player.m_9236_().m_46467_();
        if (!state.isEnabled()
                || state.isCoolingDown(tick)
                || state.isGuarding(tick)
                || state.isGuardBroken(tick)
                || state.isDashLocked(tick)
                || state.hasActiveAttack(tick)) {
            return false;
        }
        if (!canReachTrainingBlock(player, pos)) {
            return false;
        }
        WeaponProfile profile = WeaponProfileRegistry.profileFor(player.m_21205_());
        if (profile != WeaponProfileRegistry.FIST) {
            return false;
        }

        CombatStyle style = CombatStyleRegistry.resolve(player, profile);
        applyProgressionStats(player, state, style);
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        // Costs half the style's light-attack stamina with a floor of 2: a light cost of 10 gives
        // 5, and a light cost of 3 gives 1, raised to 2.
        int cost = Math.max(2, staminaProfile.lightCost() / 2);
        // Stamina is charged before the award is tried, so a refused award still costs the
        // stamina; both failure paths sync so the client shows the new value.
        if (!state.trySpendStamina(cost, tick, NYCombatProgression.staminaRegenDelayTicks(player, style.id(), staminaProfile.regenDelayTicks()))) {
            syncState(player);
            return false;
        }

        BlockState blockState = player.m_9236_().m_8055_(pos);
        if (!NYCombatProgression.awardBlockTraining(player, blockState, pos)) {
            syncState(player);
            return false;
        }

        // The base 8-tick cooldown is scaled by the progression multiplier and floored at 5 ticks:
        // a multiplier of 0.5 gives 4, raised to 5, and 1.25 gives 10.
        int cooldownTicks = Math.max(5, Math.round(8.0F * NYCombatProgression.modifiers(player, style.id()).cooldownMultiplier()));
        state.startActionCooldown(tick, cooldownTicks);
        // Plays a 12-tick clip, faster for rock_lee (1.48) than for other styles (1.22).
        PlayerAnimationCombatBridge.play(player, trainingAnimation(style.id(), tick, player.m_19879_()), 12, "rock_lee".equals(style.id()) ? 1.48F : 1.22F);
        syncState(player);
        return true;
    }

    // The block must be close to the eyes and right in the line of sight.
    private static boolean canReachTrainingBlock(ServerPlayer player, BlockPos pos) {
        Vec3 eye = player.m_146892_();
        Vec3 blockCenter = Vec3.m_82512_(pos);
        // The distance test against the block centre fails above 10.25, so the cheaper check runs
        // before any block lookups or ray tracing.
        if (eye.m_82557_(blockCenter) > 10.25) {
            return false;
        }

        Vec3 look = player.m_20154_().m_82541_();
        // Samples the blocks containing the points one and two units ahead of the eyes. A direct
        // match wins if that block also passes the state check, without tracing a ray.
        BlockPos firstStep = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(1.0)));
        BlockPos secondStep = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(2.0)));
        if (pos.equals(firstStep) && !player.m_9236_().m_8055_(firstStep).m_60795_()) {
            return true;
        }
        if (pos.equals(secondStep) && !player.m_9236_().m_8055_(secondStep).m_60795_()) {
            return true;
        }

        // Fallback: a 2.25-long ray must hit exactly the requested position, so a nearer block in
        // the way causes a rejection.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye,
                eye.m_82549_(look.m_82490_(2.25)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        return hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(pos);
    }

    private static String trainingAnimation(String styleId, long tick, int entityId) {
        // Variant is floorMod(tick + entityId × 17, 4), always in 0..3. Example: tick 10, entity
        // id 3 gives 61 mod 4 = 1.
        int variant = Math.floorMod((int) (tick + entityId * 17L), 4);
        if ("rock_lee".equals(styleId)) {
            return switch (variant) {
                case 0 -> "combat/nydo/basic/straight_right";
                case 1 -> "combat/nydo/basic/roundhouse_left";
                case 2 -> "combat/nydo/basic/roundhouse_right";
                default -> "combat/nydo/basic/cyclone_kick";
            };
        }
        if ("naruto".equals(styleId)) {
            return switch (variant) {
                case 0 -> "combat/nydo/naruto/chain_open";
                case 1 -> "combat/nydo/naruto/palm_check";
                case 2 -> "combat/nydo/naruto/knee_drive";
                default -> "combat/nydo/naruto/shoulder_check";
            };
        }
        if ("matatabi".equals(styleId)) {
            return switch (variant) {
                case 0 -> "combat/nydo/matatabi/claw_right";
                case 1 -> "combat/nydo/matatabi/claw_left";
                case 2 -> "combat/nydo/matatabi/rending_chain";
                default -> "combat/nydo/matatabi/pounce";
            };
        }
        if ("uchiha".equals(styleId)) {
            return switch (variant) {
                case 0 -> "combat/nydo/uchiha/lead_jab";
                case 1 -> "combat/nydo/uchiha/rear_cross";
                case 2 -> "combat/nydo/uchiha/low_sweep";
                default -> "combat/nydo/uchiha/rising_kick";
            };
        }
        // Any style id without its own set, including the null fallback used in
        // applyProgressionStats, gets these basic strikes; rock_lee draws from the same basic
        // folder with a different mix.
        return switch (variant) {
            case 0 -> "combat/nydo/basic/straight_right";
            case 1 -> "combat/nydo/basic/straight_left";
            case 2 -> "combat/nydo/basic/roundhouse_right";
            default -> "combat/nydo/basic/side_kick_left";
        };
    }

    /**
     * A null style falls back to "basic_taijutsu". Every entry point calls this before reading or
     * spending stamina, so switching the held item or style can change the maximum stamina and
     * dash charges mid-fight.
     */
    private static void applyProgressionStats(ServerPlayer player, NYCombatState state, CombatStyle style) {
        String styleId = style == null ? "basic_taijutsu" : style.id();
        state.setMaxStamina(NYCombatProgression.maxStamina(player, styleId));
        state.setMaxDashCharges(NYCombatProgression.maxDashCharges(player, styleId));
    }

    private static Vec3 horizontal(Vec3 vec) {
        Vec3 result = new Vec3(vec.f_82479_, 0.0, vec.f_82481_);
        // Drops the vertical part and normalizes. A near-vertical input returns the Vec3 constant
        // instead of normalizing an almost-zero vector.
        return result.m_82556_() < 0.0001 ? Vec3.f_82478_ : result.m_82541_();
    }
}
