// Stand-in for Minecraft's Abilities: a player's flight permissions and state.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
    public boolean f_35934_;
    /** mayBuild: false in adventure and spectator mode. */
    public boolean f_35938_ = true;
}
