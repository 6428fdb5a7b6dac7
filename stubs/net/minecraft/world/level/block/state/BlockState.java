// Stand-in for Minecraft's BlockState: a block as placed; answers the block's air, hardness and collision questions.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block.isAir();
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.destroyTime();
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Only a full cube or nothing, where the game gives blocks such as slabs their own shapes.
        return block.hasCollision() ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /** requiresCorrectToolForDrops */
    public boolean m_60834_() {
        return block.requiresCorrectTool();
    }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block);
    }
}
