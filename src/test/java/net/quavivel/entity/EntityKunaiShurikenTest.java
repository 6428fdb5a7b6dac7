/*
 * Checks thrown blades end to end in a fresh Arena: a kunai used from the hand, a shuriken fired
 * past an ally into an enemy and then into a wall, and an explosive kunai landing beside a stone
 * block. Each test spawns its dummies, puts the projectile in flight, advances time with
 * arena.ticks, and then reads the dummies, the projectile and the player's inventory. The shuriken
 * test gives the thrower and the ally the faction "leaf" and always clears the thrower's faction
 * afterwards.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

import org.junit.jupiter.api.Test;

/** Thrown kunai and shuriken: used in hand they are thrown; they spare their thrower's faction, stick, are picked up, and the tagged kunai explodes. */
class EntityKunaiShurikenTest {
    /**
     * JUnit 5 builds a new instance for each test method by default, so each test gets its own
     * Arena built with 1000.0.
     */
    private final Arena arena = new Arena(1000.0);

    @Test
    void kunaiUsedInHandIsThrownAndHitsTheMob() {
        TrainingDummy mob = arena.dummy(0.0, 0.0, 8.0);
        ItemStack kunai = new ItemStack(ModItems.KUNAI.get(), 3);
        arena.player.m_21008_(InteractionHand.MAIN_HAND, kunai);
        // The use goes through the player's f_8941_ with the held stack, so the item's own use
        // code decides what is thrown.
        arena.player.f_8941_.m_6261_(arena.player, arena.level, kunai, InteractionHand.MAIN_HAND);
        // The hand held 3 kunai, and one throw leaves 2. That shows the thrown kunai came from the
        // held stack and not from a copy.
        assertEquals(2, arena.player.m_21205_().m_41613_(), "one kunai leaves the hand");
        arena.ticks(10);
        assertTrue(mob.m_21223_() < 100.0F);
        assertEquals(1, mob.m_21234_());
    }

    @Test
    void shurikenPassesAnAllyHitsTheEnemyAndIsPickedUpFromTheWall() {
        TrainingDummy ally = arena.dummy(0.0, 0.0, 4.0);
        TrainingDummy enemy = arena.dummy(0.0, 0.0, 8.0);
        NYDOAIFactionRules.setFaction(arena.player, "leaf");
        NYDOAIFactionRules.setFaction(ally, "leaf");
        try {
            EntityKunaiShuriken shuriken = new EntityKunaiShuriken(ModEntities.SHURIKEN_PROJECTILE.get(), arena.player, arena.level);
            // Both dummies share x = 0 and sit at z = 4 and z = 8, so the ally stands in the line
            // to the enemy. The ally's untouched value depends on the faction rule, not on a miss.
            shuriken.m_6686_(0.0, 0.0, 1.0, 1.5F, 0.0F);
            arena.level.m_7967_(shuriken);
            arena.ticks(10);
            assertEquals(100.0F, ally.m_21223_(), "the faction rule spares the ally");
            assertTrue(enemy.m_21223_() < 100.0F);
            assertEquals(1, enemy.m_21234_(), "the hit sticks one projectile in the target");
            assertTrue(shuriken.m_213877_());

            // A second one flies into a stone wall, sticks, and goes back into the thrower's pocket as a shuriken.
            BlockPos wall = BlockPos.m_274561_(arena.x + 3.0, 1.0, 16.0);
            arena.level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
            // Moves the player 3 blocks across to z = 10, so the wall at z = 16 is 6 blocks ahead
            // and away from the first flight line.
            arena.player.m_7678_(arena.x + 3.0, 0.0, 10.0, 0.0F, 0.0F);
            EntityKunaiShuriken stuck = new EntityKunaiShuriken(ModEntities.SHURIKEN_PROJECTILE.get(), arena.player, arena.level);
            stuck.m_6686_(0.0, 0.0, 1.0, 1.5F, 0.0F);
            arena.level.m_7967_(stuck);
            arena.ticks(6);
            assertTrue(stuck.m_6084_(), "a shuriken in a wall stays there");
            // Puts the player half a block short of the stuck shuriken along z, so one tick is
            // enough for the pickup checked below.
            arena.player.m_6034_(stuck.m_20185_(), 0.0, stuck.m_20189_() - 0.5);
            arena.ticks(1);
            assertTrue(stuck.m_213877_());
            assertTrue(arena.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.SHURIKEN.get())));
        } finally {
            // This sits in finally, so a failed assertion still clears the thrower's faction.
            NYDOAIFactionRules.setFaction(arena.player, null);
        }
    }

    @Test
    void explosiveKunaiBlowsUpWhereItLandsAndIsGone() {
        TrainingDummy target = arena.dummy(0.0, 0.0, 6.0);
        // The bystander is 2 blocks across and 1 further than the target, so any loss it shows
        // comes from the blast and not from a direct hit.
        TrainingDummy bystander = arena.dummy(2.0, 0.0, 7.0);
        BlockPos block = BlockPos.m_274561_(arena.x - 1.0, 0.0, 6.0);
        arena.level.m_7731_(block, Blocks.f_50069_.m_49966_(), 3);
        EntityKunaiExplosive kunai = new EntityKunaiExplosive(ModEntities.KUNAI_EXPLOSIVE_PROJECTILE.get(), arena.player, arena.level);
        kunai.m_6686_(0.0, 0.0, 1.0, 1.5F, 0.0F);
        arena.level.m_7967_(kunai);
        arena.ticks(8);
        assertTrue(kunai.m_213877_());
        assertTrue(bystander.m_21223_() < 100.0F, "the blast hurts those around the hit");
        assertTrue(target.m_21223_() < bystander.m_21223_(), "the struck target takes the hit and the blast");
        assertEquals(0, target.m_21234_(), "an exploding kunai leaves nothing stuck in the target");
        // The stone was placed one block beside the target's spot at z = 6, so its removal shows
        // the blast reached blocks near the hit.
        assertTrue(arena.level.m_8055_(block).m_60795_(), "with mob griefing on, the blast breaks blocks");
        assertTrue(ItemStack.m_41728_(new ItemStack(ModItems.KUNAI_EXPLOSIVE.get()), kunai.getRenderItem()));
    }
}
