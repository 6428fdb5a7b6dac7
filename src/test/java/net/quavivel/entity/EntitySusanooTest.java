/*
 * Checks the Susanoo bodies as their owner rides them: the phase-one skeleton taking hits and
 * draining chakra, the full body striking on the owner's swing and guarding, and the winged form
 * flying, showing the sword and firing magatama. primeOwner gives the owner 2000 under
 * PlayerTracker.BATTLEXP and 10,000 chakra before each test. Each test then calls form, which
 * records the body in susanoo. dismiss removes that body and resets the rider after each test.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.init.ModItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Susanoo as its owner rides it: guard, chakra upkeep, swing-driven reach, flight, sword and magatama. */
class EntitySusanooTest {
    /**
     * Each test gets a new Arena, because JUnit 5 creates a new instance per test method.
     */
    private final Arena arena = new Arena(3000.0);
    /**
     * Holds the body spawned by form so dismiss can remove it. It stays null if a test fails
     * before forming.
     */
    private Entity susanoo;

    /** The owner has 2000 battle XP (what the Susanoo reads when it forms) and plenty of chakra. */
    @BeforeEach
    void primeOwner() {
        arena.player.getPersistentData().m_128347_(PlayerTracker.BATTLEXP, 2000.0);
        Chakra.pathway(arena.player).setAmount(10_000.0);
    }

    /**
     * Spawning must succeed and must leave the player riding the body. Later steps that read the
     * rider depend on both.
     */
    private void form(EntitySusanooBase body) {
        susanoo = body;
        assertTrue(arena.level.m_7967_(body));
        assertSame(body, arena.player.m_20202_(), "the owner rides its Susanoo");
    }

    @AfterEach
    void dismiss() {
        if (susanoo != null) {
            susanoo.m_146870_();
        }
        arena.player.m_8127_();
        arena.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        arena.player.f_20902_ = 0.0F;
    }

    @Test
    void phaseOneTakesTheHitsAimedAtItsRiderAndDrainsChakra() {
        EntitySusanooSkeleton.EntityCustom skeleton = new EntitySusanooSkeleton.EntityCustom(arena.player);
        form(skeleton);
        TrainingDummy attacker = arena.dummy(0.0, 0.0, 3.0);
        float riderHealth = arena.player.m_21223_();

        // The damage call returns false and the rider's value stays the same. Together they show
        // the skeleton took the 5.0 in place of its rider.
        assertFalse(arena.player.m_6469_(arena.level.m_269111_().m_269333_(attacker), 5.0F));
        assertEquals(riderHealth, arena.player.m_21223_());
        assertTrue(skeleton.m_21223_() < skeleton.m_21233_(), "the skeleton took the hit");
        arena.ticks(2);
        assertTrue(attacker.m_21223_() < 100.0F, "and strikes back");
        attacker.m_146870_();

        double before = Chakra.pathway(arena.player).getAmount();
        arena.ticks(40);
        // Forty ticks cost exactly 2 × 30 = 60 chakra, that is 30 per 20 ticks. The 1e-6 tolerance
        // leaves no room for any other drain.
        assertEquals(before - 2 * 30.0, Chakra.pathway(arena.player).getAmount(), 1.0E-6);
        assertTrue(skeleton.m_6084_());
        // Ten chakra is less than the 30 upkeep, so within the next 20 ticks the owner cannot pay
        // and the skeleton is removed.
        Chakra.pathway(arena.player).setAmount(10.0);
        arena.ticks(20);
        assertTrue(skeleton.m_213877_(), "an owner who cannot pay loses the Susanoo");
    }

    @Test
    void fullBodyStrikesWhatTheOwnerSwingsAtSevenBlocksOutAndGuardsItsOwner() {
        EntitySusanooSkeleton.EntityCustom skeleton = new EntitySusanooSkeleton.EntityCustom(arena.player, true);
        form(skeleton);
        arena.ticks(2);
        double eyeY = arena.player.m_20188_();
        // The dummy is 6 blocks out at one block below eye height. Per the test name, that is
        // inside the 7-block reach, and it stays at 100 until the swing.
        TrainingDummy far = arena.dummy(0.0, eyeY - 1.0, 6.0);
        arena.ticks(1);
        assertEquals(100.0F, far.m_21223_());
        arena.player.m_21011_(InteractionHand.MAIN_HAND, true);
        arena.ticks(2);
        // Damage is read from the battle XP primed earlier: 2000 × 0.003 = 6, so the dummy drops
        // from 100 to 94.
        assertEquals(100.0F - 6.0F, far.m_21223_(), 1.0E-3F, "attack = 2000 XP x 0.003");

        // It guards its owner: whoever hurts the rider of a full body is struck back.
        TrainingDummy attacker = arena.dummy(2.0, 0.0, 2.0);
        assertTrue(arena.player.m_6469_(arena.level.m_269111_().m_269333_(attacker), 1.0F));
        arena.ticks(2);
        // The guard strike uses the same 2000 × 0.003 = 6 as the swing, so the attacker also ends
        // at 94.
        assertEquals(100.0F - 6.0F, attacker.m_21223_(), 1.0E-3F);
    }

    @Test
    void wingedFliesItsRiderShowsTheSwordAndShootsMagatamaForChakra() {
        EntitySusanooWinged.EntityCustom winged = new EntitySusanooWinged.EntityCustom(arena.player);
        form(winged);
        arena.ticks(3);
        double groundY = winged.m_20186_();
        arena.player.m_146926_(-45.0F);
        // The pitch of -45 and f_20902_ at 1.0 are held for 10 ticks. The winged body must rise
        // more than a block above its start and move past z = 3.
        arena.player.f_20902_ = 1.0F;
        arena.ticks(10);
        assertTrue(winged.m_20186_() > groundY + 1.0, "forward with the look raised climbs");
        assertEquals(0.0F, winged.f_19789_);
        assertTrue(winged.m_20189_() > 3.0, "and flies forward");
        arena.player.f_20902_ = 0.0F;
        arena.player.m_146926_(0.0F);

        arena.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.CHOKUTO.get()));
        arena.ticks(1);
        assertTrue(winged.shouldShowSword());
        // chakraUsage reads 105 in the tick after the chokuto is put in the main hand.
        assertEquals(105.0, winged.chakraUsage, 1.0E-9);

        // The target is 25 blocks ahead at the Susanoo's own height, so the shot's flight time can
        // vary. The loop below waits for it.
        TrainingDummy target = arena.dummy(0.0, winged.m_20186_(), winged.m_20189_() + 25.0);
        target.m_20242_(true);
        double before = Chakra.pathway(arena.player).getAmount();
        winged.m_6710_(target);
        arena.ticks(1);
        // The check is ≥ 80 rather than an exact value, leaving room for other chakra drains in
        // the same tick.
        assertTrue(before - Chakra.pathway(arena.player).getAmount() >= 80.0, "a shot costs 80 chakra");
        // Waits at most 40 ticks and stops on the first tick that moves the target off 100.
        for (int i = 0; i < 40 && target.m_21223_() == 100.0F; i++) {
            arena.ticks(1);
        }
        assertEquals(100.0F - 40.0F, target.m_21223_(), 1.0E-3F, "a scale-4 magatama deals 40");
    }
}
