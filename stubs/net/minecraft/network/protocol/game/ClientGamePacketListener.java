// Stand-in for Minecraft's ClientGamePacketListener: the client side that handles game packets (here: entity spawns).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void m_5620_(ClientboundAddEntityPacket packet);
}
