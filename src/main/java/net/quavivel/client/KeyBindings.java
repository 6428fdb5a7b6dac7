/*
 * Declares the mod's client key mappings, registers them on the mod bus, and turns their state
 * each client tick into screens, wheel and pouch overlays, and messages sent to the server through
 * QuavivelNetwork.PACKET_HANDLER. The tick handler runs a fixed chain in which the first matching
 * case returns: no player or an open screen, then the ninja card, lock-on, combat mode and skill
 * tree keys, then calibration, the power toggle, the Tab Dojutsu wheel, the jutsu pouch, and
 * finally R, C, F and the power keys. Static flags shared by the tick and mouse handlers keep each
 * key's state from the previous tick to find press and release edges. Other flags record which
 * keys are in a held mode whose release must still be sent. The screen, combat, calibration and
 * Dojutsu wheel paths call releaseAllDojutsuHolds first, so the server gets a release for each
 * active hold.
 */
package net.quavivel.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.SageModeVisuals;
import net.quavivel.client.gui.CartaNinjaScreen;
import net.quavivel.client.gui.DojutsuEyeCalibrationScreen;
import net.quavivel.client.gui.SageModeCalibrationScreen;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.client.NYCombatLockOnClient;
import net.quavivel.combat.client.TaijutsuSkillTreeScreen;
import net.quavivel.combat.network.NYCombatToggleMessage;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.ItemSuiton;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.HydrificationKeyMessage;
import net.quavivel.network.JutsuKeyMessage;
import net.quavivel.network.JutsuPouchSwapMessage;
import net.quavivel.network.JutsuWheelMessage;
import net.quavivel.network.KageBunshinModeMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PowerIncreaseKeyMessage;
import net.quavivel.network.SpecialJutsu1KeyMessage;
import net.quavivel.network.SpecialJutsu2KeyMessage;
import net.quavivel.network.SpecialJutsu3KeyMessage;
import net.quavivel.system.KageBunshinModeManager;

/**
 * Sits on the mod event bus and only on the client, which is where onRegisterKeyMappings is heard;
 * the nested Handler listens on its annotation's default bus for the input and tick events
 * instead.
 */
@Mod.EventBusSubscriber(modid = "quavivel", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyBindings {

    /** R — special key 1 / jutsu wheel. */
    public static final KeyMapping SPECIAL_JUTSU_1 = new KeyMapping("key.mcreator.specialjutsu1", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 82, "key.mcreator.category");
    /** F — special key 2 / slot F assignment. */
    public static final KeyMapping SPECIAL_JUTSU_2 = new KeyMapping("key.mcreator.specialjutsu2", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 70, "key.mcreator.category");
    /** C — special key 3 / slot C assignment. */
    public static final KeyMapping SPECIAL_JUTSU_3 = new KeyMapping("key.mcreator.specialjutsu3", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 67, "key.mcreator.category");
    /**
     * Its role depends on context in onClientTick: it streams PowerIncreaseKeyMessage states,
     * sends JutsuKeyMessage(true) for a queued click while a jutsu is held, or drives the Pain
     * Body hold with Shift and an active Rinnegan; like the three keys above it, it uses the
     * mcreator category, so these four are grouped apart from the rest.
     */
    public static final KeyMapping POWER_INCREASE  = new KeyMapping("key.mcreator.powerincrease",  KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 265,"key.mcreator.category");

    /**
     * Its only role is a queued click that sends JutsuKeyMessage(false); while the jutsu wheel is
     * open its clicks are taken and dropped instead.
     */
    public static final KeyMapping SWITCH_JUTSU_DOWN = new KeyMapping(
            "key.quavivel.switch_jutsu_down", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 264, "key.quavivel.category");
    /** Left Alt — held, opens the jutsu pouch. */
    public static final KeyMapping JUTSU_POUCH_WHEEL = new KeyMapping(
            "key.quavivel.jutsu_pouch_wheel", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 342, "key.quavivel.category");
    /** Tab — held, opens the Dojutsu wheel; a tap switches the active eye. */
    public static final KeyMapping DOJUTSU_SLOT_SWITCH = new KeyMapping(
            "key.quavivel.dojutsu_slot_switch", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 258, "key.quavivel.category");
    /** K — opens the calibration of the active Dojutsu eye. */
    public static final KeyMapping DOJUTSU_EYE_CALIBRATION = new KeyMapping(
            "key.quavivel.dojutsu_eye_calibration", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 75, "key.quavivel.category");
    /** J — turns the Dojutsu on or off. */
    public static final KeyMapping DOJUTSU_POWER_TOGGLE = new KeyMapping(
            "key.quavivel.dojutsu_power_toggle", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 74, "key.quavivel.category");
    /** H — NYCombat lock-on. */
    public static final KeyMapping NYCOMBAT_LOCK_ON = new KeyMapping(
            "key.quavivel.nycombat_lock_on", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 72, "key.quavivel.category");
    /** G — NYCombat action mode. */
    public static final KeyMapping NYCOMBAT_MODE = new KeyMapping(
            "key.quavivel.nycombat_mode", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 71, "key.quavivel.category");
    /** B — opens the taijutsu skill tree. */
    public static final KeyMapping TAIJUTSU_SKILL_TREE = new KeyMapping(
            "key.quavivel.taijutsu_skill_tree", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 66, "key.quavivel.category");
    /** N — opens the ninja card. */
    public static final KeyMapping NINJA_CARD = new KeyMapping(
            "key.quavivel.carta_ninja", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 78, "key.quavivel.category");

    /**
     * Registers each of the 13 mapping fields declared above; a new mapping field must also be
     * added here to be registered by this handler.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SPECIAL_JUTSU_1);
        event.register(SPECIAL_JUTSU_2);
        event.register(SPECIAL_JUTSU_3);
        event.register(POWER_INCREASE);
        event.register(SWITCH_JUTSU_DOWN);
        event.register(JUTSU_POUCH_WHEEL);
        event.register(DOJUTSU_SLOT_SWITCH);
        event.register(DOJUTSU_EYE_CALIBRATION);
        event.register(DOJUTSU_POWER_TOGGLE);
        event.register(NYCOMBAT_LOCK_ON);
        event.register(NYCOMBAT_MODE);
        event.register(TAIJUTSU_SKILL_TREE);
        event.register(NINJA_CARD);
    }

    /**
     * All state below is static and private, so it is changed only by these handlers and the
     * helpers they call.
     */
    @Mod.EventBusSubscriber(modid = "quavivel", value = Dist.CLIENT)
    public static class Handler {
        // Special keys held down with no jutsu in hand.
        private static boolean r1DojutsuHold;
        private static boolean f2DojutsuHold;
        private static boolean c3DojutsuHold;

        // Hydrification keys (R = 1, F = 2) held down.
        private static boolean hydrificationKey1Hold;
        private static boolean hydrificationKey2Hold;

        // Key states in the previous tick (edge detection).
        private static boolean wasR;
        private static boolean wasF;
        private static boolean wasC;
        private static boolean wasPowerInc;
        private static boolean wasPouch;
        private static boolean wasDojutsuSlotSwitch;
        /**
         * True while Shift plus POWER_INCREASE has started a Pain Body stream; it keeps the stream
         * going after Shift is let go, until the key itself is released.
         */
        private static boolean painBodyPowerHold;
        /**
         * Consecutive ticks Tab has been held; it restarts at 0 on each new press and is compared
         * with DOJUTSU_WHEEL_HOLD_TICKS on release to tell a tap from a hold.
         */
        private static int dojutsuSlotSwitchTicks;
        // Ticks Tab has been held before the Dojutsu wheel opens.
        private static final int DOJUTSU_WHEEL_HOLD_TICKS = 6;

        /**
         * Runs before other handlers and even after another handler canceled the event, so left
         * and right clicks over the open Dojutsu wheel never reach the game; other buttons pass
         * through untouched.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
        public static void onDojutsuWheelMouse(InputEvent.MouseButton.Pre event) {
            if (!DojutsuWheelState.isOpen()) return;
            int button = event.getButton();
            if (button != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT
                    && button != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                return;
            // Consumes the release as well, not only the press.
            event.setCanceled(true);
            // The release was canceled above but goes no further; only a press assigns a slot.
            if (event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS) return;
            Minecraft mc = Minecraft.m_91087_();
            // A screen opening or the player leaving while the wheel is up closes it on the next
            // press instead of assigning anything.
            if (mc.f_91074_ == null || mc.f_91080_ != null) {
                DojutsuWheelState.close();
                return;
            }
            // A click that handlePageClick takes does not also assign a slot.
            if (DojutsuWheelState.handlePageClick(mc))
                return;
            // The hover is recomputed at the moment of the click, so the slot matches the click
            // rather than the hover from the last tick.
            DojutsuWheelState.computeHovered(mc);
            assignHoveredDojutsuSlot(mc, button);
        }

        /**
         * Acts only in the END phase, once per client tick. Most sections end in return, so a key
         * handled earlier hides the later sections for that tick; for example, a tick in which B
         * is clicked never reaches the R, C or F logic.
         */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Always close all state whenever the player is absent or a screen is open.
            if (mc.f_91074_ == null || mc.f_91080_ != null) {
                if (JutsuWheelState.isOpen())  JutsuWheelState.close();
                if (JutsuPouchState.isOpen())  JutsuPouchState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                CartaNinjaOverlayState.close();
                // Clicks of N queued while a screen is open are thrown away here; otherwise the
                // card would open by itself on the first tick after the screen closes.
                drainNinjaCardClicks();
                releaseAllDojutsuHolds(mc);
                // Clearing the previous-tick flags means a key still down when play resumes is
                // read as a fresh press on the next tick.
                wasDojutsuSlotSwitch = false;
                wasPouch = false; wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                dojutsuSlotSwitchTicks = 0;
                return;
            }
            // N: opens the ninja card.
            if (NINJA_CARD.m_90859_()) {
                // Only one queued click is taken this tick, and returning skips every other key
                // for the tick.
                CartaNinjaScreen.open();
                return;
            }

            // NYCombat commands: close the wheels and held keys before acting.
            if (NYCOMBAT_LOCK_ON.m_90859_()) {
                // Each of the three command keys repeats this shutdown: wheels and pouch are
                // closed and active holds released before acting, so no overlay or held key
                // outlives the command.
                if (JutsuWheelState.isOpen())  JutsuWheelState.close();
                if (JutsuPouchState.isOpen())  JutsuPouchState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                releaseAllDojutsuHolds(mc);
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    NYCombatLockOnClient.buildToggleMessage(mc));
                wasDojutsuSlotSwitch = false;
                wasPouch = false; wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                dojutsuSlotSwitchTicks = 0;
                return;
            }
            if (NYCOMBAT_MODE.m_90859_()) {
                if (JutsuWheelState.isOpen())  JutsuWheelState.close();
                if (JutsuPouchState.isOpen())  JutsuPouchState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                releaseAllDojutsuHolds(mc);
                // The toggle is predicted on the client before the message goes out, so the local
                // state changes without waiting for the server.
                NYCombatClientState.predictToggle();
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new NYCombatToggleMessage());
                wasDojutsuSlotSwitch = false;
                wasPouch = false; wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                dojutsuSlotSwitchTicks = 0;
                return;
            }
            if (TAIJUTSU_SKILL_TREE.m_90859_()) {
                if (JutsuWheelState.isOpen())  JutsuWheelState.close();
                if (JutsuPouchState.isOpen())  JutsuPouchState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                releaseAllDojutsuHolds(mc);
                TaijutsuSkillTreeScreen.open();
                wasDojutsuSlotSwitch = false;
                wasPouch = false; wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                dojutsuSlotSwitchTicks = 0;
                return;
            }

            // Computed once per tick from both hands and reused by the R, C, F and power sections;
            // a jutsu here means any ItemJutsu.Base stack.
            boolean jutsuHeld = hasHeldJutsu(mc);

            // ── Input flags ──
            boolean rDown           = SPECIAL_JUTSU_1.m_90857_();
            boolean fDown           = SPECIAL_JUTSU_2.m_90857_();
            boolean cDown           = SPECIAL_JUTSU_3.m_90857_();

            // These held states are read once, before the sections run, so every section sees the
            // same snapshot and stores it into the previous-tick flags.
            boolean pouchDown         = JUTSU_POUCH_WHEEL.m_90857_();
            boolean dojutsuSwitchDown = DOJUTSU_SLOT_SWITCH.m_90857_();

            // ── Calibration key: open the active Dojutsu or Sage visual calibration screen ──
            // With Shift (or with no active Dojutsu) opens the Sage Mode calibration, if visible.
            while (DOJUTSU_EYE_CALIBRATION.m_90859_()) {
                // The loop takes queued K clicks one at a time; each pass either opens a screen
                // and returns, or shows the no-active message and goes on to the next click.
                boolean shiftHeld = Screen.m_96638_();
                ItemSenjutsu.Type sageType = mc.f_91074_ != null
                        ? SageModeVisuals.getActiveType(mc.f_91074_)
                        : ItemSenjutsu.Type.NONE;
                boolean openSage = sageType != ItemSenjutsu.Type.NONE
                        && SageModeVisuals.shouldRender(mc.f_91074_);
                CalibrationTarget target = activeDojutsuCalibrationTarget(mc);
                // Read as (no Shift and an eye target) or no visible Sage Mode. Traced: no Shift
                // with a target opens the eye screen; Shift with a target and visible Sage opens
                // Sage; Shift with a target but no visible Sage still opens the eye screen; no
                // target with visible Sage opens Sage; no target and no Sage shows the message.
                if (!shiftHeld && target != null || !openSage) {
                    if (target != null) {
                        if (JutsuWheelState.isOpen()) JutsuWheelState.close();
                        if (JutsuPouchState.isOpen()) JutsuPouchState.close();
                        if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                        releaseAllDojutsuHolds(mc);
                        DojutsuEyeCalibrationScreen.open(target.slot(), target.eye());
                        wasDojutsuSlotSwitch = false;
                        wasPouch = false; wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                        dojutsuSlotSwitchTicks = 0;
                        return;
                    }
                    // Here neither screen can open, since there is no eye target and no visible
                    // Sage Mode, so the player only gets the no-active message.
                    if (mc.f_91074_ != null)
                        mc.f_91074_.m_5661_(
                                Component.m_237115_("chattext.quavivel.visual_calibration.no_active"), true);
                    continue;
                }
                if (JutsuWheelState.isOpen()) JutsuWheelState.close();
                if (JutsuPouchState.isOpen()) JutsuPouchState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                releaseAllDojutsuHolds(mc);
                // sageType is never NONE here, because reaching this line needs openSage to be
                // true.
                SageModeCalibrationScreen.open(sageType);
                wasDojutsuSlotSwitch = false;
                wasPouch = false; wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                dojutsuSlotSwitchTicks = 0;
                return;
            }

            // ── Dojutsu power toggle: one TOGGLE_ENABLED message per click of J ──
            while (DOJUTSU_POWER_TOGGLE.m_90859_()) {
                // Each queued J click sends its own message and the loop does not return, so the
                // rest of the tick still runs after the toggles.
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new DojutsuSlotActionMessage(
                                DojutsuSlotActionMessage.Action.TOGGLE_ENABLED));
            }

            // ── Dojutsu wheel: stays open while Tab is held ──
            if (DojutsuWheelState.isOpen()) {
                // While the wheel is open the hover follows the player each tick.
                DojutsuWheelState.computeHovered(mc);
                // Forces the f_92096_ and f_92095_ option mappings to not-down on every tick the
                // wheel is open, so their held state cannot act while the wheel is up.
                mc.f_91066_.f_92096_.m_7249_(false);
                mc.f_91066_.f_92095_.m_7249_(false);
                // The wheel closes as soon as Tab is released, and the tap or hold counter is
                // reset so the release is not also read as a short tap that cycles the eye.
                // Releasing over a stored eye selects it for the active eye.
                if (!dojutsuSwitchDown) {
                    DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
                    // The plain-eye entry and an empty hover both close the wheel without sending
                    // anything; only a stored eye sends its storage slot.
                    if (entry != null && !entry.normalEye())
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuSlotActionMessage(
                                DojutsuSlotActionMessage.Action.SELECT_SLOT_FOR_ACTIVE_EYE, entry.storageSlot()));
                    DojutsuWheelState.close();
                    wasDojutsuSlotSwitch = false;
                    dojutsuSlotSwitchTicks = 0;
                }
                // Previous-tick flags keep tracking R, F, C, the power key and the pouch while the
                // wheel hides them, so a key already held when the wheel closes is not seen as a
                // new press.
                wasR = rDown; wasF = fDown; wasC = cDown;
                wasPowerInc = POWER_INCREASE.m_90857_();
                wasPouch = pouchDown;
                return;
            } else if (!JutsuWheelState.isOpen() && !JutsuPouchState.isOpen()) {
                // Tab held long enough opens the wheel; a short tap switches the active eye on release.
                if (dojutsuSwitchDown) {
                    // A new press restarts the count. Example: Tab goes down on tick 1, giving 1,
                    // and on its sixth held tick the count reaches 6; if canOpen agrees, the wheel
                    // opens on that tick.
                    if (!wasDojutsuSlotSwitch) dojutsuSlotSwitchTicks = 0;
                    dojutsuSlotSwitchTicks++;
                    // If canOpen refuses, the count keeps rising while Tab is held but the wheel
                    // stays shut.
                    if (dojutsuSlotSwitchTicks >= DOJUTSU_WHEEL_HOLD_TICKS && DojutsuWheelState.canOpen(mc)) {
                        releaseAllDojutsuHolds(mc);
                        DojutsuWheelState.open();
                        wasR = rDown; wasF = fDown; wasC = cDown;
                        wasPowerInc = POWER_INCREASE.m_90857_();
                        wasPouch = pouchDown;
                        wasDojutsuSlotSwitch = true;
                        return;
                    }
                    // Tab held below the threshold still returns here, so R, C, F, the pouch and
                    // the power keys are skipped for as long as Tab is down.
                    wasR = rDown; wasF = fDown; wasC = cDown;
                    wasPowerInc = POWER_INCREASE.m_90857_();
                    wasPouch = pouchDown;
                    wasDojutsuSlotSwitch = true;
                    return;
                } else if (wasDojutsuSlotSwitch) {
                    // On release, a hold of fewer than 6 ticks, or a hold of any length when the
                    // wheel could not open, counts as a tap and cycles the active eye; for
                    // example, a release after 3 ticks sends CYCLE_ACTIVE_EYE. A long hold that
                    // did not open the wheel but passes canOpen at release sends nothing.
                    if (dojutsuSlotSwitchTicks < DOJUTSU_WHEEL_HOLD_TICKS || !DojutsuWheelState.canOpen(mc)) {
                        releaseAllDojutsuHolds(mc);
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(
                                new DojutsuSlotActionMessage(
                                        DojutsuSlotActionMessage.Action.CYCLE_ACTIVE_EYE));
                        // Clearing these flags makes a letter or power key still held after the
                        // tap count as a new press next tick; wasPouch keeps its value.
                        wasPowerInc = false; wasC = false; wasF = false; wasR = false;
                        wasDojutsuSlotSwitch = false;
                        dojutsuSlotSwitchTicks = 0;
                        return;
                    }
                    wasDojutsuSlotSwitch = false;
                    dojutsuSlotSwitchTicks = 0;
                }
                wasDojutsuSlotSwitch = false;
            } else if (!dojutsuSwitchDown) {
                // With the jutsu wheel or pouch open, Tab is ignored; the counter is cleared only
                // once Tab is up, and a Tab held meanwhile keeps its old count.
                wasDojutsuSlotSwitch = false;
                dojutsuSlotSwitchTicks = 0;
            }

            // ── Jutsu pouch: Left Alt held opens the pouch, the release confirms the choice ──
            if (JutsuPouchState.isOpen()) {
                // Called every tick the pouch is open to keep the hover current; on release the
                // same call's return, the hovered index or a negative value for none, decides
                // whether a swap is sent.
                JutsuPouchState.computeHovered(mc);
                if (!pouchDown) {
                    int sel = JutsuPouchState.computeHovered(mc);
                    if (sel >= 0)
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(
                                new JutsuPouchSwapMessage(sel));
                    JutsuPouchState.close();
                }
                // The pouch section returns while open, so R, C, F and the power keys do nothing
                // until the pouch closes.
                wasPouch = pouchDown;
                return;
            } else if (pouchDown && !wasPouch && JutsuPouchState.canOpen(mc)) {
                // Opening needs a fresh press and canOpen; the other two overlays are closed first
                // so only one is open, and held keys are not released on this path.
                if (JutsuWheelState.isOpen()) JutsuWheelState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                JutsuPouchState.open();
                wasPouch = true;
                return;
            }
            // Reached only when the pouch neither opened nor stayed open this tick, keeping the
            // flag current for the next tick's press test.
            wasPouch = pouchDown;

            // ── R: Hydrification Key 1 / jutsu wheel / special key 1 (hold) ──
            boolean hydrificationActive = hydrificationActive(mc);
            // The R branches are exclusive and tried in order: end an active Hydrification hold,
            // start one on a fresh press with Hydrification active, run the jutsu wheel if open,
            // stream special key 1 while held, or handle a fresh press. R is a hold key for the
            // wheel: pressing opens it and releasing selects the hovered jutsu.
            if (hydrificationKey1Hold) {
                if (!rDown) { QuavivelNetwork.PACKET_HANDLER.sendToServer(new HydrificationKeyMessage(1, false)); hydrificationKey1Hold = false; }
            } else if (rDown && !wasR && hydrificationActive) {
                if (JutsuWheelState.isOpen()) JutsuWheelState.close();
                if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new HydrificationKeyMessage(1, true)); hydrificationKey1Hold = true;
            } else if (JutsuWheelState.isOpen()) {
                JutsuWheelState.computeHovered(mc);
                if (!rDown) {
                    // A negative hover sends nothing, and the wheel still closes.
                    int sel = JutsuWheelState.computeHovered(mc);
                    if (sel >= 0)
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(
                            new JutsuWheelMessage(
                                JutsuWheelMessage.Action.SELECT, sel));
                    JutsuWheelState.close();
                }
            } else if (r1DojutsuHold) {
                // Special key 1 sends true on every tick R stays down, not only on the press, and
                // one false on release.
                if (rDown) QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new SpecialJutsu1KeyMessage(true));
                else { QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new SpecialJutsu1KeyMessage(false)); r1DojutsuHold = false; }
            } else if (rDown && !wasR) {
                if (jutsuHeld) {
                    // R tap with a jutsu → jutsu wheel
                    if (DojutsuWheelState.isOpen()) DojutsuWheelState.close();
                    // handToUse picks the main hand when it holds the jutsu and the off hand
                    // otherwise; jutsuHeld ensures one of them does.
                    JutsuWheelState.open(handToUse(mc));
                } else {
                    // R with no jutsu: holds special key 1.
                    r1DojutsuHold = true;
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                            new SpecialJutsu1KeyMessage(true));
                }
            }
            wasR = rDown;

            // ── C: slot C in the wheel / QUICK_C / special key 3 (hold) ──
            if (c3DojutsuHold) {
                // Unlike R and F, special key 3 sends true only once at the press and false once
                // at release.
                if (!cDown) { QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu3KeyMessage(false)); c3DojutsuHold = false; }
            } else if (cDown && !wasC) {
                // A fresh C press tries the wheel first, then a held jutsu, then the special hold;
                // a press with the wheel open but nothing hovered does nothing.
                if (JutsuWheelState.isOpen()) {
                    // C: assigns the highlighted jutsu to slot C, with feedback.
                    int hovered = JutsuWheelState.getHovered();
                    if (hovered >= 0) {
                        // A hovered jutsu that isJutsuUsable rejects is not sent; the player only
                        // sees the locked feedback line.
                        if (isHoverUsable(mc, hovered)) {
                            QuavivelNetwork.PACKET_HANDLER.sendToServer(
                                new JutsuWheelMessage(
                                    JutsuWheelMessage.Action.ASSIGN_C, hovered));
                            JutsuWheelState.setFeedback(assignFeedback(mc, hovered, "C"));
                        } else {
                            JutsuWheelState.setFeedback(lockedFeedback(mc, hovered));
                        }
                    }
                } else if (jutsuHeld) {
                    // C with no wheel: uses slot C at once.
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new JutsuWheelMessage(
                            JutsuWheelMessage.Action.QUICK_C, 0));
                } else {
                    // C with no jutsu: holds special key 3.
                    c3DojutsuHold = true;
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu3KeyMessage(true));
                }
            }
            wasC = cDown;

            // While the jutsu wheel is open the wheel's own stack decides Hiraishin; otherwise the
            // main hand and then the off hand are checked, and a non-kunai result leaves F free.
            ItemStack hiraishinKunai = JutsuWheelState.isOpen() ? JutsuWheelState.heldStack(mc) : heldHiraishinKunai(mc);
            boolean hiraishinFReserved = hiraishinKunai.m_41720_() instanceof ItemFlyingThunderGodKunai;
            // Kage Bunshin claims F only with the wheel closed, so inside the wheel F can still
            // assign a slot unless Hiraishin holds it.
            boolean kageBunshinFReserved = !JutsuWheelState.isOpen()
                    && mc.f_91074_ != null
                    && KageBunshinModeManager.isKageBunshinSelected(mc.f_91074_);

            // ── F: Hydrification Key 2 / Kage Bunshin / Hiraishin / slot F in the wheel / special key 2 (hold) ──
            if (hydrificationKey2Hold) {
                // F branches are exclusive, in this order: Hydrification release, special key 2
                // streaming, then a fresh press that goes to Hydrification, Kage Bunshin,
                // Hiraishin or the normal jutsu path; Kage Bunshin wins over Hiraishin when both
                // apply.
                if (!fDown) { QuavivelNetwork.PACKET_HANDLER.sendToServer(new HydrificationKeyMessage(2, false)); hydrificationKey2Hold = false; }
            } else if (f2DojutsuHold) {
                if (fDown) {
                    // The pressed flag is written into the client player's persistent data as well
                    // as sent, on every held tick; f_91074_ cannot be null here, because the tick
                    // returned earlier when it was.
                    mc.f_91074_.getPersistentData().m_128379_(SpecialJutsu2KeyMessage.PRESSED_KEY, true);
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(true));
                } else {
                    mc.f_91074_.getPersistentData().m_128379_(SpecialJutsu2KeyMessage.PRESSED_KEY, false);
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
                    f2DojutsuHold = false;
                }
            } else if (fDown && !wasF && hydrificationActive) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new HydrificationKeyMessage(2, true)); hydrificationKey2Hold = true;
            } else if (fDown && !wasF && kageBunshinFReserved) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new KageBunshinModeMessage());
            } else if (fDown && !wasF && hiraishinFReserved) {
                // Inside the wheel, F on a Hiraishin kunai only shows the reserved notice and
                // assigns nothing; outside it, F sends a mark-cycle message with MAX_MARKS.
                if (JutsuWheelState.isOpen())
                    JutsuWheelState.setFeedback(Component.m_237115_("chattext.quavivel.hiraishin.f_reserved"));
                else
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new ItemFlyingThunderGodKunai.CycleMarkMessage(ItemFlyingThunderGodKunai.MAX_MARKS));
            } else if (!hiraishinFReserved && !kageBunshinFReserved && fDown && !wasF) {
                // Reached only for a fresh F press when neither Hiraishin nor Kage Bunshin holds
                // F; the three cases mirror the C section with slot F.
                if (JutsuWheelState.isOpen()) {
                    // F: assigns the highlighted jutsu to slot F, with feedback.
                    int hovered = JutsuWheelState.getHovered();
                    if (hovered >= 0) {
                        if (isHoverUsable(mc, hovered)) {
                            QuavivelNetwork.PACKET_HANDLER.sendToServer(
                                new JutsuWheelMessage(
                                    JutsuWheelMessage.Action.ASSIGN_F, hovered));
                            JutsuWheelState.setFeedback(assignFeedback(mc, hovered, "F"));
                        } else {
                            JutsuWheelState.setFeedback(lockedFeedback(mc, hovered));
                        }
                    }
                } else if (jutsuHeld) {
                    // F with no wheel: uses slot F at once.
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new JutsuWheelMessage(
                            JutsuWheelMessage.Action.QUICK_F, 0));
                } else {
                    // F with no jutsu: holds special key 2.
                    f2DojutsuHold = true;
                    // Starting the hold sets the same persistent flag the streaming branch keeps,
                    // so client-side reads see the key as down from the first tick.
                    mc.f_91074_.getPersistentData().m_128379_(SpecialJutsu2KeyMessage.PRESSED_KEY, true);
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(true));
                }
            } else if (!fDown && wasF && f2DojutsuHold) {
                mc.f_91074_.getPersistentData().m_128379_(SpecialJutsu2KeyMessage.PRESSED_KEY, false);
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
                f2DojutsuHold = false;
            }
            wasF = fDown;

            // ── POWER_INCREASE: Shift + key with the Rinnegan active holds the Pain Body; with the wheel or pouch open the clicks are discarded ──
            if (JutsuWheelState.isOpen() || JutsuPouchState.isOpen()) {
                // With the jutsu wheel open, an active Pain Body stream is ended at once with one
                // false.
                if (painBodyPowerHold) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(false));
                    painBodyPowerHold = false;
                }
                // One pending click of each power key is taken and dropped per tick, so clicks
                // made while the wheel is up do not fire once it closes.
                POWER_INCREASE.m_90859_();
                SWITCH_JUTSU_DOWN.m_90859_();
            } else {
                boolean powerIncDown = POWER_INCREASE.m_90857_();
                // The Pain Body mode starts only with the key down, Shift held and an active
                // Rinnegan, but once started painBodyPowerHold keeps it until the key is released,
                // even if Shift or the eye goes away.
                boolean painBodyToggleHeld = painBodyPowerHold ||
                        (powerIncDown && Screen.m_96638_() && hasActiveRinnegan(mc));
                if (painBodyToggleHeld) {
                    POWER_INCREASE.m_90859_();
                    // Example: on tick 1 with Shift and the Rinnegan, true is sent and the hold
                    // set; on tick 2 without Shift but the key down, true is sent again; on tick 3
                    // with the key up, false is sent and the hold cleared; tick 4 sends nothing.
                    if (powerIncDown || wasPowerInc || painBodyPowerHold)
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(powerIncDown));
                    painBodyPowerHold = powerIncDown;
                } else {
                    // A queued click with a jutsu in either hand sends JutsuKeyMessage(true); the
                    // click is consumed even when no jutsu is held.
                    if (POWER_INCREASE.m_90859_() && jutsuHeld)
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuKeyMessage(true));
                    // Without a jutsu, the raw held state is streamed; the one final "false" on the
                    // tick after release is sent even if a jutsu was taken up meanwhile.
                    if (!jutsuHeld && powerIncDown || wasPowerInc && !powerIncDown)
                        QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(powerIncDown));
                }
                // SWITCH_JUTSU_DOWN acts only outside the wheel, and each tick takes at most one
                // of its queued clicks.
                if (SWITCH_JUTSU_DOWN.m_90859_())
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuKeyMessage(false));
                wasPowerInc = powerIncDown;
            }
        }

        // Empties the click queue of the card key.
        private static void drainNinjaCardClicks() {
            // Loops until no click remains, so any number of queued clicks is dropped in one call.
            while (NINJA_CARD.m_90859_()) {}
        }

        /**
         * The left button targets the left eye slot and the right button the right one. The
         * plain-eye entry clears that slot, a stored eye with a non-negative storage slot sets it,
         * and a negative slot does nothing. Feedback names the assigned stack only when m_41619_
         * is false for the stack from stackForSlot.
         */
        private static void assignHoveredDojutsuSlot(Minecraft mc, int mouseButton) {
            DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
            if (entry == null) return;
            boolean rightClick = mouseButton == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            if (entry.normalEye()) {
                DojutsuSlotActionMessage.Action action = rightClick
                        ? DojutsuSlotActionMessage.Action.CLEAR_RIGHT_SLOT
                        : DojutsuSlotActionMessage.Action.CLEAR_LEFT_SLOT;
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new DojutsuSlotActionMessage(action));
                DojutsuWheelState.setFeedback(Component.m_237115_(rightClick
                        ? "chattext.quavivel.dojutsu_slot.normal_right"
                        : "chattext.quavivel.dojutsu_slot.normal_left"));
                return;
            }
            int slot = entry.storageSlot();
            if (slot >= 0) {
                DojutsuSlotActionMessage.Action action = rightClick
                        ? DojutsuSlotActionMessage.Action.SET_RIGHT_SLOT
                        : DojutsuSlotActionMessage.Action.SET_LEFT_SLOT;
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new DojutsuSlotActionMessage(action, slot));
                ItemStack assigned = DojutsuWheelState.stackForSlot(mc, slot);
                if (!assigned.m_41619_()) {
                    DojutsuWheelState.setFeedback(Component.m_237110_(rightClick
                            ? "chattext.quavivel.dojutsu_slot.assigned_right"
                            : "chattext.quavivel.dojutsu_slot.assigned_left", assigned.m_41786_()));
                }
            }
        }

        // ── Helpers ──────────────────────────────────────────────────────────

        /** Releases every held key: Hydrification, special keys 1/2/3 and Pain Body. */
        private static void releaseAllDojutsuHolds(Minecraft mc) {
            // With no player it returns before clearing anything, so all hold flags keep their
            // values until a later call with a player.
            if (mc.f_91074_ == null) return;
            if (hydrificationKey1Hold) { QuavivelNetwork.PACKET_HANDLER.sendToServer(new HydrificationKeyMessage(1, false)); hydrificationKey1Hold = false; }
            if (hydrificationKey2Hold) { QuavivelNetwork.PACKET_HANDLER.sendToServer(new HydrificationKeyMessage(2, false)); hydrificationKey2Hold = false; }
            if (r1DojutsuHold)  { QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(false));  r1DojutsuHold = false; }
            if (c3DojutsuHold)  { QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu3KeyMessage(false));    c3DojutsuHold = false; }
            // Special key 2 also clears the persistent pressed flag on the client player, matching
            // what the F section writes.
            if (f2DojutsuHold)  {
                mc.f_91074_.getPersistentData().m_128379_(SpecialJutsu2KeyMessage.PRESSED_KEY, false);
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
                f2DojutsuHold = false;
            }
            if (painBodyPowerHold) { QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(false)); painBodyPowerHold = false; }
        }

        /**
         * True only when the active Dojutsu slot reference exists and its stack passes
         * isRinneganPowerStack; used only to start the Pain Body hold.
         */
        private static boolean hasActiveRinnegan(Minecraft mc) {
            if (mc.f_91074_ == null) return false;
            DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(mc.f_91074_);
            return ref != null && ItemRinnegan.isRinneganPowerStack(ref.get());
        }

        /**
         * The main hand wins when it holds a jutsu; otherwise the off hand is returned without
         * checking what it holds.
         */
        private static InteractionHand handToUse(Minecraft mc) {
            if (mc.f_91074_ != null && mc.f_91074_.m_21205_().m_41720_() instanceof ItemJutsu.Base)
                return InteractionHand.MAIN_HAND;
            return InteractionHand.OFF_HAND;
        }

        /** Hydrification active: Suiton in hand and a registered Hydrification entity id. */
        private static boolean hydrificationActive(Minecraft mc) {
            // Both must hold: a Suiton ranged item in either hand, and a positive
            // HydrificationEntityIdKey integer in the client player's persistent data, so a value
            // of 0 or less counts as inactive.
            return mc.f_91074_ != null && holdingSuiton(mc)
                    && mc.f_91074_.getPersistentData().m_128451_("HydrificationEntityIdKey") > 0;
        }

        private static boolean holdingSuiton(Minecraft mc) {
            return mc.f_91074_ != null && (mc.f_91074_.m_21205_().m_41720_() instanceof ItemSuiton.RangedItem
                    || mc.f_91074_.m_21206_().m_41720_() instanceof ItemSuiton.RangedItem);
        }

        /** Feedback: "<key> → <jutsu name>". */
        private static Component assignFeedback(Minecraft mc, int index, String slot) {
            // Reads the name from the wheel's stack at the hovered index, showing ? if that stack
            // is not a jutsu item. Example: slot "C" with jutsu name N gives the literal text "C →
            // N".
            ItemStack stack = JutsuWheelState.heldStack(mc);
            String name = stack.m_41720_() instanceof ItemJutsu.Base jutsu ? jutsu.getJutsuName(index).getString() : "?";
            return Component.m_237113_(slot + " → " + name);
        }

        /**
         * False whenever the wheel's stack is not a jutsu item; otherwise the jutsu decides for
         * this index and the local player.
         */
        private static boolean isHoverUsable(Minecraft mc, int index) {
            ItemStack stack = JutsuWheelState.heldStack(mc);
            return stack.m_41720_() instanceof ItemJutsu.Base jutsu && jutsu.isJutsuUsable(stack, index, mc.f_91074_);
        }

        /**
         * Uses the same name lookup as assignFeedback, with a fixed suffix in place of the slot
         * prefix.
         */
        private static Component lockedFeedback(Minecraft mc, int index) {
            ItemStack stack = JutsuWheelState.heldStack(mc);
            String name = stack.m_41720_() instanceof ItemJutsu.Base jutsu ? jutsu.getJutsuName(index).getString() : "?";
            return Component.m_237113_(name + " — bloqueado");
        }

        /**
         * Checks the active eye first and falls back to the opposite eye; a side counts only when
         * its slot is non-negative and holds an ItemDojutsu.Base. Example: an active eye at slot
         * -1 and an opposite eye at slot 2 holding a dojutsu give a target for slot 2 and the
         * opposite eye; if neither side qualifies the result is null.
         */
        private static CalibrationTarget activeDojutsuCalibrationTarget(Minecraft mc) {
            if (mc.f_91074_ == null) return null;
            DojutsuSlotInventory.Eye active = DojutsuSlotInventory.getActiveEye(mc.f_91074_);
            int slot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, active);
            if (slot >= 0 && DojutsuSlotInventory.getStack(mc.f_91074_, slot).m_41720_() instanceof ItemDojutsu.Base)
                return new CalibrationTarget(slot, active);
            DojutsuSlotInventory.Eye opposite = active.opposite();
            slot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, opposite);
            if (slot >= 0 && DojutsuSlotInventory.getStack(mc.f_91074_, slot).m_41720_() instanceof ItemDojutsu.Base)
                return new CalibrationTarget(slot, opposite);
            return null;
        }

        /**
         * Pairs the storage slot with the eye that owns it, which is what
         * DojutsuEyeCalibrationScreen.open takes.
         */
        private record CalibrationTarget(int slot, DojutsuSlotInventory.Eye eye) {
        }

        /** The Hiraishin kunai in hand, if any. */
        private static ItemStack heldHiraishinKunai(Minecraft mc) {
            // Returns f_41583_ when there is no player or neither hand holds the kunai; the main
            // hand is checked first, so with two kunai the main-hand stack is used.
            if (mc.f_91074_ == null)
                return ItemStack.f_41583_;
            ItemStack main = mc.f_91074_.m_21205_();
            if (main.m_41720_() instanceof ItemFlyingThunderGodKunai)
                return main;
            ItemStack off = mc.f_91074_.m_21206_();
            return off.m_41720_() instanceof ItemFlyingThunderGodKunai ? off : ItemStack.f_41583_;
        }

        /**
         * Either hand counts, and the result is false with no player.
         */
        private static boolean hasHeldJutsu(Minecraft mc) {
            return mc.f_91074_ != null
                    && (mc.f_91074_.m_21205_().m_41720_() instanceof ItemJutsu.Base
                        || mc.f_91074_.m_21206_().m_41720_() instanceof ItemJutsu.Base);
        }
    }

    /**
     * Only static members exist, so the private constructor keeps the holder class from being
     * instantiated.
     */
    private KeyBindings() {}
}
