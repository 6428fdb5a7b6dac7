/*
 * Checks jutsu items through the code that reads them. A Chidori cast from Raiton holds a forward
 * hand jutsu until it fades, an untrained Ninjutsu fails, and a toad sage's heavy frog strike is
 * senjutsu damage while kumite is not. Battle experience from a hit trains both the carried Raiton
 * and the Taijutsu gates. The host is booted once and a second ServerPlayer is spawned 2 blocks
 * along x as a sparring partner. emptyHands clears the inventory after each test.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.entity.EntityChidori;
import net.quavivel.init.ModItems;
import net.quavivel.system.sage.SageModeCombatRules;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jutsu items as the combat, sage and battle-experience code read them. */
class JutsuItemTest {
    static Main game;
    static ServerPlayer player;
    static ServerLevel level;
    /**
     * Spawned once in boot and removed in sendSparringHome. It is the target for the sage hits and
     * the attacker in the XP test.
     */
    static ServerPlayer sparring;

    @BeforeAll
    static void boot() {
        game = HostBoot.game();
        player = game.player;
        level = game.server.m_129783_();
        sparring = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Sparring"));
        sparring.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        level.m_7967_(sparring);
    }

    @AfterAll
    static void sendSparringHome() {
        sparring.m_146870_();
    }

    @AfterEach
    void emptyHands() {
        // Clearing the inventory after each test also empties the main hand set by the earlier
        // tests.
        player.m_150109_().m_6211_();
    }

    @Test
    void aChidoriInHandIsAForwardHandJutsuUntilItFades() {
        ItemStack raiton = new ItemStack(ModItems.RAITON.get());
        // Setting chidori_xp to exactly CHIDORI.requiredXp is the least training that lets the
        // cast succeed.
        raiton.m_41784_().m_128347_("chidori_xp", ItemRaiton.CHIDORI.requiredXp);
        player.m_8061_(EquipmentSlot.MAINHAND, raiton);
        assertFalse(NYCombatJutsuCompat.hasActiveForwardHandJutsu(player));

        InteractionResult cast = raiton.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_();

        assertEquals(InteractionResult.SUCCESS, cast);
        assertTrue(ItemRaiton.CHIDORI.jutsu.isActivated(raiton));
        assertTrue(NYCombatJutsuCompat.hasActiveForwardHandJutsu(player));
        // Exactly one EntityChidori.EC lies within 5 blocks, so a cast spawns one and only one.
        assertEquals(1, level.m_45976_(EntityChidori.EC.class, player.m_20191_().m_82400_(5.0)).size());
        // Ticks at most 200 times, stopping once the jutsu reports it is no longer active.
        for (int i = 0; i < 200 && ItemRaiton.CHIDORI.jutsu.isActivated(raiton); i++) {
            game.tick();
        }
        assertFalse(ItemRaiton.CHIDORI.jutsu.isActivated(raiton));
        assertFalse(NYCombatJutsuCompat.hasActiveForwardHandJutsu(player));
    }

    @Test
    void anUntrainedJutsuCannotBeCast() {
        ItemStack ninjutsu = new ItemStack(ModItems.NINJUTSU.get());
        player.m_8061_(EquipmentSlot.MAINHAND, ninjutsu);
        // The new stack has no XP recorded, so use returns FAIL and Rasengan does not turn on.
        assertEquals(InteractionResult.FAIL, ninjutsu.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_());
        assertFalse(ItemNinjutsu.RASENGAN.jutsu.isActivated(ninjutsu));
    }

    @Test
    void aToadSagesDirectFrogStrikesDealSenjutsuDamageAndKumiteDoesNot() {
        ItemStack senjutsu = new ItemStack(ModItems.SENNINKA.get());
        senjutsu.m_41784_().m_128347_("sage_mode_xp", ItemSenjutsu.SAGE_MODE.requiredXp);
        player.m_8061_(EquipmentSlot.MAINHAND, senjutsu);
        // The first use enters sage mode. The second use, at the end of the test, leaves it.
        senjutsu.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertTrue(SageModeCombatRules.isToadSage(player));

        CombatAttack strike = attack("toad_sage_heavy_frog_strike");
        CombatAttack kumite = attack("toad_sage_frog_kumite_light_1");
        // The partner's value and f_19802_ are reset before the first hit, and f_19802_ again
        // before the second, so that each hurtCombatTarget call can land and return true.
        sparring.m_21153_(20.0F);
        sparring.f_19802_ = 0;
        assertTrue(SageModeCombatRules.hurtCombatTarget(player, sparring, "toad_sage", strike, 2.0F));
        assertTrue(ItemJutsu.isDamageSourceSenjutsu(sparring.m_21225_()));
        // The attacking entity of the stored source is the player. The sage hit is credited to the
        // caster, not to the sage-mode code.
        assertEquals(player, sparring.m_21225_().m_7639_());
        sparring.f_19802_ = 0;
        assertTrue(SageModeCombatRules.hurtCombatTarget(player, sparring, "toad_sage", kumite, 2.0F));
        assertFalse(ItemJutsu.isDamageSourceSenjutsu(sparring.m_21225_()));

        senjutsu.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertFalse(SageModeCombatRules.isActiveSage(player));
    }

    @Test
    void battleExperienceTrainsTheCarriedJutsuAndTheGates() {
        // The start-as-ninja flag is set up front so the hit below is read as battle experience
        // for a player who already has it.
        player.getPersistentData().m_128379_("quavivel:start_as_ninja_granted", true);
        ItemStack raiton = new ItemStack(ModItems.RAITON.get());
        ItemStack taijutsu = new ItemStack(ModItems.TAIJUTSU.get());
        player.m_150109_().m_36054_(raiton);
        player.m_150109_().m_36054_(taijutsu);
        // The inventory was emptied after the previous test, so the two added stacks land in slots
        // 0 and 1, in the order they were added.
        ItemStack heldRaiton = player.m_150109_().f_35974_.get(0);
        ItemStack heldTaijutsu = player.m_150109_().f_35974_.get(1);
        player.m_21153_(player.m_21233_());
        // Setting lastLoggedXpTime 100 ticks in the past lets the single hit below log experience
        // straight away.
        player.getPersistentData().m_128405_("lastLoggedXpTime", player.f_19797_ - 100);
        player.f_19802_ = 0;

        assertTrue(player.m_6469_(sparring.m_269291_().m_269075_(sparring), 1.0F));

        // A single hit of 1.0 adds 1.0 XP both to the Chidori on the Raiton stack and under
        // ItemEightGates.XP_KEY on the Taijutsu stack.
        assertEquals(1.0, ItemRaiton.CHIDORI.getXp(heldRaiton));
        assertEquals(1.0, heldTaijutsu.m_41783_().m_128459_(ItemEightGates.XP_KEY));
    }

    /**
     * Every argument is fixed except the heavy flag, which is true only when the id contains
     * "heavy". "toad_sage_heavy_frog_strike" is therefore heavy and
     * "toad_sage_frog_kumite_light_1" is not.
     */
    private static CombatAttack attack(String id) {
        return new CombatAttack(id, "combat/test", 1.0F, 4.0F, 3.5, 90.0, 2.0, 10, 8, 3, 2, 5, 12,
                0.4F, 0.1F, 0, 1, id.contains("heavy"), true, 0.0, 1, 1);
    }
}
