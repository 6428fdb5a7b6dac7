/*
 * Decodes one boolean and, on the server thread, writes it to the sender's persistent data under
 * PRESSED_KEY, so server-side code can check whether the key is held. A packet that arrives
 * without a sender changes nothing.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: special jutsu key 1 (the active eye's ability 1) is held or let go; kept on the player as "JutsuKey1Pressed". */
public class SpecialJutsu1KeyMessage {
    /**
     * Public so code that reads the flag uses the same tag name; keys 2 and 3 use their own names,
     * so the three flags never overwrite each other.
     */
    public static final String PRESSED_KEY = "JutsuKey1Pressed";

    private final boolean down;

    public SpecialJutsu1KeyMessage(boolean down) {
        this.down = down;
    }

    public SpecialJutsu1KeyMessage(FriendlyByteBuf buf) {
        this.down = buf.readBoolean();
    }

    public static void toBytes(SpecialJutsu1KeyMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.down);
    }

    public static void handle(SpecialJutsu1KeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                // Overwrites the previous value, so the flag always holds what the last message
                // said.
                player.getPersistentData().m_128379_(PRESSED_KEY, msg.down);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
