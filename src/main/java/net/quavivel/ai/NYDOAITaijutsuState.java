/*
 * Keeps one AI's taijutsu bookkeeping: the combo cycle (style, next light index, chained-light
 * count and expiry), per-action presentation flags, and stamina with a regen block. The planner
 * calls refresh and reads heavyReady and nextLightIndex; recordStarted updates the cycle when an
 * action begins; the impact resolver calls recordHit and claimPrimaryImpactFeedback;
 * finishWasWhiff or cancelPresentation closes the action. An action's start game time serves as
 * its identity, so calls carrying another start time leave the presentation state alone. Only
 * stamina is written by saveState, so the combo starts over after loading.
 */
package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-AI combo and stamina state: starting a light advances the style's light cycle, and three
 * chained lights make a heavy follow-up ready.
 */
public final class NYDOAITaijutsuState {
    public static final int BASE_MAX_STAMINA = 100;
    public static final int MIN_MAX_STAMINA = 20;
    public static final int MAX_MAX_STAMINA = 260;

    private static final String STAMINA_KEY = "NYDOAITaijutsuStamina";

    private String styleId = "";
    private int nextLightIndex;
    private int chainedLights;
    /**
     * Long.MIN_VALUE means no combo: every real time is greater, so the next refresh resets the
     * cycle.
     */
    private long comboExpiresAt = Long.MIN_VALUE;
    private long impulseActionStart = Long.MIN_VALUE;
    private long presentedActionStart = Long.MIN_VALUE;
    private long impactFeedbackActionStart = Long.MIN_VALUE;
    private boolean presentedActionHit;
    private int maxStamina = BASE_MAX_STAMINA;
    private int stamina = BASE_MAX_STAMINA;
    private long staminaRegenBlockedUntil = Long.MIN_VALUE;

    /**
     * Resets the combo when the style changes or time has passed the expiry: with an expiry of
     * 100, now 100 keeps it and now 101 clears it. A null style throws.
     */
    public void refresh(String requestedStyle, long now) {
        Objects.requireNonNull(requestedStyle, "requestedStyle");
        if (!styleId.equals(requestedStyle) || now > comboExpiresAt) {
            styleId = requestedStyle;
            nextLightIndex = 0;
            chainedLights = 0;
            comboExpiresAt = Long.MIN_VALUE;
        }
    }

    /**
     * Refreshes first, so an expired combo does not add to the chain.
     */
    public void recordStarted(NYDOAITaijutsuAction selected, int lightCount, long now) {
        Objects.requireNonNull(selected, "selected");
        refresh(selected.styleId(), now);
        presentedActionStart = now;
        impactFeedbackActionStart = Long.MIN_VALUE;
        presentedActionHit = false;
        if (selected.kind() == NYDOAITaijutsuAction.Kind.LIGHT) {
            // With 3 lights, starting index 2 wraps to 0. The chain caps at 3, and the window is
            // at least one tick beyond now.
            nextLightIndex = lightCount <= 0 ? 0 : (selected.sequenceIndex() + 1) % lightCount;
            chainedLights = Math.min(3, chainedLights + 1);
            comboExpiresAt = now + Math.max(1, selected.attack().comboWindowTicks());
            return;
        }
        // A heavy or dash clears the chain, so heavyReady is false again after the heavy
        // follow-up.
        nextLightIndex = 0;
        chainedLights = 0;
        comboExpiresAt = Long.MIN_VALUE;
    }

    /**
     * True only the first time it is called for a given start time, and false on repeats.
     */
    public boolean claimImpulse(long actionStart) {
        if (impulseActionStart == actionStart) {
            return false;
        }
        impulseActionStart = actionStart;
        return true;
    }

    /**
     * Same once-per-action rule as claimImpulse, but recordStarted, finishWasWhiff and
     * cancelPresentation clear it, so a later action can claim it again.
     */
    public boolean claimPrimaryImpactFeedback(long actionStart) {
        if (impactFeedbackActionStart == actionStart) {
            return false;
        }
        impactFeedbackActionStart = actionStart;
        return true;
    }

    /**
     * Marks the presented action as having hit, so it does not finish as a whiff.
     */
    public void recordHit(long actionStart) {
        if (presentedActionStart == actionStart) {
            presentedActionHit = true;
        }
    }

    /**
     * A whiff is the presented action finishing with no hit; a finish for any other start time
     * reports no whiff and leaves the newer action's flags alone.
     */
    public boolean finishWasWhiff(long actionStart) {
        boolean whiff = presentedActionStart == actionStart && !presentedActionHit;
        if (presentedActionStart == actionStart) {
            presentedActionStart = Long.MIN_VALUE;
            impactFeedbackActionStart = Long.MIN_VALUE;
            presentedActionHit = false;
        }
        return whiff;
    }

    /** Clears the presentation state if it belongs to the given action. */
    public void cancelPresentation(long actionStart) {
        if (presentedActionStart != actionStart) {
            return;
        }
        presentedActionStart = Long.MIN_VALUE;
        impactFeedbackActionStart = Long.MIN_VALUE;
        presentedActionHit = false;
    }

    /**
     * Returns everything, stamina included, to the starting values: a full 100 out of 100.
     */
    public void reset() {
        styleId = "";
        nextLightIndex = 0;
        chainedLights = 0;
        comboExpiresAt = Long.MIN_VALUE;
        impulseActionStart = Long.MIN_VALUE;
        presentedActionStart = Long.MIN_VALUE;
        impactFeedbackActionStart = Long.MIN_VALUE;
        presentedActionHit = false;
        maxStamina = BASE_MAX_STAMINA;
        stamina = BASE_MAX_STAMINA;
        staminaRegenBlockedUntil = Long.MIN_VALUE;
    }

    /**
     * Clamps to 20 to 260 and keeps the fill ratio: 30 out of 100 moved to a maximum of 40 becomes
     * 12 out of 40. The max(1, …) guards the division.
     */
    public void configureMaxStamina(int requestedMaximum) {
        int resolved = Math.max(MIN_MAX_STAMINA, Math.min(MAX_MAX_STAMINA, requestedMaximum));
        if (resolved == maxStamina) {
            return;
        }
        int previousMaximum = Math.max(1, maxStamina);
        double ratio = (double) stamina / previousMaximum;
        maxStamina = resolved;
        stamina = Math.max(0, Math.min(resolved, (int) Math.round(resolved * ratio)));
    }

    /**
     * A negative amount counts as zero, so the check always passes for it.
     */
    public boolean hasStamina(int amount) {
        return stamina >= Math.max(0, amount);
    }

    /**
     * Fails without any change when stamina is short. On success, the regen block moves to
     * gameTime plus the delay, but never earlier than a block already set.
     */
    public boolean trySpendStamina(int amount, long gameTime, int regenDelayTicks) {
        int cost = Math.max(0, amount);
        if (stamina < cost) {
            return false;
        }
        stamina -= cost;
        staminaRegenBlockedUntil = Math.max(staminaRegenBlockedUntil,
                gameTime + Math.max(0, regenDelayTicks));
        return true;
    }

    /**
     * Zero or negative amounts are ignored, and stamina is capped at the maximum.
     */
    public void restoreStamina(int amount) {
        if (amount > 0) {
            stamina = Math.min(maxStamina, stamina + amount);
        }
    }

    /**
     * Adds one point on ticks where game time is a multiple of the interval, and only while no
     * action runs, the block has ended and stamina is below the maximum: interval 5 gives 20
     * points per 100 ticks.
     */
    public void tickStamina(long gameTime, boolean taijutsuActionRunning, int regenIntervalTicks) {
        int interval = Math.max(1, regenIntervalTicks);
        if (!taijutsuActionRunning
                && gameTime >= staminaRegenBlockedUntil
                && stamina < maxStamina
                && gameTime % interval == 0L) {
            stamina++;
        }
    }

    public void saveState(CompoundTag parent, long gameTime) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Max", maxStamina);
        tag.m_128405_("Current", stamina);
        // Stored as ticks remaining, not an absolute time, since game time differs on load; a
        // block that already ended, or never began, stores 0.
        tag.m_128356_("RegenDelay", Math.max(gameTime, staminaRegenBlockedUntil) - gameTime);
        parent.m_128365_(STAMINA_KEY, tag);
    }

    public void loadState(CompoundTag parent, long gameTime) {
        // 10 is the NBT compound tag type
        if (!parent.m_128425_(STAMINA_KEY, 10)) {
            return;
        }
        // Loaded values are clamped, the maximum to 20..260, the current value to 0..maximum and
        // the remaining delay to 0..1200 ticks, then the delay is turned back into an absolute
        // time from the new game time.
        CompoundTag tag = parent.m_128469_(STAMINA_KEY);
        maxStamina = Math.max(MIN_MAX_STAMINA,
                Math.min(MAX_MAX_STAMINA, tag.m_128451_("Max")));
        stamina = Math.max(0, Math.min(maxStamina, tag.m_128451_("Current")));
        long remaining = Math.max(0L, Math.min(1200L, tag.m_128454_("RegenDelay")));
        staminaRegenBlockedUntil = gameTime + remaining;
    }

    public int nextLightIndex() {
        return nextLightIndex;
    }

    public int chainedLights() {
        return chainedLights;
    }

    public boolean heavyReady() {
        return chainedLights >= 3;
    }

    public int stamina() {
        return stamina;
    }

    public int maxStamina() {
        return maxStamina;
    }
}
