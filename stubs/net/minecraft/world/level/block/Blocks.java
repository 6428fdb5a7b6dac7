// Stand-in for Minecraft's Blocks: the vanilla blocks the mods name, with vanilla hardness.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block f_50016_ = new Block(0.0F, false, true); // air
    public static final Block f_50069_ = new Block(1.5F, true, false); // stone
    public static final Block f_50752_ = new Block(-1.0F, true, false); // bedrock
    public static final Block f_50375_ = new Block(-1.0F, true, false); // barrier
    public static final Block f_49999_ = new Block(2.0F, true, false); // oak_log
    public static final Block f_50080_ = new Block(50.0F, true, false).requiresCorrectToolForDrops(); // obsidian

    private Blocks() {
    }
}
