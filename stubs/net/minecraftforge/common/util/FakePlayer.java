// Stand-in for Forge's FakePlayer: a server player with no connection, outside the player list, that takes no damage.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }

    /** As in Forge, a fake player is invulnerable to every damage source. */
    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }
}
