package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.gui.CartaNinjaScreen;
import net.quavivel.client.gui.DojutsuEyeCalibrationScreen;
import net.quavivel.client.gui.SageModeCalibrationScreen;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.client.TaijutsuSkillTreeScreen;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.JutsuWheelMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SpecialJutsu1KeyMessage;
import net.quavivel.network.SpecialJutsu2KeyMessage;
import net.quavivel.network.SpecialJutsu3KeyMessage;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The quavivel keys, pressed through the stand-in keyboard and mouse and run by the client tick. */
public class KeyBindingsTest {
    private final Main game = HostBoot.game();

    /**
     * Feeds a raw GLFW key event (press or release) through the keyboard handler, with window
     * handle, scancode and modifiers all 0.
     */
    public static void key(Main game, int key, boolean down) {
        game.client.f_91068_.m_90893_(0L, key, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    /**
     * The tick between press and release lets the client tick see the key held. The second tick
     * handles the release.
     */
    public static void tap(Main game, int key) {
        key(game, key, true);
        game.tick();
        key(game, key, false);
        game.tick();
    }

    /** What the last frame drew as text, HUD and open screen. */
    public static List<String> drawn(Main game) {
        return game.client.lastGui.texts().stream().map(GuiGraphics.Text::text).toList();
    }

    /** A left click on the middle of a text the last frame drew, then a tick for the server to answer. */
    public static void clickText(Main game, String text) {
        GuiGraphics.Text line = game.client.lastGui.texts().stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not drawn"));
        // Window pixels per GUI pixel. For example, a window 854 wide with a GUI 427 wide gives 2.
        // Integer division drops any fraction.
        int scale = game.client.m_91268_().m_85441_() / game.client.m_91268_().m_85445_();
        // The cursor goes to the text's horizontal middle, one GUI pixel below its top, converted
        // to window pixels.
        game.client.f_91067_.m_91561_(0L, (line.x() + game.client.f_91062_.m_92895_(text) / 2.0) * scale, (line.y() + 1) * scale);
        game.client.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        game.client.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        // One tick sends the click and the next brings the server's answer back.
        game.tick();
        game.tick();
    }

    @Test
    void screenKeysAndCombatToggle() {
        tap(game, 78); // N: the card with the player's name; Escape closes it
        assertInstanceOf(CartaNinjaScreen.class, game.client.f_91080_);
        assertTrue(drawn(game).contains("Dev"), drawn(game).toString());
        // GLFW key 256 is Escape.
        tap(game, 256);
        assertNull(game.client.f_91080_);
        tap(game, 66); // B
        assertInstanceOf(TaijutsuSkillTreeScreen.class, game.client.f_91080_);
        game.client.m_91152_(null);

        boolean before = NYCombatManager.getState(game.player).isEnabled();
        // The key is released without a second tick, so the first assertion sees only the
        // client-side prediction, before any server sync.
        key(game, 71, true); // G
        game.tick();
        key(game, 71, false);
        assertEquals(!before, NYCombatClientState.isEnabled(), "predicted on the client at once");
        game.tick();
        assertEquals(!before, NYCombatManager.getState(game.player).isEnabled(), "confirmed by the server");
        assertEquals(!before, NYCombatClientState.isEnabled());
        // A second toggle restores the starting mode for later tests.
        tap(game, 71);
        game.tick();
        assertEquals(before, NYCombatManager.getState(game.player).isEnabled());

    }

    @Test
    void jutsuHoldAndEyeKeys() {
        // Empty eye data, so K finds nothing to calibrate.
        DojutsuSlotInventory.replaceData(game.player, new CompoundTag());
        DojutsuSlotInventory.syncToClient(game.player);
        game.tick();
        // Messages already shown are counted, so the lookup below reads the first new one.
        int told = game.client.f_91074_.shownMessages().size();
        tap(game, 75); // K without any eye or sage visuals
        assertEquals(Component.m_237115_("chattext.quavivel.visual_calibration.no_active").getString(),
                game.client.f_91074_.shownMessages().get(told).getString());
        // R, F and C without a jutsu in hand: special keys 1, 2 and 3 held, mirrored on the server.
        int[] keys = {82, 70, 67};
        String[] flags = {SpecialJutsu1KeyMessage.PRESSED_KEY, SpecialJutsu2KeyMessage.PRESSED_KEY, SpecialJutsu3KeyMessage.PRESSED_KEY};
        for (int i = 0; i < keys.length; i++) {
            key(game, keys[i], true);
            // Two ticks after each press and each release: one sends the key state, one lets the
            // server apply it.
            game.tick();
            game.tick();
            assertTrue(game.player.getPersistentData().m_128471_(flags[i]), flags[i]);
            key(game, keys[i], false);
            game.tick();
            game.tick();
            assertFalse(game.player.getPersistentData().m_128471_(flags[i]), flags[i]);
        }

        // J toggles the eyes once per press, although v6's DojutsuKeys also sends J to the server.
        boolean enabled = DojutsuSlotInventory.isEnabled(game.player);
        tap(game, 74);
        game.tick();
        assertEquals(!enabled, DojutsuSlotInventory.isEnabled(game.player));
        // A second press restores the starting eye state.
        tap(game, 74);
        game.tick();

        // Two stored Sharingans in slots 0 and 1, one for each eye.
        DojutsuSlotInventory.setStack(game.player, 0, new ItemStack(ModItems.SHARINGAN_HELMET.get()));
        DojutsuSlotInventory.setStack(game.player, 1, new ItemStack(ModItems.SHARINGAN_HELMET.get()));
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.LEFT, 0);
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT, 1);
        DojutsuSlotInventory.syncToClient(game.player);
        game.tick();

        tap(game, 75); // K with an eye equipped: its calibration screen, where +X moves the stored eye
        assertInstanceOf(DojutsuEyeCalibrationScreen.class, game.client.f_91080_);
        // The calibration screen edits the active eye, so the stored stack is looked up through
        // that eye's slot.
        int slot = DojutsuSlotInventory.getEyeSlot(game.player, DojutsuSlotInventory.getActiveEye(game.player));
        clickText(game, "+X");
        assertEquals(0.1F, ItemDojutsu.getEyeCalibration(DojutsuSlotInventory.getStack(game.player, slot)).offsetX(), 1.0E-6F);
        assertTrue(drawn(game).contains("X 0.1"), "synced back and shown");
        game.client.m_91152_(null);
    }

    @Test
    void pouchSwapsOnRelease() {
        ItemStack futon = new ItemStack(ModItems.FUTON.get());
        game.player.m_150109_().f_35974_.set(5, futon);
        game.client.f_91074_.m_150109_().f_35974_.set(5, futon.m_41777_());
        // GLFW key 342 is left Alt.
        key(game, 342, true); // left Alt
        game.tick();
        assertTrue(JutsuPouchState.isOpen());
        game.client.f_91067_.m_91561_(0L, 427, 140); // above the centre: the only entry
        game.tick();
        assertTrue(drawn(game).contains(futon.m_41786_().getString()));
        // The selection fill is found by its colour. A bottom edge under y 120 places it above the
        // centre.
        assertTrue(game.client.lastGui.fills().stream().anyMatch(f -> f.argb() == 0xC0B01010 && f.y2() < 120), "marked above the centre");
        key(game, 342, false);
        game.tick();
        game.tick();
        assertFalse(JutsuPouchState.isOpen());
        assertTrue(game.player.m_21205_().m_150930_(ModItems.FUTON.get()), "the pouch entry swapped into the main hand");
        // The main-hand slot on the server (where the swap put the futon) and client slot 5 are
        // both emptied, so the item does not carry into later tests.
        game.player.m_150109_().f_35974_.set(game.player.m_150109_().f_35977_, ItemStack.f_41583_);
        game.client.f_91074_.m_150109_().f_35974_.set(5, ItemStack.f_41583_);
    }

    @Test
    void tabTapCyclesTheActiveEye() {
        DojutsuSlotInventory.setStack(game.player, 0, new ItemStack(ModItems.SHARINGAN_HELMET.get()));
        DojutsuSlotInventory.setStack(game.player, 1, new ItemStack(ModItems.SHARINGAN_HELMET.get()));
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.LEFT, 0);
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT, 1);
        DojutsuSlotInventory.Eye active = DojutsuSlotInventory.getActiveEye(game.player);
        // GLFW key 258 is Tab. A tap is shorter than the six ticks the wheel needs, so it cycles
        // the eye instead.
        tap(game, 258);
        game.tick();
        assertEquals(active.opposite(), DojutsuSlotInventory.getActiveEye(game.player));
    }

    /**
     * With a jutsu item in hand: R held opens the jutsu wheel, C assigns the hovered jutsu to slot C, releasing R
     * selects it; Down switches to the next usable jutsu and Up casts the current one.
     */
    @Test
    void jutsuKeysWithAJutsuInHand() {
        DojutsuSlotInventory.replaceData(game.player, new CompoundTag());
        DojutsuSlotInventory.syncToClient(game.player);
        ItemStack senjutsu = new ItemStack(ModItems.SENNINKA.get());
        // Both XP values are set to their required amounts, so both jutsu count as usable.
        senjutsu.m_41784_().m_128347_("sage_mode_xp", ItemSenjutsu.SAGE_MODE.requiredXp);
        senjutsu.m_41784_().m_128347_("sage_rasengan_xp", ItemSenjutsu.RASENGAN.requiredXp);
        // The server player gets a copy and the client keeps the original. The checks read held,
        // the stack the server updates.
        ItemStack held = senjutsu.m_41777_();
        game.player.m_150109_().f_35974_.set(game.player.m_150109_().f_35977_, held);
        game.client.f_91074_.m_150109_().f_35974_.set(game.client.f_91074_.m_150109_().f_35977_, senjutsu);
        try {
            key(game, 82, true);
            game.tick();
            assertTrue(JutsuWheelState.isOpen());
            // 100 pixels below the centre.
            aim(0, 100); // the lower of the two sectors: the sage Rasengan
            key(game, 67, true);
            game.tick();
            assertTrue(drawn(game).contains("C → " + ((ItemJutsu.Base) held.m_41720_()).getJutsuName(1).getString()), drawn(game).toString());
            key(game, 67, false);
            key(game, 82, false);
            game.tick();
            game.tick();
            assertFalse(JutsuWheelState.isOpen());
            // Slot C stores jutsu index 1, the same index the label above names.
            assertEquals(1, held.m_41783_().m_128451_(JutsuWheelMessage.SLOT_C_KEY));
            assertEquals(ItemSenjutsu.RASENGAN, ItemJutsu.getCurrentJutsu(held));

            tap(game, 264); // Down
            game.tick();
            assertEquals(ItemSenjutsu.SAGE_MODE, ItemJutsu.getCurrentJutsu(held));
            tap(game, 265); // Up
            game.tick();
            assertEquals(ItemSenjutsu.Type.TOAD, ItemSenjutsu.getActiveType(game.player));
            tap(game, 75); // K in sage mode with no eye: the sage calibration screen
            assertInstanceOf(SageModeCalibrationScreen.class, game.client.f_91080_);
            assertTrue(drawn(game).contains("TOAD"));
            game.client.m_91152_(null);
            game.tick();
            tap(game, 265); // Up again leaves sage mode, on both sides
            game.tick();
            assertEquals(ItemSenjutsu.Type.NONE, ItemSenjutsu.getActiveType(game.client.f_91074_));
        } finally {
            game.player.m_150109_().f_35974_.set(game.player.m_150109_().f_35977_, ItemStack.f_41583_);
            game.client.f_91074_.m_150109_().f_35974_.set(game.client.f_91074_.m_150109_().f_35977_, ItemStack.f_41583_);
        }
    }

    /**
     * Tab held six ticks opens the wheel of stored eyes; a left click on an eye puts it in the left eye, a right click
     * on Normal Eye clears the right eye (each click one slot action), and releasing Tab over an eye selects it for the
     * active eye and closes the wheel.
     */
    @Test
    void tabWheelAssignsClearsAndSelectsEyes() {
        DojutsuSlotInventory.replaceData(game.player, null);
        // insert returns the slot the eye was stored in.
        int sharingan = DojutsuSlotInventory.insert(game.player, new ItemStack(ModItems.SHARINGAN_HELMET.get()), false);
        int byakugan = DojutsuSlotInventory.insert(game.player, new ItemStack(ModItems.BYAKUGAN_HELMET.get()), false);
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT, byakugan);
        DojutsuSlotInventory.syncToClient(game.player);
        game.tick();
        key(game, 258, true);
        // Five ticks with Tab held, so the wheel must still be closed; the sixth opens it.
        for (int i = 0; i < 5; i++) {
            game.tick();
        }
        assertFalse(DojutsuWheelState.isOpen(), "not before the sixth tick");
        game.tick();
        assertTrue(DojutsuWheelState.isOpen());

        // Three sectors clockwise from the top: Normal Eye, the Sharingan, the Byakugan.
        aim(100, 50);
        // The handled-message count before the click, to show that a single click sends exactly
        // one slot action.
        int before = QuavivelNetwork.PACKET_HANDLER.handledCount(DojutsuSlotActionMessage.class);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(sharingan, DojutsuSlotInventory.getEyeSlot(game.player, DojutsuSlotInventory.Eye.LEFT));
        assertEquals(1, QuavivelNetwork.PACKET_HANDLER.handledCount(DojutsuSlotActionMessage.class) - before,
                "one action per click");
        // Straight up, in the Normal Eye sector.
        aim(0, -100);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(DojutsuSlotInventory.NO_SLOT, DojutsuSlotInventory.getEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT));
        assertFalse(game.client.f_91066_.f_92096_.m_90857_(), "the click never reached the attack key");

        // Down and to the left, in the Byakugan's lower-left sector. Down and to the right (100,
        // 50) was the Sharingan's.
        aim(-100, 50);
        key(game, 258, false);
        game.tick();
        game.tick();
        assertFalse(DojutsuWheelState.isOpen());
        assertEquals(byakugan, DojutsuSlotInventory.getEyeSlot(game.player, DojutsuSlotInventory.getActiveEye(game.player)));
    }

    /** The cursor at this offset (window pixels) from the screen centre. */
    private void aim(double dx, double dy) {
        // Offsets are added to the centre of the window in window pixels. The tick lets the wheel
        // read the hovered sector.
        game.client.f_91067_.m_91561_(0L, game.client.m_91268_().m_85441_() / 2.0 + dx,
                game.client.m_91268_().m_85442_() / 2.0 + dy);
        game.tick();
    }

    /**
     * Press and release, then two ticks: one sends the action, one brings the synced state back.
     */
    private void click(int button) {
        game.client.f_91067_.m_91530_(0L, button, GLFW.GLFW_PRESS, 0);
        game.client.f_91067_.m_91530_(0L, button, GLFW.GLFW_RELEASE, 0);
        game.tick();
        game.tick();
    }
}
