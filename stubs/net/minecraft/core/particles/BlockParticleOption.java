// Stand-in for Minecraft's BlockParticleOption: a block-textured particle naming its block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public String toString() {
        return "block " + state.m_60734_();
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }
}
