/*
 * Drives a per-player keyframe animation layer on the client and keeps it in step with gameplay
 * state and with ids pushed in through the public apply methods. On each client player tick,
 * validateSyncedJutsuCast runs first. Then either a pending one-shot end tick holds the layer, or
 * desiredAnimation picks an id and setAnimation builds a keyframe player, wraps it in
 * withModifiers and fades it in. Static maps keyed by UUID or entity id carry state between the
 * tick path and the apply methods: the current id, the last sent id, one-shot deadlines, air dodge
 * holds and synced casts. For the local player, changed ids are normalized and sent to the server,
 * and every map is cleared on logout.
 */
package net.quavivel.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.quavivel.Quavivel;
import net.quavivel.client.animation.NYBendyAnimationModifier;
import net.quavivel.client.animation.NYGreatswordPoseModifier;
import net.quavivel.client.animation.NYItemHandCalibration;
import net.quavivel.client.animation.NYItemHandCalibrationModifier;
import net.quavivel.client.animation.NYItemHandFixedOffsets;
import net.quavivel.client.animation.NYItemHandFixedOffsetsModifier;
import net.quavivel.client.animation.NYKatonBendyModifier;
import net.quavivel.client.animation.NYMatatabiBendyModifier;
import net.quavivel.client.animation.NYMovementBendyModifier;
import net.quavivel.client.animation.NYNarutoBendyModifier;
import net.quavivel.client.animation.NYTaijutsuBendyModifier;
import net.quavivel.client.animation.NYToadSageBendyModifier;
import net.quavivel.client.animation.NYUchihaBendyModifier;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PlayerAnimationMessage;

/**
 * Client-side integration with player_animator.
 *
 * This class keeps the animation layer alive, converts gameplay state into
 * animation ids, and sends the local player state to the server.
 */
public final class NarutoPlayerAnimatorClient {

    /**
     * Path part of the LAYER resource location under which the per-player modifier layer is
     * registered and later looked up.
     */
    public static final String LAYER_KEY = "player_animation";
    /**
     * Sentinel id meaning no clip. Every map lookup here defaults to it, and setAnimation treats
     * null or blank ids as it.
     */
    public static final String NONE = "none";
    /**
     * Sprint clip ids. The _fp variants are chosen only through shouldUseFirstPersonRun and are
     * mapped back to the plain ids by normalizeSyncedAnimation before anything is sent.
     */
    public static final String NARUTO_RUN = "movement/nydo/sprint_unarmed";
    public static final String NARUTO_RUN_OUT = "movement/nydo/sprint_armed";
    public static final String NARUTO_RUN_FIRST_PERSON = "movement/nydo/sprint_unarmed_fp";
    public static final String NARUTO_RUN_OUT_FIRST_PERSON = "movement/nydo/sprint_armed_fp";
    public static final String DOUBLE_JUMP = "nydo_jump_second";
    public static final String CHAKRA_CHARGE = "chakra_charge";
    public static final String CHAKRA_CHARGE_LOOP = "chakra_chargeloop";

    /**
     * START, LOOP and HOLD are picked by desiredAnimation from the hand-sign plan timing. None of
     * the four ids is ever sent to the server, because normalizeSyncedAnimation turns them into
     * NONE.
     */
    public static final String HAND_SIGN_START = "handsign_start";
    public static final String HAND_SIGN_LOOP = "handsign_loop";
    public static final String HAND_SIGN_HOLD = "handsign_hold";
    public static final String HAND_SIGN_TAP = "handsign_tap";

    /**
     * CHARGE is picked while the rasenshuriken item is in use. RAISE and THROW come from the age
     * of the player's own projectile nearby.
     */
    public static final String RASENSHURIKEN_CHARGE = "rasenshuriken_charge";
    public static final String RASENSHURIKEN_RAISE = "rasenshuriken_raise";
    public static final String RASENSHURIKEN_THROW = "rasenshuriken_throw";
    public static final String JUTSU_FORWARD_ARM_HOLD = "jutsu_forward_arm_hold";
    /**
     * Each of these five ids gets the NYKatonBendyModifier, but only KATON_BREATH_HOLD is picked
     * in this class.
     */
    public static final String KATON_BREATH_HOLD = "combat/nydo/jutsu/katon_breath_hold";
    public static final String KATON_GREAT_FIREBALL_RELEASE = "combat/nydo/jutsu/katon_great_fireball_release";
    public static final String KATON_GREAT_ANNIHILATION = "combat/nydo/jutsu/katon_great_annihilation";
    public static final String KATON_GREAT_FLAME_SUSTAIN = "combat/nydo/jutsu/katon_great_flame_sustain";
    public static final String KATON_HIDING_ASH_RELEASE = "combat/nydo/jutsu/katon_hiding_ash_release";
    public static final String LAUNCH_FLIGHT = "launch_fly";

    /**
     * The same location keys both the factory registration in onClientSetup and the per-player
     * lookup in getLayer, so the two must stay identical.
     */
    private static final ResourceLocation LAYER =
            new ResourceLocation("quavivel", LAYER_KEY);

    /**
     * Fade-in length for non-combat clips and for clearing after them. Combat clips use
     * COMBAT_FADE_TICKS or the 2-tick value in fadeTicksFor.
     */
    private static final int FADE_TICKS = 5;
    private static final int COMBAT_FADE_TICKS = 1;

    /**
     * How long a synced cast may go without a matching item use before it is dropped. The limit is
     * 40 ticks until a use is first seen, and 3 ticks once a use has been seen and then stops.
     */
    private static final int CAST_START_SYNC_GRACE_TICKS = 40;
    private static final int CAST_STOP_SYNC_GRACE_TICKS = 3;
    /**
     * Projectile age thresholds. Below 20 ticks alive the owner shows RAISE, from 20 to 35 it
     * shows THROW, and from 36 on no release clip is shown.
     */
    private static final int RASENSHURIKEN_RAISE_TICKS = 20;
    private static final int RASENSHURIKEN_THROW_END_TICKS = 36;

    /**
     * Id currently applied to each player's layer, keyed by UUID. setAnimation does nothing when
     * the requested id equals this entry, so removing the entry forces the next call to rebuild
     * the clip even if the id is unchanged.
     */
    private static final Map<UUID, String> CURRENT = new HashMap<>();
    /**
     * Last animation id the local player sent to the server, so only changes
     * are transmitted.
     */
    private static final Map<UUID, String> LAST_SENT = new HashMap<>();
    /**
     * Per entity id, the tick until which a one-shot clip owns the layer. tickPlayer leaves the
     * animation alone while the current tick is before it.
     */
    private static final Map<Integer, Long> ONE_SHOT_END_TICK = new HashMap<>();
    /**
     * Holds for air dodge clips started while player.m_20096_() was false. They extend the
     * one-shot until at least minEndTick, and after that for as long as m_20096_() stays false.
     */
    private static final Map<Integer, AirDodgeHold> AIR_DODGE_HOLD = new HashMap<>();
    /**
     * Server-announced hand-sign casts per entity id. While an entry exists, it supplies the plan
     * and the tick count used for animation and blocks applySyncedAnimation for that entity.
     */
    private static final Map<Integer, SyncedJutsuCast> SYNCED_JUTSU_CASTS = new HashMap<>();

    private NarutoPlayerAnimatorClient() {
    }

    /**
     * Listens on the mod event bus, and only for client setup.
     */
    @Mod.EventBusSubscriber(modid = "quavivel", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {

        /**
         * Registers createLayer for LAYER with the value 1000, so each player gets an empty
         * ModifierLayer that setAnimation fills later. The log line only reports whether bendylib
         * is loaded.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                    LAYER,
                    1000,
                    NarutoPlayerAnimatorClient::createLayer
            );
            Quavivel.LOGGER.info("NYDO PlayerAnimation bending: {}",
                    ModList.get().isLoaded("bendylib") ? "BendyLib active" : "BendyLib unavailable");
        }
    }

    /**
     * Listens on the default event bus for per-tick driving and logout cleanup.
     */
    @Mod.EventBusSubscriber(modid = "quavivel", value = Dist.CLIENT)
    public static final class ForgeBus {

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Only the END phase on the logical client passes, so each player is processed once
            // per tick after its own update.
            if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.CLIENT) {
                return;
            }
            // Only client player instances carry the animation layer this class drives.
            if (!(event.player instanceof AbstractClientPlayer player)) {
                return;
            }
            tickPlayer(player);
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Logout empties every map, so entity ids and UUIDs from one session cannot affect the
            // next. The two other client states are cleared at the same point.
            CURRENT.clear();
            LAST_SENT.clear();
            ONE_SHOT_END_TICK.clear();
            AIR_DODGE_HOLD.clear();
            SYNCED_JUTSU_CASTS.clear();
            NYCombatClientState.clearVisualStates();
            BijuDialogueClientState.clear();
        }
    }

    /**
     * Starts empty. setAnimation later swaps its content with fades, and null content means no
     * clip is showing.
     */
    private static IAnimation createLayer(AbstractClientPlayer player) {
        return new ModifierLayer<>();
    }

    /**
     * True only while the stored end tick is still ahead of the tick from m_46467_(). Returns
     * false when there is no entry or when minecraft.f_91073_ is null.
     */
    public static boolean isOneShotActive(int entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }
        Long end = ONE_SHOT_END_TICK.get(entityId);
        return end != null && end > minecraft.f_91073_.m_46467_();
    }

    /**
     * Stores the end tick, drops any air dodge hold and removes the CURRENT entry, so setAnimation
     * restarts the clip even when the same id is already showing. Durations below 1 become 1: with
     * the tick at 100 and durationTicks = 0, the end tick is 101.
     */
    public static void playOneShot(int entityId, String animationId, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        ONE_SHOT_END_TICK.put(entityId, minecraft.f_91073_.m_46467_() + Math.max(1, durationTicks));
        AIR_DODGE_HOLD.remove(entityId);
        CURRENT.remove(player.m_20148_());
        setAnimation(player, animationId);
    }

    /**
     * Ignores non-positive durations and null or NONE ids instead of clearing anything.
     * applySyncedCombatAnimation, by contrast, treats those inputs as a stop.
     */
    public static void applySyncedOneShot(int entityId, String animationId, int durationTicks) {
        if (durationTicks <= 0 || animationId == null || NONE.equals(animationId)) {
            return;
        }
        playOneShot(entityId, animationId, durationTicks);
    }

    /**
     * Either stops the running one-shot (duration of 0 or less, a null id or NONE) or starts a
     * clip with the given speed and mirror flag. Both paths clear any air dodge hold unless a new
     * one is set.
     */
    public static void applySyncedCombatAnimation(int entityId, String animationId, int durationTicks,
                                                  float speed, boolean mirror) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        if (durationTicks <= 0 || animationId == null || NONE.equals(animationId)) {
            ONE_SHOT_END_TICK.remove(entityId);
            AIR_DODGE_HOLD.remove(entityId);
            // The clip is cleared first, so its fade still reads the current animation.
            clearAnimation(player);
            CURRENT.remove(player.m_20148_());
            return;
        }
        long now = minecraft.f_91073_.m_46467_();
        ONE_SHOT_END_TICK.put(entityId, now + Math.max(1, durationTicks));
        // An air dodge clip started while m_20096_() is false is held for at least 8 ticks. For
        // example, with now = 200 and durationTicks = 5, the one-shot ends at 205 but the hold
        // lasts to 208.
        if (isAirDodgeAnimation(animationId) && !player.m_20096_()) {
            AIR_DODGE_HOLD.put(entityId, new AirDodgeHold(animationId, now + Math.max(8, durationTicks)));
        } else {
            AIR_DODGE_HOLD.remove(entityId);
        }
        // Removing the CURRENT entry forces a fresh clip, so repeating the same attack id restarts
        // it from its first frame.
        CURRENT.remove(player.m_20148_());
        setAnimation(player, animationId, speed, mirror);
    }

    /**
     * Reads CURRENT only, so the result reflects what was last applied to the layer, not what
     * desiredAnimation would pick now.
     */
    public static boolean isRasenshurikenAnimationActive(Entity entity) {
        if (entity == null) {
            return false;
        }
        String current = CURRENT.getOrDefault(entity.m_20148_(), NONE);
        return RASENSHURIKEN_CHARGE.equals(current)
                || RASENSHURIKEN_RAISE.equals(current)
                || RASENSHURIKEN_THROW.equals(current);
    }

    public static boolean isForwardHandJutsuAnimationActive(Entity entity) {
        return entity != null
                && JUTSU_FORWARD_ARM_HOLD.equals(CURRENT.getOrDefault(entity.m_20148_(), NONE));
    }

    /**
     * A null player and a player with no entry both read as NONE.
     */
    public static String getCurrentAnimation(AbstractClientPlayer player) {
        return player == null ? NONE : CURRENT.getOrDefault(player.m_20148_(), NONE);
    }

    /**
     * The CURRENT entry is removed before clearing, so clearAnimation reads NONE and always fades
     * out over FADE_TICKS. The next tick then applies whatever desiredAnimation picks as a new
     * clip.
     */
    public static void forceRefresh(AbstractClientPlayer player) {
        if (player == null) {
            return;
        }
        CURRENT.remove(player.m_20148_());
        clearAnimation(player);
    }

    /**
     * Applies an id received for another player. It is ignored while a synced jutsu cast exists
     * for that entity, and for the local player, whose own tick computes and sends its id.
     */
    public static void applySyncedAnimation(int entityId, String animationId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        if (SYNCED_JUTSU_CASTS.containsKey(entityId)) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        if (player instanceof LocalPlayer) {
            return;
        }
        setAnimation(player, animationId);
    }

    /**
     * The cast entry is stored or removed even when the entity cannot be found, so a later tick
     * can still use it. receivedTick falls back to startGameTick when minecraft.f_91073_ is null.
     */
    public static void applySyncedJutsuCast(int entityId, boolean active, int movementCount,
                                            int movementIntervalTicks, long startGameTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!active) {
            SYNCED_JUTSU_CASTS.remove(entityId);
        } else {
            long receivedTick = minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : startGameTick;
            SYNCED_JUTSU_CASTS.put(entityId, new SyncedJutsuCast(
                    ItemJutsu.HandSignPlan.synced(movementCount, movementIntervalTicks),
                    startGameTick, receivedTick));
        }

        if (minecraft.f_91073_ == null) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        // Starting a cast removes CURRENT so HAND_SIGN_START restarts from its first frame.
        // Stopping fades out whatever clip is showing.
        if (active) {
            CURRENT.remove(player.m_20148_());
            setAnimation(player, HAND_SIGN_START);
        } else {
            clearAnimation(player);
        }
    }

    /**
     * Order matters here. The synced cast is validated first. A pending one-shot returns early, so
     * desiredAnimation cannot replace it and no local state is sent during that tick.
     */
    private static void tickPlayer(AbstractClientPlayer player) {
        long now = player.m_9236_().m_46467_();
        validateSyncedJutsuCast(player, now);
        Long oneShotEnd = ONE_SHOT_END_TICK.get(player.m_19879_());
        if (oneShotEnd != null) {
            if (oneShotEnd > now) {
                return;
            }
            // When the one-shot ends, an air dodge hold can postpone the release: first to its
            // minEndTick, then in 4-tick steps while m_20096_() is false. Only after both
            // conditions pass are the hold and the end tick removed.
            AirDodgeHold airDodge = AIR_DODGE_HOLD.get(player.m_19879_());
            if (airDodge != null) {
                if (now < airDodge.minEndTick()) {
                    ONE_SHOT_END_TICK.put(player.m_19879_(), airDodge.minEndTick());
                    return;
                }
                if (!player.m_20096_()) {
                    ONE_SHOT_END_TICK.put(player.m_19879_(), now + 4L);
                    return;
                }
                AIR_DODGE_HOLD.remove(player.m_19879_());
            }
            ONE_SHOT_END_TICK.remove(player.m_19879_());
        }

        String desired = desiredAnimation(player, now);
        setAnimation(player, desired);
        // Only the local player's choice is sent to the server. Remote players run through the
        // same selection, but nothing is sent for them.
        if (player instanceof LocalPlayer local) {
            syncLocalState(local, desired);
        }
    }

    /**
     * Keeps a synced cast only while a matching item use keeps being seen. Received at tick 100
     * with no use observed, the cast survives through tick 140 and is dropped at 141. If a use was
     * last seen at tick 300, it is dropped at 304.
     */
    private static void validateSyncedJutsuCast(AbstractClientPlayer player, long now) {
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced == null) {
            return;
        }

        // Any item in use with an enabled hand-sign plan counts as matching. The synced plan
        // itself is not compared.
        boolean matchingUse = player.m_6117_()
                && ItemJutsu.getHandSignPlan(player.m_21211_(), player).isEnabled();
        if (matchingUse) {
            synced.observedUsingItem = true;
            synced.lastMatchingUseTick = now;
            return;
        }

        long referenceTick = synced.observedUsingItem ? synced.lastMatchingUseTick : synced.receivedTick;
        int graceTicks = synced.observedUsingItem
                ? CAST_STOP_SYNC_GRACE_TICKS
                : CAST_START_SYNC_GRACE_TICKS;
        if (now - referenceTick > graceTicks) {
            // No matching item use within the grace window: drop the synced cast.
            SYNCED_JUTSU_CASTS.remove(player.m_19879_());
            clearAnimation(player);
        }
    }

    /**
     * Priority order, first match wins: own rasenshuriken release, rasenshuriken charge once hand
     * signs are done or absent, the hand-sign phases, NONE during a forward-hand jutsu, greatsword
     * carry, combat guard or idle stances, sprint, and finally NONE.
     */
    private static String desiredAnimation(AbstractClientPlayer player, long now) {
        String rasenshurikenRelease = getActiveRasenshurikenReleaseAnimation(player);
        if (!NONE.equals(rasenshurikenRelease)) {
            return rasenshurikenRelease;
        }

        // A synced plan, if any, takes precedence over the local item lookup.
        ItemJutsu.HandSignPlan handSigns = getHandSignPlan(player);
        int ticksUsing = getHandSignTicksUsing(player, now);
        // With a plan whose sequence lasts 30 ticks, a rasenshuriken use at 12 ticks still shows
        // hand signs. From 30 ticks on it shows RASENSHURIKEN_CHARGE.
        if (isUsingRasenshuriken(player)
                && (!handSigns.isEnabled() || ticksUsing >= handSigns.getSequenceTicks())) {
            return RASENSHURIKEN_CHARGE;
        }
        // Inside the active window, ticks below getStartTicks give START, then LOOP until
        // getSequenceTicks, then a hold pose chosen by usesKatonBreathPose.
        if (handSigns.isAnimationActive(ticksUsing)) {
            if (ticksUsing < handSigns.getStartTicks()) {
                return HAND_SIGN_START;
            }
            if (ticksUsing < handSigns.getSequenceTicks()) {
                return HAND_SIGN_LOOP;
            }
            return usesKatonBreathPose(player) ? KATON_BREATH_HOLD : HAND_SIGN_HOLD;
        }
        // An active forward-hand jutsu suppresses every lower-priority pose and leaves the layer
        // empty.
        if (NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)) {
            return NONE;
        }

        // One profile lookup on the m_21205_() stack serves both the greatsword carry check and
        // the combat stance checks.
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        String greatswordCarry = desiredGreatswordCarryAnimation(player, weaponProfile);
        if (!NONE.equals(greatswordCarry)) {
            return greatswordCarry;
        }

        // Combat stances need combat mode enabled, with m_6117_(), m_20159_(), m_21255_() and
        // m_150110_().f_35935_ all false.
        if (NYCombatClientState.isEnabled(player)
                && !player.m_6117_()
                && !player.m_20159_()
                && !player.m_21255_()
                && !player.m_150110_().f_35935_) {
            // Reaching this point with a greatsword means the carry check returned NONE, as
            // happens when m_6047_() is true while moving, and no stance replaces it.
            if (weaponProfile == WeaponProfileRegistry.GREATSWORD) {
                return NONE;
            } else if (NYCombatClientState.isGuarding(player)) {
                if (weaponProfile == WeaponProfileRegistry.SWORD) {
                    return "combat/weapon/sword_guard";
                }
                return weaponProfile == WeaponProfileRegistry.FIST
                        ? styleGuardAnimation(NYCombatClientState.styleId(player))
                        : "combat/nydo/core/guard_hold";
            } else if (!player.m_6047_()
                    && player.m_20184_().m_165925_() < 0.008D) {
                // The idle stance needs m_6047_() false and the m_165925_() value of m_20184_()
                // below 0.008. Otherwise the sprint check below decides.
                return weaponProfile == WeaponProfileRegistry.FIST
                        ? styleIdleAnimation(NYCombatClientState.styleId(player))
                        : "combat/nydo/core/stance_neutral";
            }
        }

        if (shouldNarutoRun(player)) {
            boolean runOut = shouldUseRunOut(player);
            if (shouldUseFirstPersonRun(player)) {
                return runOut ? NARUTO_RUN_OUT_FIRST_PERSON : NARUTO_RUN_FIRST_PERSON;
            }
            return runOut ? NARUTO_RUN_OUT : NARUTO_RUN;
        }

        return NONE;
    }

    /**
     * Unknown or null style ids fall back to the neutral core stance. Calling equals on the
     * literal keeps null from throwing.
     */
    private static String styleIdleAnimation(String styleId) {
        if ("rock_lee".equals(styleId)) {
            return "combat/nydo/rock_lee/stance_ready";
        }
        if ("matatabi".equals(styleId)) {
            return "combat/nydo/matatabi/stance_ready";
        }
        if ("naruto".equals(styleId)) {
            return "combat/nydo/naruto/stance_ready";
        }
        if ("uchiha".equals(styleId)) {
            return "combat/nydo/uchiha/stance_ready";
        }
        return "combat/nydo/core/stance_neutral";
    }

    /**
     * Only the naruto and uchiha styles have their own guard. Every other id, null included, gets
     * the core guard.
     */
    private static String styleGuardAnimation(String styleId) {
        if ("naruto".equals(styleId)) {
            return "combat/nydo/naruto/guard_cross";
        }
        if ("uchiha".equals(styleId)) {
            return "combat/nydo/uchiha/guard_cross";
        }
        return "combat/nydo/core/guard_hold";
    }

    /**
     * Thresholds on m_165925_() pick the pose, in this order: guard first; NONE if m_6047_() is
     * true at 0.001 or more; run at 0.015 or more with m_20142_(); walk at 0.0025 or more; idle
     * otherwise. For example, 0.01 with m_20142_() true is below 0.015 and gives walk.
     */
    private static String desiredGreatswordCarryAnimation(AbstractClientPlayer player, WeaponProfile weaponProfile) {
        if (!NYCombatClientState.isEnabled(player)
                || weaponProfile != WeaponProfileRegistry.GREATSWORD
                || player.m_6117_()
                || player.m_20159_()
                || player.m_21255_()
                || player.m_150110_().f_35935_) {
            return NONE;
        }
        if (NYCombatClientState.isGuarding(player)) {
            return "combat/weapon/greatsword_guard";
        }
        double movement = player.m_20184_().m_165925_();
        if (player.m_6047_() && movement >= 0.001D) {
            return NONE;
        }
        if (player.m_20142_() && movement >= 0.015D) {
            return "combat/weapon/greatsword_run";
        }
        if (movement >= 0.0025D) {
            return "combat/weapon/greatsword_walk";
        }
        return "combat/weapon/greatsword_idle";
    }

    /**
     * Finds the youngest projectile in the m_20191_().m_82400_(6.0D) box that the player owns
     * (owner matched by entity id), that passes m_6084_(), is not senjutsu, has zero impact ticks
     * and is under 36 ticks old. Its age picks RAISE below 20 and THROW otherwise: with ages 25
     * and 10, the 10 wins and gives RAISE.
     */
    private static String getActiveRasenshurikenReleaseAnimation(AbstractClientPlayer player) {
        if (player.m_9236_() == null) {
            return NONE;
        }
        EntityRasenshuriken.EC active = null;
        int activeTicks = Integer.MAX_VALUE;
        for (EntityRasenshuriken.EC rasenshuriken : player.m_9236_().m_45976_(
                EntityRasenshuriken.EC.class, player.m_20191_().m_82400_(6.0D))) {
            Entity owner = rasenshuriken.getOwner();
            if (owner == null || owner.m_19879_() != player.m_19879_() || !rasenshuriken.m_6084_()) {
                continue;
            }
            if (rasenshuriken.isSenjutsu() || rasenshuriken.getImpactTicks() != 0) {
                continue;
            }
            // activeTicks starts at Integer.MAX_VALUE so the first candidate always qualifies. The
            // >= test keeps the first found of equally old projectiles.
            if (rasenshuriken.getTicksAlive() >= RASENSHURIKEN_THROW_END_TICKS
                    || rasenshuriken.getTicksAlive() >= activeTicks) {
                continue;
            }
            active = rasenshuriken;
            activeTicks = rasenshuriken.getTicksAlive();
        }
        if (active == null) {
            return NONE;
        }
        return active.getTicksAlive() < RASENSHURIKEN_RAISE_TICKS
                ? RASENSHURIKEN_RAISE
                : RASENSHURIKEN_THROW;
    }

    /**
     * True only while m_6117_() holds and the stack in use is a non-empty ranged futon item whose
     * current jutsu is RASENSHURIKEN.
     */
    private static boolean isUsingRasenshuriken(AbstractClientPlayer player) {
        ItemStack stack = player.m_21211_();
        return player.m_6117_()
                && !stack.m_41619_()
                && stack.m_41720_() instanceof ItemFuton.RangedItem
                && ItemJutsu.getCurrentJutsu(stack) == ItemFuton.RASENSHURIKEN;
    }

    /**
     * A synced plan wins even when the player is using no item. Otherwise a plan exists only while
     * m_6117_() is true.
     */
    private static ItemJutsu.HandSignPlan getHandSignPlan(AbstractClientPlayer player) {
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced != null) {
            return synced.plan;
        }
        if (!player.m_6117_()) {
            return ItemJutsu.HandSignPlan.NONE;
        }
        return ItemJutsu.getHandSignPlan(player.m_21211_(), player);
    }

    /**
     * Synced casts are clamped to the range 0 to Integer.MAX_VALUE, so a start tick later than now
     * gives 0. The local path uses m_21252_(), and negative values also become 0.
     */
    private static int getHandSignTicksUsing(AbstractClientPlayer player, long now) {
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced != null) {
            // Synced casts count from the replicated start tick.
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, now - synced.startGameTick));
        }
        return Math.max(0, player.m_21252_());
    }

    private static boolean usesKatonBreathPose(AbstractClientPlayer player) {
        return player.m_6117_()
                && ItemJutsu.usesKatonBreathPose(ItemJutsu.getCurrentJutsu(player.m_21211_()));
    }

    /**
     * Requires m_20142_() to be true and each of the seven other checks to be false.
     */
    private static boolean shouldNarutoRun(AbstractClientPlayer player) {
        return !player.m_20159_()
                && !player.m_5833_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_()
                && !player.m_6117_()
                && !player.f_20911_
                && !player.m_20072_()
                && player.m_20142_();
    }

    /**
     * Anything held in either hand switches to the armed sprint variant.
     */
    private static boolean shouldUseRunOut(AbstractClientPlayer player) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        return !mainHand.m_41619_() || !offHand.m_41619_();
    }

    /**
     * Applies only to the local player when it is the m_91288_() entity and m_92176_().m_90612_()
     * is true. Remote players always get the plain sprint ids.
     */
    private static boolean shouldUseFirstPersonRun(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        return player instanceof LocalPlayer
                && minecraft.m_91288_() == player
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /**
     * Sends only when the normalized id changes. Hand-sign and combat ids all normalize to NONE,
     * so switching between them sends nothing.
     */
    private static void syncLocalState(LocalPlayer player, String desired) {
        String synced = normalizeSyncedAnimation(desired);
        String last = LAST_SENT.getOrDefault(player.m_20148_(), NONE);
        if (!last.equals(synced)) {
            LAST_SENT.put(player.m_20148_(), synced);
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new PlayerAnimationMessage(synced));
        }
    }

    /**
     * First-person sprint ids map to their plain ids, hand-sign ids and every combat/ id become
     * NONE, and all other ids pass through unchanged.
     */
    private static String normalizeSyncedAnimation(String animationId) {
        if (NARUTO_RUN_FIRST_PERSON.equals(animationId)) {
            return NARUTO_RUN;
        }
        if (NARUTO_RUN_OUT_FIRST_PERSON.equals(animationId)) {
            return NARUTO_RUN_OUT;
        }
        if (HAND_SIGN_START.equals(animationId)
                || HAND_SIGN_LOOP.equals(animationId)
                || HAND_SIGN_HOLD.equals(animationId)
                || HAND_SIGN_TAP.equals(animationId)) {
            return NONE;
        }
        if (animationId != null && animationId.startsWith("combat/")) {
            return NONE;
        }
        return animationId;
    }

    /**
     * Returns null when nothing, or something other than a ModifierLayer, is stored under LAYER.
     * Callers then skip the update.
     */
    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> getLayer(AbstractClientPlayer player) {
        Object layer = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        return layer instanceof ModifierLayer<?> modifierLayer
                ? (ModifierLayer<IAnimation>) modifierLayer
                : null;
    }

    private static void setAnimation(AbstractClientPlayer player, String animationId) {
        setAnimation(player, animationId, 1.0F);
    }

    private static void setAnimation(AbstractClientPlayer player, String animationId, float customSpeed) {
        setAnimation(player, animationId, customSpeed, false);
    }

    /**
     * Returns early when the id already equals CURRENT. An id with no registered keyframes fades
     * out and is recorded as NONE, so each later request for it repeats the lookup.
     */
    private static void setAnimation(AbstractClientPlayer player, String animationId, float customSpeed, boolean mirror) {
        String safe = animationId == null || animationId.isBlank() ? NONE : animationId;
        String current = CURRENT.getOrDefault(player.m_20148_(), NONE);
        if (current.equals(safe)) {
            return;
        }
        ModifierLayer<IAnimation> layer = getLayer(player);
        if (layer == null) {
            return;
        }
        // Clearing takes its fade from the outgoing clip: 1 tick after a combat id, 5 ticks
        // otherwise.
        if (NONE.equals(safe)) {
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(isCombatAnimation(current) ? COMBAT_FADE_TICKS : FADE_TICKS, Ease.INOUTSINE),
                    null,
                    true
            );
            CURRENT.put(player.m_20148_(), NONE);
            return;
        }

        // Ids are looked up under the quavivel namespace, so combat/weapon/sword_guard resolves to
        // quavivel:combat/weapon/sword_guard.
        KeyframeAnimation keyframes = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("quavivel", safe)
        );
        if (keyframes == null) {
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.INOUTSINE),
                    null,
                    true
            );
            CURRENT.put(player.m_20148_(), NONE);
            return;
        }

        // Arms and held items are shown only for ids accepted by shouldShowFirstPersonHands. The
        // kunai flag applies just to the reused clips listed in isReusedKunaiAnimation.
        boolean showFirstPersonHands = shouldShowFirstPersonHands(safe);
        boolean showKunaiItem = WeaponProfileRegistry.profileFor(player.m_21205_()) == WeaponProfileRegistry.KUNAI
                && isReusedKunaiAnimation(safe);
        // In setShowRightItem, && binds tighter than ||, so the main-hand check applies only to
        // the armed first-person sprint term.
        KeyframeAnimationPlayer playerAnimation = new KeyframeAnimationPlayer(keyframes)
                .setFirstPersonMode(firstPersonModeFor(safe))
                .setFirstPersonConfiguration(new FirstPersonConfiguration()
                        .setShowRightArm(showFirstPersonHands)
                        .setShowLeftArm(showFirstPersonHands)
                        // Weapon clips and reused kunai clips show the held item.
                        .setShowRightItem(safe.startsWith("combat/weapon/")
                                || showKunaiItem
                                || NARUTO_RUN_OUT_FIRST_PERSON.equals(safe)
                                && !player.m_21205_().m_41619_())
                        .setShowLeftItem(NARUTO_RUN_OUT_FIRST_PERSON.equals(safe)
                                && !player.m_21206_().m_41619_()));
        IAnimation configuredAnimation;
        // Speed choice: START and LOOP use the plan's getAnimationSpeed, HOLD is fixed at 0.35,
        // and other ids use customSpeed when it differs from 1 by more than 0.01. mirror is
        // ignored for the hand-sign branches.
        if (isHandSignAnimation(safe)) {
            // Hand sign clips play at the speed of the current plan.
            float speed = getHandSignPlan(player).getAnimationSpeed();
            configuredAnimation = withModifiers(player, playerAnimation, speed, false, safe);
        } else if (HAND_SIGN_HOLD.equals(safe)) {
            configuredAnimation = withModifiers(player, playerAnimation, 0.35F, false, safe);
        } else if (Math.abs(customSpeed - 1.0F) > 0.01F) {
            // Custom playback speed.
            configuredAnimation = withModifiers(player, playerAnimation, customSpeed, mirror, safe);
        } else if (mirror) {
            configuredAnimation = withModifiers(player, playerAnimation, 1.0F, true, safe);
        } else {
            configuredAnimation = withModifiers(player, playerAnimation, 1.0F, false, safe);
        }
        // The fade-in length comes from fadeTicksFor of the incoming id, while clearing uses the
        // outgoing id instead.
        layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(fadeTicksFor(safe), Ease.INOUTSINE),
                configuredAnimation,
                true
        );
        CURRENT.put(player.m_20148_(), safe);
    }

    /**
     * Records NONE even when no layer is found, after choosing the fade from the id that was
     * showing.
     */
    private static void clearAnimation(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = getLayer(player);
        if (layer != null) {
            String current = CURRENT.getOrDefault(player.m_20148_(), NONE);
            int fade = isCombatAnimation(current) ? COMBAT_FADE_TICKS : FADE_TICKS;
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE),
                    null,
                    true
            );
        }
        CURRENT.put(player.m_20148_(), NONE);
    }

    /**
     * Wraps the clip in its own ModifierLayer and appends modifiers in a fixed order: speed,
     * mirror, greatsword pose, the style bendy modifiers, katon, toad sage, taijutsu, air dodge
     * movement, general bendy, then the two item-hand adjustments. Several can stack. For example,
     * combat/nydo/naruto/scramble_dodge gets both the naruto and the movement modifiers.
     */
    private static IAnimation withModifiers(AbstractClientPlayer player,
                                            KeyframeAnimationPlayer animation,
                                            float speed,
                                            boolean mirror,
                                            String animationId) {
        ModifierLayer<IAnimation> speedLayer = new ModifierLayer<>(animation);
        if (Math.abs(speed - 1.0F) > 0.01F) {
            speedLayer.addModifierLast(new SpeedModifier(speed));
        }
        if (mirror) {
            speedLayer.addModifierLast(new MirrorModifier(true));
        }
        if (animationId != null && animationId.contains("greatsword")) {
            speedLayer.addModifierLast(new NYGreatswordPoseModifier(animationId));
        }
        if (isMatatabiCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYMatatabiBendyModifier(animationId));
        }
        if (isNarutoCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYNarutoBendyModifier(animationId));
        }
        if (isUchihaCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYUchihaBendyModifier(animationId));
        }
        if (isKatonBreathAnimation(animationId)) {
            speedLayer.addModifierLast(new NYKatonBendyModifier(animationId));
        }
        if (isToadSageCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYToadSageBendyModifier(animationId));
        }
        if (isTaijutsuStrikeAnimation(animationId)) {
            speedLayer.addModifierLast(new NYTaijutsuBendyModifier(animationId));
        }
        if (isAirDodgeAnimation(animationId)) {
            speedLayer.addModifierLast(new NYMovementBendyModifier(animationId));
        }
        if (shouldAttachBendyModifier(animationId)) {
            speedLayer.addModifierLast(new NYBendyAnimationModifier(animationId));
        }
        if (NYItemHandFixedOffsets.shouldAttach(player, animationId)) {
            speedLayer.addModifierLast(new NYItemHandFixedOffsetsModifier(player.m_19879_(), animationId));
        }
        if (NYItemHandCalibration.shouldAttach(player, animationId)) {
            speedLayer.addModifierLast(new NYItemHandCalibrationModifier(player.m_19879_(), animationId));
        }
        return speedLayer;
    }

    private static boolean isMatatabiCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/matatabi/");
    }

    private static boolean isNarutoCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/naruto/");
    }

    private static boolean isUchihaCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/uchiha/");
    }

    private static boolean isKatonBreathAnimation(String animationId) {
        return KATON_BREATH_HOLD.equals(animationId)
                || KATON_GREAT_FIREBALL_RELEASE.equals(animationId)
                || KATON_GREAT_ANNIHILATION.equals(animationId)
                || KATON_GREAT_FLAME_SUSTAIN.equals(animationId)
                || KATON_HIDING_ASH_RELEASE.equals(animationId);
    }

    private static boolean isToadSageCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/frog_mode/");
    }

    /**
     * Only these exact ids get the taijutsu modifier. Other combat/nydo/basic/ ids do not.
     */
    private static boolean isTaijutsuStrikeAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/")
                && (animationId.equals("combat/nydo/basic/straight_right")
                || animationId.equals("combat/nydo/basic/straight_left")
                || animationId.equals("combat/nydo/basic/cross_right")
                || animationId.equals("combat/nydo/basic/cross_left")
                || animationId.equals("combat/nydo/basic/roundhouse_right")
                || animationId.equals("combat/nydo/basic/roundhouse_left")
                || animationId.equals("combat/nydo/basic/side_kick_left")
                || animationId.equals("combat/nydo/basic/rising_fist")
                || animationId.equals("combat/nydo/basic/downward_slam")
                || animationId.equals("combat/nydo/basic/heel_stomp")
                || animationId.equals("combat/nydo/basic/cyclone_kick")
                || animationId.equals("combat/nydo/basic/flying_entry")
                || animationId.equals("combat/nydo/rock_lee/combo_breaker"));
    }

    private static boolean isMovementAnimation(String animationId) {
        return NARUTO_RUN.equals(animationId)
                || NARUTO_RUN_OUT.equals(animationId)
                || NARUTO_RUN_FIRST_PERSON.equals(animationId)
                || NARUTO_RUN_OUT_FIRST_PERSON.equals(animationId)
                || DOUBLE_JUMP.equals(animationId)
                || "movement/nydo/jump_second".equals(animationId);
    }

    /**
     * Core and licensed clips that show the right-hand item when the main hand matches the KUNAI
     * profile.
     */
    private static boolean isReusedKunaiAnimation(String animationId) {
        return "combat/nydo/core/stance_neutral".equals(animationId)
                || "combat/nydo/core/guard_hold".equals(animationId)
                || "combat/nydo/core/guard_impact".equals(animationId)
                || "combat/licensed_boundless/quick_jab".equals(animationId)
                || "combat/licensed_boundless/turning_hook".equals(animationId)
                || "combat/licensed_boundless/rising_uppercut".equals(animationId)
                || "combat/licensed_boundless/rotating_kick".equals(animationId)
                || "combat/nydo/core/dash_strike".equals(animationId);
    }

    /**
     * Greatsword ids are excluded first, since withModifiers gives them the greatsword pose
     * modifier instead. Any other combat/weapon/ id, or any id containing one of the listed blade
     * words, gets the general bendy modifier.
     */
    private static boolean shouldAttachBendyModifier(String animationId) {
        if (animationId == null || animationId.isBlank()) {
            return false;
        }
        if (animationId.contains("greatsword")) {
            return false;
        }
        return animationId.startsWith("combat/weapon/")
                || animationId.contains("sword")
                || animationId.contains("katana")
                || animationId.contains("cleaver")
                || animationId.contains("hiramekarei")
                || animationId.contains("scythe");
    }

    /**
     * Non-combat ids fade in over 5 ticks, the listed stance, guard and carry poses over 2, and
     * any other combat id over 1.
     */
    private static int fadeTicksFor(String animationId) {
        if (!isCombatAnimation(animationId)) {
            return FADE_TICKS;
        }
        return "combat/nydo/core/stance_neutral".equals(animationId)
                || "combat/nydo/core/guard_hold".equals(animationId)
                || "combat/nydo/naruto/stance_ready".equals(animationId)
                || "combat/nydo/naruto/guard_cross".equals(animationId)
                || "combat/nydo/uchiha/stance_ready".equals(animationId)
                || "combat/nydo/uchiha/guard_cross".equals(animationId)
                || "combat/weapon/greatsword_idle".equals(animationId)
                || "combat/weapon/greatsword_walk".equals(animationId)
                || "combat/weapon/greatsword_run".equals(animationId)
                || "combat/weapon/greatsword_guard".equals(animationId)
                || "combat/weapon/sword_guard".equals(animationId)
                ? 2
                : COMBAT_FADE_TICKS;
    }

    /**
     * These ids get the movement modifier. When they arrive through applySyncedCombatAnimation
     * while m_20096_() is false, they also get an AirDodgeHold.
     */
    private static boolean isAirDodgeAnimation(String animationId) {
        return "combat/licensed_boundless/forward_handspring".equals(animationId)
                || "movement/licensed_boundless/forward_roll".equals(animationId)
                || "movement/licensed_boundless/backward_roll".equals(animationId)
                || "combat/licensed_boundless/aerial_flip_kick".equals(animationId)
                || "combat/licensed_boundless/flying_drop_kick".equals(animationId)
                || "combat/licensed_boundless/rotating_kick".equals(animationId)
                || "combat/licensed_boundless/aerial_double_kick".equals(animationId)
                || "combat/nydo/naruto/scramble_dodge".equals(animationId)
                || "combat/nydo/naruto/slip_dodge".equals(animationId)
                || "combat/nydo/uchiha/spiral_evade".equals(animationId)
                || "combat/nydo/uchiha/afterimage_flip".equals(animationId);
    }

    /**
     * Decides the short fades in setAnimation and clearAnimation. The movement/ roll ids and
     * movement/nydo/landing_recovery count as combat here as well.
     */
    private static boolean isCombatAnimation(String animationId) {
        return animationId != null && (animationId.startsWith("combat/")
                || "combat/licensed_boundless/forward_handspring".equals(animationId)
                || "movement/licensed_boundless/forward_roll".equals(animationId)
                || "movement/licensed_boundless/backward_roll".equals(animationId)
                || "combat/licensed_boundless/aerial_flip_kick".equals(animationId)
                || "movement/nydo/landing_recovery".equals(animationId)
                || "combat/licensed_boundless/flying_drop_kick".equals(animationId)
                || "combat/licensed_boundless/counter_kick".equals(animationId)
                || "combat/licensed_boundless/rotating_kick".equals(animationId)
                || "combat/licensed_boundless/aerial_double_kick".equals(animationId));
    }

    /**
     * Only START and LOOP follow the plan speed. HOLD gets its fixed speed separately in
     * setAnimation.
     */
    private static boolean isHandSignAnimation(String animationId) {
        return HAND_SIGN_START.equals(animationId) || HAND_SIGN_LOOP.equals(animationId);
    }

    /**
     * Clips that show arms use THIRD_PERSON_MODEL in first person, and all others use NONE.
     */
    private static FirstPersonMode firstPersonModeFor(String animationId) {
        return shouldShowFirstPersonHands(animationId)
                ? FirstPersonMode.THIRD_PERSON_MODEL
                : FirstPersonMode.NONE;
    }

    /**
     * Any combat/ id qualifies, plus the listed sprint, hand-sign, charge, rasenshuriken,
     * forward-arm and flight ids. Callers pass only non-null ids.
     */
    private static boolean shouldShowFirstPersonHands(String animationId) {
        return NARUTO_RUN_FIRST_PERSON.equals(animationId)
                || NARUTO_RUN_OUT_FIRST_PERSON.equals(animationId)
                || HAND_SIGN_START.equals(animationId)
                || HAND_SIGN_LOOP.equals(animationId)
                || HAND_SIGN_HOLD.equals(animationId)
                || HAND_SIGN_TAP.equals(animationId)
                || CHAKRA_CHARGE.equals(animationId)
                || CHAKRA_CHARGE_LOOP.equals(animationId)
                || RASENSHURIKEN_CHARGE.equals(animationId)
                || RASENSHURIKEN_RAISE.equals(animationId)
                || RASENSHURIKEN_THROW.equals(animationId)
                || JUTSU_FORWARD_ARM_HOLD.equals(animationId)
                || LAUNCH_FLIGHT.equals(animationId)
                || animationId.startsWith("combat/");
    }

    /**
     * Returns null when f_91074_ or minecraft.f_91073_ is null, or when the plan is not enabled.
     * Otherwise it snapshots the plan counts and the elapsed ticks, using a synced cast when one
     * exists.
     */
    public static JutsuCastHudState getLocalJutsuCastHudState() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }
        ItemJutsu.HandSignPlan plan = getHandSignPlan(player);
        if (!plan.isEnabled()) {
            return null;
        }
        ItemStack stack = findLocalJutsuStack(player);
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(stack);
        int elapsedTicks = getHandSignTicksUsing(player, minecraft.f_91073_.m_46467_());
        return new JutsuCastHudState(jutsu, plan.getMovementCount(),
                plan.getMovementIntervalTicks(), elapsedTicks, plan.getSequenceTicks());
    }

    /**
     * Prefers the stack in use, then the main hand, then the offhand, and returns
     * ItemStack.f_41583_ when none has a current jutsu.
     */
    private static ItemStack findLocalJutsuStack(LocalPlayer player) {
        ItemStack using = player.m_21211_();
        if (ItemJutsu.getCurrentJutsu(using) != null) {
            return using;
        }
        ItemStack mainHand = player.m_21205_();
        if (ItemJutsu.getCurrentJutsu(mainHand) != null) {
            return mainHand;
        }
        ItemStack offhand = player.m_21206_();
        return ItemJutsu.getCurrentJutsu(offhand) != null ? offhand : ItemStack.f_41583_;
    }

    /**
     * Immutable snapshot of a local cast: its jutsu, the plan's movement count and interval, the
     * elapsed ticks and the sequence length.
     */
    public record JutsuCastHudState(ItemJutsu.JutsuEnum jutsu,
                                    int movementCount,
                                    int movementIntervalTicks,
                                    int elapsedTicks,
                                    int sequenceTicks) {
        /**
         * A movement counts as done from its first tick. With an interval of 10, elapsed ticks 1
         * to 10 give 1 and 11 gives 2, capped at movementCount. An interval of 0 or less is
         * treated as 1.
         */
        public int completedMovements() {
            if (movementCount <= 0 || elapsedTicks < 1) {
                return 0;
            }
            return Math.min(movementCount, 1 + (elapsedTicks - 1) / Math.max(1, movementIntervalTicks));
        }

        /**
         * Ready once the elapsed ticks reach the sequence length, and only for plans with at least
         * one movement.
         */
        public boolean ready() {
            return movementCount > 0 && elapsedTicks >= sequenceTicks;
        }

        /**
         * Fraction of the sequence elapsed, capped at 1. A zero or negative sequence reads as
         * complete. For example, 15 of 30 ticks gives 0.5.
         */
        public float progress() {
            if (sequenceTicks <= 0) {
                return 1.0F;
            }
            return Math.min(1.0F, (float) elapsedTicks / sequenceTicks);
        }
    }

    /**
     * minEndTick is the earliest tick at which tickPlayer may release an air dodge one-shot.
     */
    private record AirDodgeHold(String animationId, long minEndTick) {
    }

    /**
     * Mutable per-entity record. plan and startGameTick drive animation timing, while receivedTick
     * and the two use fields feed the grace check in validateSyncedJutsuCast.
     */
    private static final class SyncedJutsuCast {
        private final ItemJutsu.HandSignPlan plan;
        private final long startGameTick;
        private final long receivedTick;
        private boolean observedUsingItem;
        private long lastMatchingUseTick;

        private SyncedJutsuCast(ItemJutsu.HandSignPlan plan, long startGameTick, long receivedTick) {
            this.plan = plan;
            this.startGameTick = startGameTick;
            this.receivedTick = receivedTick;
            // lastMatchingUseTick starts at receivedTick, so it holds a real tick before any use
            // is observed.
            this.lastMatchingUseTick = receivedTick;
        }
    }
}
