/*
 * Checks, on the booted game host, that a Sharingan helmet on the shared player's head makes it
 * dodge some melee blows from another player, and that it dodges none when the blow comes through
 * a different direct entity, when the eye is blinded, or when the head slot is empty. boot builds
 * two extra server players in the host's level. blowsLanded runs a fixed series of blows from one
 * damage source and counts those that land. The after-all hook clears the head slot, because the
 * host player is shared with the other test classes that call HostBoot.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Sharingan hook, as V6Bootstrap registers it: a seeing Sharingan dodges some melee blows. */
class SharinganPlayerHookTest {
    /**
     * The first assertion needs some of these blows to land and some to be dodged; a larger count
     * makes an all-or-none run by chance less likely.
     */
    static final int BLOWS = 200;
    static Main game;
    static ServerPlayer player;
    static ServerPlayer attacker;
    static ServerPlayer thrower;

    @BeforeAll
    static void boot() {
        game = HostBoot.game();
        player = game.player;
        ServerLevel level = game.server.m_129783_();
        // Random UUIDs keep the two extra players distinct from each other and from the host
        // player. attacker deals every blow, and thrower is passed as the direct entity of the
        // indirect blow.
        attacker = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Attacker"));
        thrower = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Thrower"));
    }

    @AfterAll
    static void takeTheEyeOff() {
        // Runs after every test here, so the helmet is gone even when an assertion failed part way
        // through.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }

    @Test
    void aSeeingSharinganDodgesSomeMeleeBlowsOnly() {
        ItemStack eye = new ItemStack(ModItems.SHARINGAN_HELMET.get());
        player.m_8061_(EquipmentSlot.HEAD, eye);
        int landed = blowsLanded(attacker.m_269291_().m_269075_(attacker));
        assertTrue(landed > 0 && landed < BLOWS, "landed " + landed);
        // A blow delivered by something else (the direct entity is not the attacker) is not read.
        assertEquals(BLOWS, blowsLanded(attacker.m_269291_().m_269104_(thrower, attacker)));

        // With the eye marked blinded, the test expects no dodge, so all 200 blows land.
        ItemSharingan.setBlinded(eye, true);
        assertEquals(BLOWS, blowsLanded(attacker.m_269291_().m_269075_(attacker)));

        // With the head slot emptied there is no eye to read, and every blow is expected to land
        // again.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        assertEquals(BLOWS, blowsLanded(attacker.m_269291_().m_269075_(attacker)));
    }

    private static int blowsLanded(DamageSource source) {
        int landed = 0;
        for (int i = 0; i < BLOWS; i++) {
            // The player is reset before every blow so the 200 trials stay alike; 200 blows of 0.5
            // add up to 100, which would otherwise pile up over a run.
            player.m_21153_(player.m_21233_());
            player.f_19802_ = 0;
            // A true result counts as a landed blow, and a false one is read as a dodge.
            if (player.m_6469_(source, 0.5F)) {
                landed++;
            }
        }
        // A final reset leaves the shared player as the next run, or the next test, expects to
        // find it.
        player.m_21153_(player.m_21233_());
        return landed;
    }
}
