/*
 * Per-player combat state kept against a long game-time tick counter. Most timers are stored as an
 * absolute "until" tick and compared with the caller's gameTime, so nothing counts down except
 * inside tick(). tick() regenerates stamina, recharges dash charges, refills the guard meter and
 * clears an expired combo, attack, buffered input and repeat streak. Cooldowns are kept per
 * NYCombatCooldownLane, each with its last duration. The ACTION lane is also mirrored in the
 * cooldownUntil field, and isCoolingDown reads the later of the two.
 */
package net.quavivel.combat.core;

import java.util.EnumMap;
import java.util.Optional;

import net.quavivel.combat.attack.ActiveCombatAttack;

public class NYCombatState {
    public static final String PERSISTENT_KEY = "NYCombatMode";
    public static final int MAX_GUARD = 100;
    public static final int BASE_MAX_STAMINA = 100;

    private boolean enabled;
    private boolean guarding;
    private int guardMeter = MAX_GUARD;
    private int maxStamina = BASE_MAX_STAMINA;
    private int stamina = BASE_MAX_STAMINA;
    /**
     * The first setMaxStamina call fills stamina to the new maximum; later calls only clamp the
     * current stamina.
     */
    private boolean staminaCapacityInitialized;
    private long staminaRegenBlockedUntil;
    private int comboIndex;
    private int heavyVariantIndex;
    private int dashVariantIndex;
    private long cooldownUntil;
    private long comboExpiresAt;
    private long guardBrokenUntil;
    private long parryStaggerUntil;
    private long guardStartedAt;
    private ActiveCombatAttack activeAttack;
    private NYCombatInputType bufferedInput;
    private long bufferedInputExpiresAt;
    private int maxDashCharges = 2;
    private int dashCharges = 2;
    private long dashRechargeAt;
    private long dashLockUntil;
    /**
     * -1 means there is no lock-on target; hasLockOnTarget treats any id of 0 or more as set.
     */
    private int lockOnTargetId = -1;
    private long lockOnLastValidTick;
    /**
     * An empty family with zero pressure means no repeat streak is running. A null or blank family
     * passed to applyRepeatPressure is stored as "unknown" instead.
     */
    private String repeatFamily = "";
    private int repeatPressure;
    private long repeatPressureExpiresAt;
    /**
     * A lane missing from this map reads as tick 0, so it counts as inactive for any gameTime of 0
     * or more.
     */
    private final EnumMap<NYCombatCooldownLane, Long> cooldownLanes = new EnumMap<>(NYCombatCooldownLane.class);
    private final EnumMap<NYCombatCooldownLane, Integer> cooldownDurations = new EnumMap<>(NYCombatCooldownLane.class);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling clears transient combat state only. Guard meter, stamina, dash charges,
        // guardBrokenUntil and every lane other than ACTION are kept, so a guard break still runs
        // after re-enabling.
        if (!enabled) {
            guarding = false;
            comboIndex = 0;
            heavyVariantIndex = 0;
            dashVariantIndex = 0;
            cooldownUntil = 0L;
            cooldownLanes.remove(NYCombatCooldownLane.ACTION);
            cooldownDurations.remove(NYCombatCooldownLane.ACTION);
            comboExpiresAt = 0L;
            guardStartedAt = 0L;
            parryStaggerUntil = 0L;
            activeAttack = null;
            bufferedInput = null;
            lockOnTargetId = -1;
            lockOnLastValidTick = 0L;
            repeatFamily = "";
            repeatPressure = 0;
            repeatPressureExpiresAt = 0L;
        }
    }

    /** Actually blocking only while the guard meter is not broken AND not in a parry stagger. */
    public boolean isGuarding(long gameTime) {
        // Checks against guardBrokenUntil and parryStaggerUntil happen here rather than in the
        // setters, so the guarding flag can stay true while blocking is suspended.
        return enabled && guarding && gameTime >= guardBrokenUntil && gameTime >= parryStaggerUntil;
    }

    /**
     * This overload never records a start tick, so a guard raised through it never counts as a
     * timed guard.
     */
    public void setGuarding(boolean guarding) {
        this.guarding = guarding;
        if (!guarding) {
            guardStartedAt = 0L;
        }
    }

    public void setGuarding(boolean guarding, long gameTime) {
        // The start tick is recorded only on a false-to-true change, so sending true again keeps
        // the original start.
        boolean starting = guarding && !this.guarding;
        this.guarding = guarding;
        if (starting) {
            guardStartedAt = gameTime;
        } else if (!guarding) {
            guardStartedAt = 0L;
        }
    }

    public long getGuardStartedAt() {
        return guardStartedAt;
    }

    /** Timed block: a guard within the first ~5 ticks (1/4 s) after it was raised. */
    public boolean isTimedGuard(long gameTime) {
        // The window is inclusive: a guard raised at tick 100 is timed through tick 105. A start
        // tick of 0 is treated as unset.
        return isGuarding(gameTime) && guardStartedAt > 0L && gameTime - guardStartedAt <= 5L;
    }

    public boolean isParryStaggered(long gameTime) {
        return enabled && gameTime < parryStaggerUntil;
    }

    public int parryStaggerTicksRemaining(long gameTime) {
        return (int) Math.max(0L, parryStaggerUntil - gameTime);
    }

    /** Parry stagger: the player falters; the action cooldown and the dash lock are set. */
    public void parryStagger(long gameTime, int ticks) {
        // Ticks are clamped to at least 1. The dash lane gets max(10, ticks/2): 30 ticks gives 15
        // and 8 ticks gives 10. It can only lengthen an existing dash cooldown, because
        // startCooldown keeps the later end.
        int safeTicks = Math.max(1, ticks);
        parryStaggerUntil = gameTime + safeTicks;
        guarding = false;
        activeAttack = null;
        bufferedInput = null;
        guardStartedAt = 0L;
        startActionCooldown(gameTime, safeTicks);
        startCooldown(NYCombatCooldownLane.MOVEMENT_DASH, gameTime, Math.max(10, safeTicks / 2));
    }

    public int getGuardMeter() {
        return guardMeter;
    }

    public void setGuardMeter(int guardMeter) {
        // Clamped to the range 0..MAX_GUARD.
        this.guardMeter = Math.max(0, Math.min(MAX_GUARD, guardMeter));
    }

    public int getComboIndex(long gameTime) {
        // This getter also resets the index once the window has passed. Expiry is strict, so with
        // comboExpiresAt 200 the combo still holds at tick 200 and is reset at 201.
        if (gameTime > comboExpiresAt) {
            comboIndex = 0;
        }
        return comboIndex;
    }

    public void advanceCombo(int size, long gameTime, int windowTicks) {
        // Wraps the index: with size 3 it goes 0, 1, 2, 0. A size of zero or less pins it to 0,
        // and the window lasts at least 1 tick.
        comboIndex = size <= 0 ? 0 : (comboIndex + 1) % size;
        comboExpiresAt = gameTime + Math.max(1, windowTicks);
    }

    public int nextHeavyVariant(int size) {
        // floorMod keeps the result in [0, size) even if size shrank since the last call. With
        // size 3, a stored 2 returns 2 and stores 3, and the next call returns 0. A size of zero
        // or less always gives 0.
        int selected = Math.floorMod(heavyVariantIndex, Math.max(1, size));
        heavyVariantIndex = selected + 1;
        return selected;
    }

    public int nextDashVariant(int size) {
        int selected = Math.floorMod(dashVariantIndex, Math.max(1, size));
        dashVariantIndex = selected + 1;
        return selected;
    }

    public boolean isCoolingDown(long gameTime) {
        return gameTime < Math.max(cooldownUntil, cooldownUntil(NYCombatCooldownLane.ACTION));
    }

    public void startActionCooldown(long gameTime, int ticks) {
        int safeTicks = Math.max(1, ticks);
        // Unlike startCooldown, this always overwrites, so it can shorten a longer ACTION
        // cooldown.
        cooldownUntil = gameTime + safeTicks;
        cooldownLanes.put(NYCombatCooldownLane.ACTION, cooldownUntil);
        cooldownDurations.put(NYCombatCooldownLane.ACTION, safeTicks);
    }

    public void clearActionCooldown(long gameTime) {
        // Setting the end to the current tick ends the cooldown at once, because the check uses a
        // strict <.
        cooldownUntil = gameTime;
        cooldownLanes.put(NYCombatCooldownLane.ACTION, gameTime);
        cooldownDurations.put(NYCombatCooldownLane.ACTION, 0);
    }

    public boolean isCooldownActive(NYCombatCooldownLane lane, long gameTime) {
        return lane != null && gameTime < cooldownUntil(lane);
    }

    public long cooldownUntil(NYCombatCooldownLane lane) {
        return cooldownLanes.getOrDefault(lane, 0L);
    }

    public int cooldownRemaining(NYCombatCooldownLane lane, long gameTime) {
        return (int) Math.max(0L, cooldownUntil(lane) - gameTime);
    }

    public void startCooldown(NYCombatCooldownLane lane, long gameTime, int ticks) {
        if (lane == null) {
            return;
        }
        int safeTicks = Math.max(1, ticks);
        long requestedUntil = gameTime + safeTicks;
        // Lanes only extend. If a lane ends at 150, a 20-tick request at tick 100 would end at
        // 120, so it is ignored and the old duration stays. This path does not update the
        // cooldownUntil field, but isCoolingDown still sees the ACTION lane.
        if (requestedUntil >= cooldownUntil(lane)) {
            cooldownLanes.put(lane, requestedUntil);
            cooldownDurations.put(lane, safeTicks);
        }
    }

    public int cooldownDuration(NYCombatCooldownLane lane) {
        return lane == null ? 0 : cooldownDurations.getOrDefault(lane, 0);
    }

    public int applyRepeatPressure(String family, int baseCooldown, long gameTime, float pressureMultiplier) {
        String key = family == null || family.isBlank() ? "unknown" : family;
        // Repeating the same family within 22 ticks of the previous call raises pressure by 1, up
        // to 5. Any other family, or a late call, restarts at 0, and each call renews the window.
        if (key.equals(repeatFamily) && gameTime <= repeatPressureExpiresAt) {
            repeatPressure = Math.min(5, repeatPressure + 1);
        } else {
            repeatFamily = key;
            repeatPressure = 0;
        }
        repeatPressureExpiresAt = gameTime + 22L;
        // For example, a second "x_heavy" call within the window with base 20 and multiplier 1
        // gives a penalty of 1*0.14 = 0.14, so ceil(20*1.14) = 23. The multiplier never counts
        // below 0.45, and the result is at least 1.
        double groupScale = key.endsWith("_dash") ? 0.22 : key.endsWith("_heavy") ? 0.14 : 0.10;
        double penalty = repeatPressure * groupScale * Math.max(0.45, pressureMultiplier);
        return Math.max(1, (int) Math.ceil(baseCooldown * (1.0 + penalty)));
    }

    public boolean isGuardBroken(long gameTime) {
        return gameTime < guardBrokenUntil;
    }

    public int guardBrokenTicksRemaining(long gameTime) {
        return (int) Math.max(0L, guardBrokenUntil - gameTime);
    }

    public void breakGuard(long gameTime, int ticks) {
        guarding = false;
        // The meter drops to 0, and tick refills it by 1 every third tick only after the break
        // ends and while not guarding, so a full refill takes 300 ticks.
        guardMeter = 0;
        guardBrokenUntil = gameTime + Math.max(1, ticks);
        guardStartedAt = 0L;
        activeAttack = null;
        bufferedInput = null;
    }

    public ActiveCombatAttack getActiveAttack() {
        return activeAttack;
    }

    public void setActiveAttack(ActiveCombatAttack activeAttack) {
        this.activeAttack = activeAttack;
    }

    public boolean hasActiveAttack(long gameTime) {
        return activeAttack != null && !activeAttack.isExpired(gameTime);
    }

    public void bufferInput(NYCombatInputType input, long gameTime) {
        bufferInput(input, gameTime, 8);
    }

    public void bufferInput(NYCombatInputType input, long gameTime, int ticks) {
        if (input == null) {
            return;
        }
        bufferedInput = input;
        // A buffered input lives at least 4 ticks, and a new input replaces the old one.
        bufferedInputExpiresAt = gameTime + Math.max(4L, ticks);
    }

    public Optional<NYCombatInputType> consumeBufferedInput(long gameTime) {
        NYCombatInputType input = bufferedInput;
        // Consuming clears the buffer even when the input has expired. Expiry is inclusive of
        // bufferedInputExpiresAt.
        bufferedInput = null;
        if (input != null && gameTime <= bufferedInputExpiresAt) {
            return Optional.of(input);
        }
        return Optional.empty();
    }

    public void clearBufferedInput() {
        bufferedInput = null;
    }

    public boolean canDash(long gameTime) {
        return enabled
                && dashCharges > 0
                && !isCooldownActive(NYCombatCooldownLane.MOVEMENT_DASH, gameTime)
                && gameTime >= guardBrokenUntil
                && gameTime >= parryStaggerUntil
                && !hasActiveAttack(gameTime);
    }

    public void startDash(long gameTime) {
        startDash(gameTime, NYCombatCooldownProfile.DEFAULT.movementDashCooldownTicks());
    }

    public void startDash(long gameTime, int cooldownTicks) {
        // Charges never go below 0. The recharge timer is armed only if it is not already running,
        // so spending a second charge does not push it back. Dashing also locks movement for 6
        // ticks and cancels guard, attack and buffer.
        dashCharges = Math.max(0, dashCharges - 1);
        startCooldown(NYCombatCooldownLane.MOVEMENT_DASH, gameTime, cooldownTicks);
        dashLockUntil = gameTime + 6L;
        if (dashRechargeAt <= gameTime) {
            dashRechargeAt = gameTime + 45L;
        }
        guarding = false;
        activeAttack = null;
        bufferedInput = null;
    }

    public boolean isDashLocked(long gameTime) {
        return gameTime < dashLockUntil;
    }

    public boolean canDashAttack(long gameTime) {
        return enabled && !isCooldownActive(NYCombatCooldownLane.DASH_ATTACK, gameTime);
    }

    public void startDashAttackCooldown(long gameTime, int cooldownTicks) {
        startDashAttackCooldown(gameTime, cooldownTicks, NYCombatCooldownProfile.DEFAULT.dashAttackMovementLockTicks());
    }

    public void startDashAttackCooldown(long gameTime, int cooldownTicks, int movementLockTicks) {
        // A dash-attack cooldown lasts at least 18 ticks. The movement lock goes into the
        // MOVEMENT_DASH lane and can only extend it.
        startCooldown(NYCombatCooldownLane.DASH_ATTACK, gameTime, Math.max(18, cooldownTicks));
        startCooldown(NYCombatCooldownLane.MOVEMENT_DASH, gameTime, Math.max(1, movementLockTicks));
    }

    public int getLockOnTargetId() {
        return lockOnTargetId;
    }

    public boolean hasLockOnTarget() {
        return lockOnTargetId >= 0;
    }

    public void setLockOnTargetId(int lockOnTargetId, long gameTime) {
        this.lockOnTargetId = lockOnTargetId;
        // Clearing the target with a negative id also resets the last valid tick to 0.
        this.lockOnLastValidTick = lockOnTargetId >= 0 ? gameTime : 0L;
    }

    public long getLockOnLastValidTick() {
        return lockOnLastValidTick;
    }

    public void markLockOnValid(long gameTime) {
        this.lockOnLastValidTick = gameTime;
    }

    public int getDashCharges() {
        return dashCharges;
    }

    public int getMaxDashCharges() {
        return maxDashCharges;
    }

    public void setMaxDashCharges(int maxDashCharges) {
        // The maximum is clamped to 1..3. Current charges are cut down to it but never raised.
        int safe = Math.max(1, Math.min(3, maxDashCharges));
        this.maxDashCharges = safe;
        this.dashCharges = Math.max(0, Math.min(this.dashCharges, safe));
    }

    public int movementDashReadyTicks(long gameTime) {
        int laneTicks = cooldownRemaining(NYCombatCooldownLane.MOVEMENT_DASH, gameTime);
        if (dashCharges > 0) {
            return laneTicks;
        }
        // With no charges left this waits for the longer of the lane and the recharge. For
        // example, at tick 100 with 3 lane ticks left and recharge due at 120, it returns 20.
        return Math.max(laneTicks, (int) Math.max(0L, dashRechargeAt - gameTime));
    }

    public int movementDashCooldownDuration(long gameTime) {
        // 45 matches the recharge interval set in startDash and tick.
        return dashCharges > 0 ? cooldownDuration(NYCombatCooldownLane.MOVEMENT_DASH) : 45;
    }

    public int getStamina() {
        return stamina;
    }

    public int getMaxStamina() {
        return maxStamina;
    }

    public void setMaxStamina(int maxStamina) {
        // Clamped to 100..260.
        int resolved = Math.max(BASE_MAX_STAMINA, Math.min(260, maxStamina));
        if (!staminaCapacityInitialized) {
            this.maxStamina = resolved;
            this.stamina = resolved;
            this.staminaCapacityInitialized = true;
            return;
        }

        this.maxStamina = resolved;
        this.stamina = Math.max(0, Math.min(this.stamina, this.maxStamina));
    }

    public boolean hasStamina(int amount) {
        return stamina >= Math.max(0, amount);
    }

    public boolean trySpendStamina(int amount, long gameTime, int regenDelayTicks) {
        int cost = Math.max(0, amount);
        if (stamina < cost) {
            return false;
        }
        stamina -= cost;
        // Taking the max means a short regen delay cannot cut a longer block short. A cost of
        // zero, or a negative amount, still succeeds and can still extend the block.
        staminaRegenBlockedUntil = Math.max(staminaRegenBlockedUntil, gameTime + Math.max(0, regenDelayTicks));
        return true;
    }

    public void restoreStamina(int amount) {
        if (amount <= 0) {
            return;
        }
        stamina = Math.min(maxStamina, stamina + amount);
    }

    public void tick(long gameTime, boolean onGround, int staminaRegenIntervalTicks) {
        int regenInterval = Math.max(1, staminaRegenIntervalTicks);
        // Stamina regen and dash recharge run before the enabled and stagger checks, so they
        // continue while combat is disabled or staggered. With an interval of 4, stamina gains 1
        // only on ticks divisible by 4.
        if (gameTime >= staminaRegenBlockedUntil
                && !guarding
                && !hasActiveAttack(gameTime)
                && stamina < maxStamina
                && gameTime % regenInterval == 0L) {
            stamina++;
        }
        // One charge returns per 45 ticks, and only while onGround. The timer resets to 0 once
        // charges are full, so the next dash starts a fresh 45.
        if (dashCharges < maxDashCharges && onGround && gameTime >= dashRechargeAt) {
            dashCharges++;
            dashRechargeAt = dashCharges < maxDashCharges ? gameTime + 45L : 0L;
        }
        if (!enabled) {
            guarding = false;
            activeAttack = null;
            guardStartedAt = 0L;
            parryStaggerUntil = 0L;
            return;
        }
        // Returning here skips guard refill and the expiry checks below for as long as the stagger
        // lasts.
        if (isParryStaggered(gameTime)) {
            guarding = false;
            activeAttack = null;
            bufferedInput = null;
            guardStartedAt = 0L;
            return;
        }
        if (gameTime >= guardBrokenUntil && !guarding && guardMeter < MAX_GUARD && gameTime % 3L == 0L) {
            guardMeter++;
        }
        if (gameTime > comboExpiresAt) {
            comboIndex = 0;
        }
        if (activeAttack != null && activeAttack.isExpired(gameTime)) {
            activeAttack = null;
        }
        if (bufferedInput != null && gameTime > bufferedInputExpiresAt) {
            bufferedInput = null;
        }
        // A streak left idle past its window is reset, so the next family starts at zero pressure.
        if (gameTime > repeatPressureExpiresAt) {
            repeatFamily = "";
            repeatPressure = 0;
        }
    }
}
