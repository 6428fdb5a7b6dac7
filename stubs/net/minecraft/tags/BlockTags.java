// Stand-in for Minecraft's BlockTags: the block tags the mods test, holding the stand-in's vanilla blocks that belong to them.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> f_13106_ = tag("logs", Blocks.f_49999_);
    public static final TagKey<Block> f_13090_ = tag("planks");
    public static final TagKey<Block> f_13098_ = tag("wooden_fences");
    public static final TagKey<Block> f_13055_ = tag("fence_gates");
    public static final TagKey<Block> f_13095_ = tag("wooden_doors");
    public static final TagKey<Block> f_13102_ = tag("wooden_trapdoors");
    public static final TagKey<Block> f_144284_ = tag("needs_diamond_tool", Blocks.f_50080_);
    public static final TagKey<Block> f_144285_ = tag("needs_iron_tool");
    public static final TagKey<Block> f_144282_ = tag("mineable/pickaxe", Blocks.f_50069_, Blocks.f_50080_);
    public static final TagKey<Block> f_13061_ = tag("base_stone_overworld", Blocks.f_50069_);
    public static final TagKey<Block> f_144266_ = tag("stone_ore_replaceables", Blocks.f_50069_);
    public static final TagKey<Block> f_144267_ = tag("deepslate_ore_replaceables");

    /**
     * Members are fixed here, so a tag given no blocks, such as planks, holds none; Minecraft's
     * tags are filled from data packs.
     */
    private static TagKey<Block> tag(String path, Block... members) {
        return new TagKey<>(new ResourceLocation(path), Set.of((Object[]) members));
    }

    private BlockTags() {
    }
}
