// Stand-in for Minecraft's Block: a kind of block with its hardness and whether it collides; it has one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    final float destroyTime;
    final boolean hasCollision;
    final boolean air;
    private final BlockState defaultState;
    /** Blocks that drop nothing unless mined with the right tool. */
    boolean requiresCorrectTool;

    /** Hardness below 0 means unbreakable; air neither collides nor counts as a block. */
    public Block(float destroyTime, boolean hasCollision, boolean air) {
        this.destroyTime = destroyTime;
        this.hasCollision = hasCollision;
        this.air = air;
        this.defaultState = new BlockState(this);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public float destroyTime() {
        return destroyTime;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public boolean isAir() {
        return air;
    }

    Block requiresCorrectToolForDrops() {
        this.requiresCorrectTool = true;
        return this;
    }

    public boolean requiresCorrectTool() {
        return requiresCorrectTool;
    }
}
