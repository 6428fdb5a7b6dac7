/*
 * Checks the 18-slot eye store from insert through slot messages to client sync and death drops.
 * Eyes are inserted directly or picked up from the inventory. The send helper posts a
 * DojutsuSlotActionMessage and runs one tick so the server applies it. game.client.tick then
 * brings the slots and DojutsuVisualCache up to date on the client. clearEyes empties the slots
 * after each test, and the last test adds two extra players and always removes them.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.quavivel.QuavivelPlayers;
import net.quavivel.client.DojutsuVisualCache;
import net.quavivel.init.ModItems;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The 18 eye slots: stored and equipped through the slot messages, ticked, synced, and dropped on death. */
class DojutsuSlotInventoryTest {
    static Main game;
    /**
     * The booted host's own player, shared by all tests. clearEyes resets it after each one.
     */
    static ServerPlayer dev;

    /** The slot hook is the one V6Bootstrap registers when the host loads the mods. */
    @BeforeAll
    static void boot() {
        game = HostBoot.game();
        dev = game.player;
    }

    @AfterEach
    void clearEyes() {
        // Clears the slots and the sight effect, then runs two ticks so the emptied state is
        // applied before the next test.
        DojutsuSlotInventory.replaceData(dev, null);
        dev.m_21195_(MobEffects.f_19611_);
        game.tick();
        game.tick();
    }

    /**
     * Each message is handled on the next tick, so callers can read the result as soon as send
     * returns.
     */
    private static void send(DojutsuSlotActionMessage message) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(message);
        game.tick();
    }

    private static Item item(ItemStack stack) {
        return stack.m_41720_();
    }

    @Test
    void eyesAreStoredAssignedSwitchedToggledTickedAndSynced() {
        Item sharingan = ModItems.SHARINGAN_HELMET.get();
        Item byakugan = ModItems.BYAKUGAN_HELMET.get();
        // insert returns the slot it filled: the Sharingan lands in slot 0 and the Byakugan in 1.
        // The SET_EYE_SLOT messages below point at those two numbers.
        assertEquals(0, DojutsuSlotInventory.insert(dev, new ItemStack(sharingan), false));
        assertEquals(1, DojutsuSlotInventory.insert(dev, new ItemStack(byakugan), false));

        send(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.SET_EYE_SLOT, DojutsuSlotInventory.Eye.RIGHT, 0));
        send(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.SET_EYE_SLOT, DojutsuSlotInventory.Eye.LEFT, 1));
        assertEquals(sharingan, item(DojutsuSlotInventory.getRightDojutsu(dev)));
        assertEquals(byakugan, item(DojutsuSlotInventory.getLeftDojutsu(dev)));

        // NO_SLOT is passed because SET_ACTIVE_EYE only picks which eye is active and needs no
        // slot index.
        send(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.SET_ACTIVE_EYE, DojutsuSlotInventory.Eye.LEFT, DojutsuSlotInventory.NO_SLOT));
        assertEquals(byakugan, item(DojutsuSlotInventory.getActiveDojutsu(dev)));
        // The active eye is LEFT (Byakugan), so one cycle moves it to RIGHT (Sharingan), which is
        // what gets ticked next.
        send(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.CYCLE_ACTIVE_EYE));
        assertEquals(sharingan, item(DojutsuSlotInventory.getActiveDojutsu(dev)));
        assertTrue(dev.m_21023_(MobEffects.f_19611_), "the active eye ticks and gives sight");

        // The owner's client holds the same slots; every client sees the eyes on the player.
        game.client.tick();
        assertEquals(sharingan, item(DojutsuSlotInventory.getRightDojutsu(game.client.f_91074_)));
        assertEquals(byakugan, item(DojutsuSlotInventory.getLeftDojutsu(game.client.f_91074_)));
        DojutsuVisualCache.Snapshot seen = DojutsuVisualCache.get(game.client.f_91074_);
        assertEquals(sharingan, item(seen.eye(DojutsuSlotInventory.Eye.RIGHT)));
        assertEquals(DojutsuSlotInventory.Eye.RIGHT, seen.active());

        // The first TOGGLE_ENABLED disables the slots. The active eye then reads empty and the
        // effect is gone. The second toggle at the end restores the enabled state for the next
        // test.
        send(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.TOGGLE_ENABLED));
        assertFalse(DojutsuSlotInventory.isEnabled(dev));
        assertTrue(DojutsuSlotInventory.getActiveDojutsu(dev).m_41619_());
        assertFalse(dev.m_21023_(MobEffects.f_19611_), "switched-off eyes give no sight");
        game.client.tick();
        assertTrue(DojutsuVisualCache.get(game.client.f_91074_).isEmpty());
        send(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.TOGGLE_ENABLED));
        assertTrue(DojutsuSlotInventory.isEnabled(dev));
    }

    @Test
    void anEyeCarriedInTheInventoryGoesIntoTheSlots() {
        Item byakugan = ModItems.BYAKUGAN_HELMET.get();
        dev.m_150109_().m_36054_(new ItemStack(byakugan));
        game.tick();
        assertEquals(byakugan, item(DojutsuSlotInventory.getActiveDojutsu(dev)));
        assertTrue(dev.m_150109_().f_35974_.stream().noneMatch(stack -> stack.m_150930_(byakugan)));
        // A second, identical eye matches the stored one and stays in the inventory.
        dev.m_150109_().m_36054_(new ItemStack(byakugan));
        game.tick();
        assertEquals(1, dev.m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(byakugan)).count());
        // Removes every remaining Byakugan, with no limit on the count, so no copy carries into
        // the next test.
        dev.m_150109_().m_36022_(stack -> stack.m_150930_(byakugan), Integer.MAX_VALUE, dev.f_36095_.m_39730_());
    }

    @Test
    void watchersSeeEyesAndAKillDropsThem() {
        ServerPlayer neji = QuavivelPlayers.join(game, "Neji");
        ServerPlayer obito = QuavivelPlayers.join(game, "Obito");
        try {
            DojutsuSlotInventory.insert(neji, new ItemStack(ModItems.BYAKUGAN_HELMET.get()), true);
            // The StartTracking event is posted directly so Neji's eyes are sent to the watching
            // client without any movement.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(dev, neji));
            game.client.tick();
            DojutsuVisualCache.Snapshot seen = DojutsuVisualCache.get(neji);
            assertEquals(ModItems.BYAKUGAN_HELMET.get(), item(seen.eye(DojutsuSlotInventory.Eye.RIGHT)));

            DojutsuSlotInventory.insert(obito, new ItemStack(ModItems.SHARINGAN_HELMET.get()), true);
            // A spell cast by Neji (a melee blow could be dodged by the Sharingan).
            obito.m_6469_(neji.m_269291_().m_269104_(null, neji), 1000.0F);
            assertTrue(DojutsuSlotInventory.getActiveDojutsu(obito).m_41619_(), "the killer's victim loses the equipped eye");
            boolean dropped = false;
            // Searches 3 blocks around Obito's box. The loop removes every drop it finds, so none
            // stay in the world.
            for (ItemEntity drop : obito.m_9236_().m_45976_(ItemEntity.class, obito.m_20191_().m_82400_(3.0D))) {
                // The |= keeps a match once found, so other drops in the box cannot reset it.
                dropped |= drop.m_32055_().m_150930_(ModItems.SHARINGAN_HELMET.get()) && drop.m_32063_();
                drop.m_146870_();
            }
            assertTrue(dropped, "the eye lies on the ground with a pickup delay");
            assertTrue(obito.shownMessages().stream()
                    .anyMatch(message -> message.getString().equals("chattext.quavivel.dojutsu_slot.dropped_on_death")));
        } finally {
            // Both joined players leave even if an assertion fails, so no extra players remain for
            // other tests.
            QuavivelPlayers.leave(game, neji);
            QuavivelPlayers.leave(game, obito);
        }
    }
}
