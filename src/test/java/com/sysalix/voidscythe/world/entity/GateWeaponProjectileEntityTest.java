/*
 * Tests the Gate of Babylon weapons on the shared host player. One test uses the Key item and
 * checks that the volley leaves its gates and that the Key then cools down. The others call
 * FateGateProjectileSystem.fire for a single kind at a dummy placed at the aim point. flyOut ticks
 * until the system reports no active shots for the player, so every projectile has resolved before
 * damage or blocks are checked. The Vajra test also sets NO_DESTRUCT both ways and counts the
 * stone left in a wall.
 */
package com.sysalix.voidscythe.world.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.item.FateGateProjectileSystem;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.TrainingDummy;

import org.junit.jupiter.api.Test;

/** The Key opens the gates; treasures fired from them fly at the aimed point, hit, burst and cut blocks as the rules allow. */
class GateWeaponProjectileEntityTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;
    private final ServerLevel level = dev.m_284548_();

    private void flyOut() {
        // The wait is capped at 80 ticks; if shots are still active after that, the assert fails
        // instead of the loop running forever.
        for (int i = 0; i < 80 && FateGateProjectileSystem.active(dev.m_20148_()) > 0; i++) {
            game.tick();
        }
        assertEquals(0, FateGateProjectileSystem.active(dev.m_20148_()));
    }

    private TrainingDummy dummyAtAim() {
        // The aim point is AIM_DISTANCE along the look direction from the eyes, the point the
        // shots are fired toward, so the dummy stands in their path.
        Vec3 aim = dev.m_146892_().m_82549_(dev.m_20154_().m_82490_(FateGateProjectileSystem.AIM_DISTANCE));
        TrainingDummy dummy = TrainingDummy.spawn(level, aim.f_82479_, aim.f_82481_);
        dummy.m_6034_(aim.f_82479_, aim.f_82480_ - 1.0D, aim.f_82481_);
        // Max health and current health are both set to 100, so the damage checks subtract from
        // 100.
        dummy.m_21051_(Attributes.f_22276_).m_22100_(100.0D);
        dummy.m_21153_(100.0F);
        return dummy;
    }

    @Test
    void keyInHandFiresAVolleyWhoseDelayedShotsFlyThenCoolsDown() {
        ItemStack key = new ItemStack(ModItems.KEY_TO_THE_GATE_OF_BABYLON.get());
        dev.m_21008_(InteractionHand.MAIN_HAND, key);
        assertEquals(InteractionResult.SUCCESS, dev.f_8941_.m_6261_(dev, level, key, InteractionHand.MAIN_HAND));
        // Each gate entity's position is recorded at spawn, to compare with where it is after the
        // stagger.
        Map<GateWeaponProjectileEntity, Vec3> gates = new HashMap<>();
        level.m_6443_(GateWeaponProjectileEntity.class, dev.m_20191_().m_82400_(8.0D), e -> true).forEach(e -> gates.put(e, e.m_20182_()));
        assertTrue(gates.size() > 1, "a volley of " + gates.size());
        // Shots leave STAGGER ticks apart, so gates.size() * STAGGER + 2 ticks lets the last one
        // launch and move; for example, 5 shots with a STAGGER of 3 give 17 ticks.
        for (int i = 0; i < gates.size() * FateGateProjectileSystem.STAGGER + 2; i++) {
            game.tick();
        }
        gates.forEach((shot, gate) -> assertTrue(shot.m_20182_().m_82554_(gate) > 2.0D, "every shot left its gate"));

        // A second use right after the first returns PASS, not FAIL, while the Key cools down.
        assertEquals(InteractionResult.PASS, dev.f_8941_.m_6261_(dev, level, key, InteractionHand.MAIN_HAND), "cooling down");
        // Dev is the host player's name.
        game.runCommand("/resetcd Dev");
        assertFalse(dev.m_36335_().m_41519_(key.m_41720_()), "/resetcd clears the Key");
        // Empties the hand, then waits for the volley to finish so no shots carry over into other
        // tests.
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        flyOut();
    }

    @Test
    void dainsleifHitsTheAimedTargetWithTrueDamageAndCurses() {
        TrainingDummy dummy = dummyAtAim();
        // Sets 20 armour, which would reduce normal damage, so an exact loss of DAINSLEIF.damage
        // shows the armour was bypassed.
        dummy.m_21051_(Attributes.f_22284_).m_22100_(20.0D);
        // fire returns the number of shots launched, and one is asked for.
        assertEquals(1, FateGateProjectileSystem.fire(dev, GateProjectileKind.DAINSLEIF, 1));
        assertEquals(1, FateGateProjectileSystem.active(dev.m_20148_()));
        flyOut();
        assertEquals(100.0F - GateProjectileKind.DAINSLEIF.damage, dummy.m_21223_(), 1.0E-3F, "armour is ignored");
        assertTrue(dummy.m_21023_(MobEffects.f_19613_));
        dummy.m_146870_();
    }

    @Test
    void vajraBurstsOnItsTargetAndCutsAWallUnlessNoDestruct() {
        TrainingDummy dummy = dummyAtAim();
        assertEquals(1, FateGateProjectileSystem.fire(dev, GateProjectileKind.VAJRA, 1));
        flyOut();
        // Both the hit and the burst land on the dummy, so from 100 health it ends at 100 - damage
        // - explosionDamage.
        assertEquals(100.0F - GateProjectileKind.VAJRA.damage - GateProjectileKind.VAJRA.explosionDamage, dummy.m_21223_(), 1.0E-3F);
        dummy.m_146870_();

        for (boolean noDestruct : new boolean[] {true, false}) {
            // Sets the rule at the start of each pass: true first, then false.
            level.m_46469_().m_46170_(ModGameRules.NO_DESTRUCT).m_46246_(noDestruct, level.m_7654_());
            // Two blocks thick: a shot moves 1.4 blocks a tick and only its position's block is tested.
            BlockPos centre = BlockPos.m_274446_(dev.m_146892_().m_82549_(dev.m_20154_().m_82490_(10.0D)));
            // Spans 9 by 9 in x and y and 2 in z, 162 positions; the centre becomes bedrock,
            // leaving 161 stone when nothing is cut.
            Iterable<BlockPos> wall = BlockPos.m_121940_(centre.m_7918_(-4, -4, 0), centre.m_7918_(4, 4, 1));
            for (BlockPos pos : wall) {
                level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            }
            level.m_7731_(centre, Blocks.f_50752_.m_49966_(), 3);

            assertEquals(1, FateGateProjectileSystem.fire(dev, GateProjectileKind.VAJRA, 1));
            flyOut();

            assertTrue(level.m_8055_(centre).m_60713_(Blocks.f_50752_), "bedrock is never cut");
            int stone = 0;
            // Stone is counted and each position cleared in the same loop, so the next pass builds
            // its wall on air.
            for (BlockPos pos : wall) {
                stone += level.m_8055_(pos).m_60713_(Blocks.f_50069_) ? 1 : 0;
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            // With NO_DESTRUCT on, all 161 stone blocks must remain; with it off, at least one
            // must have been cut.
            assertEquals(noDestruct, stone == 161, "stone left: " + stone);
        }
        // Resets the rule to false for other tests.
        level.m_46469_().m_46170_(ModGameRules.NO_DESTRUCT).m_46246_(false, level.m_7654_());
    }
}
