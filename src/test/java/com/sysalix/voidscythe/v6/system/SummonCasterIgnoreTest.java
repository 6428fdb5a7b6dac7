/*
 * Lays a stone floor, moves the shared host player onto it and summons the two Ten Shadows dogs,
 * then checks how they treat their caster. A target set to the caster is dropped, an attack on the
 * caster leaves its health unchanged, and the dogs close the distance when the caster moves 12
 * blocks. They also damage a zombie that either hurts the caster or is hit by it. The end
 * dismisses the dogs, restores health, removes the floor and returns the player to where it
 * started.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;

import java.util.List;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Ten Shadows summons never turn on their caster, follow it, and fight whoever attacks it or it attacks. */
class SummonCasterIgnoreTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;

    /** A stone floor to stand on (the stand-in world is air); true lays it, false takes it up again. */
    private void floor(boolean lay) {
        // Covers x from -8 to 32 and z from -8 to 8 at y 99, one block below the y 100 where the
        // player stands; the x range leaves room for the 12-block move along +x.
        for (int x = -8; x <= 32; x++) {
            for (int z = -8; z <= 8; z++) {
                dev.m_9236_().m_7731_(new BlockPos(x, 99, z), (lay ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_(), 3);
            }
        }
    }

    @Test
    void summonsSpareFollowAndDefendTheirCaster() {
        Vec3 home = dev.m_20182_();
        floor(true);
        // The player is moved above the floor before summoning, so the dogs appear over stone.
        dev.m_6034_(0.5, 100.0, 0.5);
        // An earlier dismiss clears summons left by other tests, so exactly two dogs are counted.
        TenShadowsSystem.dismiss(dev);
        assertTrue(TenShadowsSystem.summonDogs(dev));
        List<TenShadowsSummonEntity> dogs = TenShadowsSystem.owned(dev);
        assertEquals(2, dogs.size());
        TenShadowsSummonEntity dog = dogs.get(0);

        // The caster is set as the dog's target, and the getter must return null right after.
        dog.m_6710_(dev);
        assertNull(dog.m_5448_(), "the caster is never taken as a target");
        float health = dev.m_21223_();
        dog.m_7327_(dev);
        assertEquals(health, dev.m_21223_(), "a summon's attack on its caster is cancelled");

        // The caster walks off: the summons follow.
        dev.m_6034_(dev.m_20185_() + 12.0, dev.m_20186_(), dev.m_20189_());
        // The distance is taken after the caster moves and before any tick, so any drop over the
        // next 20 ticks comes from the dog moving.
        double before = dog.m_20270_(dev);
        for (int tick = 0; tick < 20; tick++) {
            game.tick();
        }
        assertTrue(dog.m_20270_(dev) < before, "the summon follows its caster");

        // Someone hurts the caster, then the caster strikes someone: the summons take each on.
        for (boolean casterStrikes : new boolean[] {false, true}) {
            Zombie zombie = new Zombie(EntityType.f_20501_, dev.m_284548_());
            zombie.m_21557_(true);
            zombie.m_6034_(dev.m_20185_() + 1.5, dev.m_20186_(), dev.m_20189_());
            dev.m_284548_().m_7967_(zombie);
            if (casterStrikes) {
                dev.m_5706_(zombie);
            } else {
                dev.m_6469_(dev.m_9236_().m_269111_().m_269333_(zombie), 1.0F);
            }
            float struck = zombie.m_21223_();
            // Ticks until the zombie loses health, at most 60 times.
            for (int tick = 0; tick < 60 && zombie.m_21223_() >= struck; tick++) {
                game.tick();
            }
            assertTrue(zombie.m_21223_() < struck, "the summons fight for their caster, caster striking: " + casterStrikes);
            zombie.m_146870_();
        }
        // dismiss returns true because the dogs still exist; the lines after it undo health, the
        // floor, position and motion for other tests.
        assertTrue(TenShadowsSystem.dismiss(dev));
        dev.m_21153_(dev.m_21233_());
        floor(false);
        dev.m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
        dev.m_20256_(Vec3.f_82478_);
    }
}
