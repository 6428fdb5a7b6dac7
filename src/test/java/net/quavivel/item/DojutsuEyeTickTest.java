/*
 * Checks that eyes tick for their wearer, both from the head slot and from the active dojutsu
 * slot. Cases covered: a blinded Sharingan passing on its effect and taking on its owner, a
 * Sharingan owned by another player being handed back with a message, and the active Sharingan
 * making an invisible dummy glow on the wearer's client copy. One booted game, player and level
 * are shared by all tests. takeEyesOff runs before and after each test to empty the head slot, the
 * slots and the inventory and to remove both effects checked.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;
import net.quavivel.combat.TrainingDummy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Eyes worn on the head or active in the dojutsu slots (ticked by the slot hook V6Bootstrap registers) tick through
 * their item; the Sharingan runs its procedure.
 */
class DojutsuEyeTickTest {
    /**
     * These are static so the host is booted once in boot and reused by every test.
     */
    static Main game;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        game = HostBoot.game();
        player = game.player;
        level = game.server.m_129783_();
    }

    /** Each test starts and ends with no eye worn, empty enabled slots and an empty inventory. */
    @BeforeEach
    @AfterEach
    void takeEyesOff() {
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        DojutsuSlotInventory.replaceData(player, null);
        player.m_150109_().m_6211_();
        player.m_21195_(MobEffects.f_19610_);
        player.m_21195_(MobEffects.f_19611_);
    }

    @Test
    void aBlindedSharinganOnTheHeadBlindsItsWearer() {
        ItemStack eye = new ItemStack(ModItems.SHARINGAN_HELMET.get());
        // The stack is marked blinded before it is worn, so the first tick reads the blinded
        // state.
        ItemSharingan.setBlinded(eye, true);
        player.m_8061_(EquipmentSlot.HEAD, eye);
        game.tick();
        assertTrue(player.m_21023_(MobEffects.f_19610_));
        assertFalse(player.m_21023_(MobEffects.f_19611_));
        // After one tick the stack's owner id is the wearer's UUID. The eye had no owner when it
        // was made.
        assertEquals(player.m_20148_(), ((ItemDojutsu.Base) eye.m_41720_()).getOwnerId(eye));
    }

    @Test
    void aForeignSharinganInTheSlotsIsHandedBack() {
        // The owner is a separate ServerPlayer. It is only used to stamp ownership on the eye and
        // is never added to the level.
        ServerPlayer itachi = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Itachi"));
        ItemStack eye = new ItemStack(ModItems.SHARINGAN_HELMET.get());
        ((ItemDojutsu.Base) eye.m_41720_()).setOwner(eye, itachi);
        player.f_36078_ = 0;
        // Records how many messages were shown before the insert, so only messages from this tick
        // are searched.
        int told = player.shownMessages().size();
        DojutsuSlotInventory.insert(player, eye, true);
        assertTrue(DojutsuSlotInventory.getActiveDojutsu(player).m_41720_() instanceof ItemSharingan.Base);

        game.tick();

        assertTrue(DojutsuSlotInventory.getActiveDojutsu(player).m_41619_());
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() instanceof ItemSharingan.Base));
        assertTrue(player.shownMessages().subList(told, player.shownMessages().size()).stream()
                .anyMatch(m -> m.getString().equals("chattext.sharingan.notyours")));
    }

    @Test
    void theActiveSharinganShowsInvisibleEntitiesToItsWearer() {
        DojutsuSlotInventory.insert(player, new ItemStack(ModItems.SHARINGAN_HELMET.get()), true);
        TrainingDummy hidden = TrainingDummy.spawn(level, player.m_20185_() + 4, player.m_20189_());
        hidden.m_6842_(true);
        // A client-side copy with the dummy's id stands in for how the wearer's client sees it, so
        // the glow can be read there.
        Entity seen = hidden.m_6095_().m_20615_(game.client.f_91073_); // the wearer's client copy
        seen.m_20234_(hidden.m_19879_());
        game.client.f_91073_.m_7967_(seen);
        try {
            // Waits up to 80 ticks for the glow flag 6 to appear.
            for (int i = 0; i < 80 && !seen.m_20291_(6); i++) {
                game.tick();
            }
            assertTrue(seen.m_20291_(6), "glows on the wearer's screen");
            assertTrue(player.m_21023_(MobEffects.f_19611_));
            ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
            assertTrue(((ItemDojutsu.Base) active.m_41720_()).isOwner(active, player));
            DojutsuSlotInventory.replaceData(player, null);
            // Runs a full 80 ticks with no early stop, so the glow has time to clear.
            for (int i = 0; i < 80; i++) {
                game.tick();
            }
            assertFalse(seen.m_20291_(6), "the glow ends with the eye off");
        } finally {
            hidden.m_146870_();
            game.client.f_91073_.removeEntity(seen);
        }
    }
}
