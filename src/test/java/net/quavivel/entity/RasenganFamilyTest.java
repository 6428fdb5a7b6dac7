/*
 * Spawns the Menma Release techniques directly and checks how each is linked to its caster and
 * what it does to a dummy. Rasengan is created through createJutsu and held until the caster's
 * swing. Rasenshuriken and the Tailed Beast Bomb are added to the level and followed until they
 * hit. The Shadow Clone's id is written into the caster's CLONE_IDS_KEY list. The clone is then
 * held back and released with KageBunshinModeMessage, and dispelled by one hit.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.network.KageBunshinModeMessage;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.Test;

/** Rasengan, Rasenshuriken, Tailed Beast Bomb and Shadow Clone, spawned and linked the way the Menma Release casts them. */
class RasenganFamilyTest {
    private final Arena arena = new Arena(4000.0);

    @Test
    void rasenganFormsInTheHandAndStrikesWhatTheCasterSwingsAt() {
        // Per the message, the caster has no cloak, so isBijuPhase1Rasengan is false and the
        // ordinary Rasengan path applies.
        assertFalse(EntityRasengan.EC.isBijuPhase1Rasengan(arena.player), "no cloak, no Biju Rasengan");
        TrainingDummy target = arena.dummy(0.0, 0.0, 2.5);
        EntityRasengan.EC rasengan = EntityRasengan.EC.Jutsu.createJutsu(arena.player, 1.35F, ItemStack.f_41583_, true);
        assertNotNull(rasengan);
        assertSame(arena.player, rasengan.getOwner());
        arena.ticks(3);
        assertTrue(rasengan.m_6084_() && rasengan.m_20238_(arena.player.m_20182_()) < 2.0, "held at the caster's hand");
        arena.player.m_21011_(InteractionHand.MAIN_HAND, true);
        arena.ticks(1);
        assertTrue(rasengan.m_213877_());
        // The loss is 10 × 1.35 (the power passed to createJutsu) × 1.5 = 20.25, so the dummy ends
        // at 79.75.
        assertEquals(100.0F - 10.0F * 1.35F * 1.5F, target.m_21223_(), 1.0E-3F);
        assertTrue(target.m_20184_().f_82481_ > 1.0, "driven back along the caster's look");
    }

    @Test
    void rasenshurikenIsRaisedThrownAndCutsWhereItLands() {
        TrainingDummy target = arena.dummy(0.0, 0.0, 12.0);
        EntityRasenshuriken.EC shuriken = new EntityRasenshuriken.EC(arena.player, 1.8F);
        assertTrue(arena.level.m_7967_(shuriken));
        assertSame(arena.player, shuriken.getOwner());
        // After 19 ticks of forming, the Rasenshuriken must sit above the caster's eye height.
        arena.ticks(19);
        assertTrue(shuriken.m_20186_() > arena.player.m_20188_(), "raised above the head while forming");
        // Waits at most 30 more ticks for getImpactTicks to become non-zero, which marks the
        // landing.
        for (int i = 0; i < 30 && shuriken.getImpactTicks() == 0; i++) {
            arena.ticks(1);
        }
        assertTrue(shuriken.getImpactTicks() > 0);
        // Forty-five ticks covers the 40 ticks the message gives the blades, plus a margin.
        arena.ticks(45);
        // Only a lower bound is checked, 4 × 1.8 = 7.2, because the blades can cut more than once.
        assertTrue(target.m_21223_() <= 100.0F - 4.0F * 1.8F);
        assertTrue(shuriken.m_213877_(), "the blades stop after 40 ticks");
    }

    @Test
    void tailedBeastBombIsFiredAndExplodes() {
        TrainingDummy target = arena.dummy(0.0, 0.0, 20.0);
        // The test expects the target to lose more than 65 from 3.25F and 650.0F, the values
        // passed here.
        EntityTailedBeast.EntityTailBeastBall bomb = new EntityTailedBeast.EntityTailBeastBall(arena.player, 3.25F, 650.0F);
        assertTrue(arena.level.m_7967_(bomb));
        assertSame(arena.player, bomb.getOwner());
        // Advances at most 60 ticks, stopping as soon as the bomb's m_6084_ check fails.
        for (int i = 0; i < 60 && bomb.m_6084_(); i++) {
            arena.ticks(1);
        }
        assertTrue(bomb.m_213877_());
        assertTrue(target.m_21223_() < 100.0F - 65.0F, "the direct hit and the blast");
    }

    @Test
    void shadowCloneIsLinkedToItsCasterAndFightsItsTarget() {
        EntityKageBunshin.EC clone = new EntityKageBunshin.EC(arena.player);
        clone.m_6034_(arena.x + 1.25, 0.0, 0.0);
        assertTrue(arena.player.m_284548_().m_7967_(clone));
        // The clone's id is appended to the caster's CLONE_IDS_KEY array: a copy one longer is
        // made, the id is written into the last slot, and the array is stored back. Only then is
        // getLiveClones asked for the clone.
        int[] ids = arena.player.getPersistentData().m_128465_(EntityKageBunshin.CLONE_IDS_KEY);
        int[] next = Arrays.copyOf(ids, ids.length + 1);
        next[ids.length] = clone.m_19879_();
        arena.player.getPersistentData().m_128385_(EntityKageBunshin.CLONE_IDS_KEY, next);
        List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(arena.player);
        assertEquals(List.of(clone), clones);

        TrainingDummy enemy = arena.dummy(4.0, 0.0, 6.0);
        // F holds the clones back: a held clone ignores the caster's next target; F again lets them fight.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new KageBunshinModeMessage());
        arena.ticks(1);
        EntityKageBunshin.onOwnerCombatHit(arena.player, enemy);
        arena.ticks(1);
        assertNull(clone.m_5448_(), "a held clone takes no target");
        // A second message releases the hold, so the next onOwnerCombatHit makes the clone join
        // the fight.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new KageBunshinModeMessage());
        arena.ticks(1);
        EntityKageBunshin.onOwnerCombatHit(arena.player, enemy);
        for (int i = 0; i < 40 && enemy.m_21223_() == 100.0F; i++) {
            arena.ticks(1);
        }
        // One 4-damage blow takes 100 to 96. The loop stopped on the first change, so exactly one
        // blow is seen.
        assertEquals(96.0F, enemy.m_21223_(), 1.0E-3F, "the clone joins in with its own 4-damage blows");

        assertTrue(clone.m_6469_(arena.level.m_269111_().m_269333_(enemy), 1.0F));
        assertTrue(clone.m_213877_(), "one hit dispels a clone");
        assertTrue(EntityKageBunshin.getLiveClones(arena.player).isEmpty());
        // Dispelling also empties the caster's id list, leaving an array of length 0 rather than a
        // stale id.
        assertEquals(0, arena.player.getPersistentData().m_128465_(EntityKageBunshin.CLONE_IDS_KEY).length);
    }
}
