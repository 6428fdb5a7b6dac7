package net.quavivel.vfx;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Quavivel;
import net.quavivel.network.QuavivelNetwork;

/** Server side of NYDO VFX: effect ids and the trigger sent to the players who can see it. */
public final class NydoVfx {
    public static ResourceLocation id(String path) {
        return new ResourceLocation(Quavivel.MOD_ID, path);
    }

    /**
     * Sends the effect to every player of the level within viewRange of pos. source and target may
     * be null; the client follows or aims at them when the effect asks for it.
     */
    public static void play(Level level, ResourceLocation effect, Vec3 pos, Vec3 direction, Entity source, Entity target,
                            float scale, int colorOverride, double viewRange) {
        // A client level, a null effect or a null position sends nothing.
        if (!(level instanceof ServerLevel serverLevel) || effect == null || pos == null) return;
        // Built once and the same message goes to every viewer, so all of them share one seed.
        NydoVfxTriggerMessage message = new NydoVfxTriggerMessage(effect, pos,
                direction == null ? Vec3.f_82478_ : direction,
                source == null ? -1 : source.m_19879_(), target == null ? -1 : target.m_19879_(),
                scale, serverLevel.f_46441_.m_188505_(), colorOverride);
        // Compared squared to avoid a square root: a viewRange of 64 checks against 4096. A
        // negative range acts like its absolute value.
        double rangeSqr = viewRange * viewRange;
        // Only players in this same level are considered.
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20238_(pos) <= rangeSqr) {
                QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
            }
        }
    }

    private NydoVfx() {
    }
}
