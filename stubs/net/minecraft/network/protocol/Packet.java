// Stand-in for Minecraft's Packet: a message a listener of one side handles.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /**
     * Packets in the game also write themselves to a byte buffer; here they can only be handled.
     */
    void m_5797_(T listener);
}
