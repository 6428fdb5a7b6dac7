/*
 * Casts Inton Raiha at power 4 from an Arena at x 2000, with seven 100-health dummies in a row
 * four blocks ahead. The test follows it tick by tick: the bow-pose flag is set after the first
 * tick, no arcs and no damage appear during the wind-up, then arcs within 30 blocks are counted
 * each tick until the entity ends. The wind-up of 50 plus 4 × 10 = 90 ticks fits inside the 49 +
 * 45 = 94 ticks run, so the entity must be gone by the end and the pose flag removed.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.TrainingDummy;

import org.junit.jupiter.api.Test;

/** Inton Raiha at power 4: bow pose, a 50-tick wind-up, then lightning arcs ahead of the caster until it ends. */
class EntityIntonRaihaTest {
    private final Arena arena = new Arena(2000.0);

    @Test
    void windsUpThenStrikesAheadAndClearsTheBowPose() {
        List<TrainingDummy> row = new ArrayList<>();
        // dx from -3 to 3 places seven dummies across the path at z 4.
        for (int dx = -3; dx <= 3; dx++) {
            row.add(arena.dummy(dx, 0.0, 4.0));
        }
        float casterHealth = arena.player.m_21223_();
        assertTrue(new EntityIntonRaiha.EC.Jutsu().createJutsu(ItemStack.f_41583_, arena.player, 4.0F));
        // The jutsu entity is found in a box one block wider than the caster's bounds.
        EntityIntonRaiha.EC raiha = arena.level.m_45976_(EntityIntonRaiha.EC.class, arena.player.m_20191_().m_82400_(1.0)).get(0);

        arena.ticks(1);
        assertTrue(arena.player.getPersistentData().m_128471_("ForceBipedBowPose"));
        // 48 more ticks bring the total to 49, still inside the 50-tick wind-up, so no arc may
        // exist yet.
        arena.ticks(48);
        assertTrue(arcsNear().isEmpty(), "no arcs during the wind-up");
        assertTrue(row.stream().allMatch(d -> d.m_21223_() == 100.0F));

        int arcsSeen = 0;
        // The loop stops early once raiha.m_6084_() turns false, so the 45 is only an upper bound.
        for (int i = 0; i < 45 && raiha.m_6084_(); i++) {
            arena.ticks(1);
            arcsSeen += arcsNear().size();
        }
        assertTrue(arcsSeen > 0);
        assertTrue(row.stream().anyMatch(d -> d.m_21223_() < 100.0F), "the arcs strike what stands ahead");
        // The caster's health must be unchanged although arcs pass close by.
        assertEquals(casterHealth, arena.player.m_21223_(), "the caster is never struck");
        assertTrue(raiha.m_213877_(), "it ends after wind-up + power x 10 ticks");
        assertFalse(arena.player.getPersistentData().m_128441_("ForceBipedBowPose"));
    }

    private List<EntityLightningArc> arcsNear() {
        return arena.level.m_45976_(EntityLightningArc.class, arena.player.m_20191_().m_82400_(30.0));
    }
}
