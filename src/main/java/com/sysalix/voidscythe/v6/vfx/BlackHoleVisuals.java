/*
 * Spawns server-side particles each level tick. Every technique entity whose kind counts as a
 * black hole gets a dark core plus one ring particle that circles it as game time advances. Every
 * fifth tick, each open domain in this dimension other than the Malevolent Shrine gets a burst of
 * void shadow at a point that walks around its rim.
 */
package com.sysalix.voidscythe.v6.vfx;

import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.ArenaRecord;

import net.gilgameshexpansion.TechniqueEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-sent particles for the gravity techniques and the void domains: a black core with a blue-white ring spiralling
 * around every pulling technique, and void shadow drifting along the edge of each open void domain.
 */
public final class BlackHoleVisuals {
    /**
     * A box spanning 3.0E7 blocks each way horizontally and -2048 to 2048 vertically, so the
     * entity query covers the whole level rather than a region near players.
     */
    private static final AABB WORLD = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7);

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long time = level.m_46467_();
        for (TechniqueEntity technique : level.m_6443_(TechniqueEntity.class, WORLD,
                t -> t.kind().blackHole())) {
            Vec3 center = technique.m_20191_().m_82399_();
            // The ring sits 0.6 blocks outside the technique's width.
            double ring = technique.m_20205_() + 0.6;
            // At 0.6 radians per tick, the ring particle completes a lap about every 10.5 ticks.
            double angle = time * 0.6;
            level.m_8767_(VfxRegistries.BLACK.get(), center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.1, 0.1, 0.1, 0.0);
            level.m_8767_(VfxRegistries.BLUE_WHITE.get(), center.f_82479_ + Math.cos(angle) * ring, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * ring, 2, 0.05, 0.05, 0.05, 0.0);
        }
        // The domain rim effect runs only on every fifth tick.
        if (time % 5 != 0) {
            return;
        }
        for (ArenaRecord record : ArenaManager.active(level.m_7654_())) {
            // Records from other dimensions are skipped, because the rim point would otherwise be
            // placed at that record's coordinates in this level.
            if (record.kind().equals(ArenaManager.MALEVOLENT_SHRINE) || !record.dimension().equals(level.m_46472_())) {
                continue;
            }
            // time / 5 % 36 gives 36 steps of 10 degrees, so the marker circles once every 180
            // ticks. At time 100 the step is 20, which is 200 degrees.
            double angle = (time / 5 % 36) * Math.PI / 18.0;
            Vec3 edge = record.center().m_82520_(Math.cos(angle) * record.radius(), 1.0, Math.sin(angle) * record.radius());
            level.m_8767_(VfxRegistries.VOID_SHADOW.get(), edge.f_82479_, edge.f_82480_, edge.f_82481_, 8, 0.5, 1.0, 0.5, 0.01);
        }
    }

    private BlackHoleVisuals() {
    }
}
