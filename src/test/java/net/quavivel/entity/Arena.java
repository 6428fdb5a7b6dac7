package net.quavivel.entity;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.quavivel.combat.TrainingDummy;

/** A stone floor at y = -1 somewhere far out, with the Dev player standing on it looking along +Z, arms at rest. */
final class Arena {
    final Main game = HostBoot.game();
    final ServerPlayer player = game.player;
    final ServerLevel level = player.m_284548_();
    final double x;

    Arena(double x) {
        this.x = x;
        // The floor spans x - 12 to x + 12 and z -12 to 40 at y -1, a 25 x 53 area.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(x - 12, -1, -12), BlockPos.m_274561_(x + 12, -1, 40))) {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        }
        // Whatever an earlier test left here is cleared away.
        for (Entity left : level.m_6249_(player, new AABB(x - 40, -20, -40, x + 40, 60, 80), e -> !(e instanceof Player))) {
            left.m_146870_();
        }
        player.m_6703_(null);
        player.m_8127_();
        player.m_7678_(x, 0.0, 0.0, 0.0F, 0.0F);
        player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        player.m_21153_(player.m_21233_());
        player.f_20911_ = false;
        player.f_20913_ = 0;
    }

    /** A 100-health unarmoured dummy standing at (x + dx, y, z). */
    TrainingDummy dummy(double dx, double y, double z) {
        // spawn takes only x and z, so the height is set right after.
        TrainingDummy dummy = TrainingDummy.spawn(level, x + dx, z);
        dummy.m_6034_(x + dx, y, z);
        dummy.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        dummy.m_21153_(100.0F);
        return dummy;
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }
}
