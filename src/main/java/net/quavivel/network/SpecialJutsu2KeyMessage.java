/*
 * Decodes one boolean and stores it, on the server thread, in the sender's persistent data under
 * PRESSED_KEY for server-side code to read. There is no effect when the context has no sending
 * player.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: special jutsu key 2 (the active eye's ability 2) is held or let go; kept on the player as "JutsuKey2Pressed". */
public class SpecialJutsu2KeyMessage {
    /**
     * Public so readers of the flag share this exact tag name; it is distinct from the names used
     * by keys 1 and 3.
     */
    public static final String PRESSED_KEY = "JutsuKey2Pressed";

    private final boolean down;

    public SpecialJutsu2KeyMessage(boolean down) {
        this.down = down;
    }

    public SpecialJutsu2KeyMessage(FriendlyByteBuf buf) {
        this.down = buf.readBoolean();
    }

    public static void toBytes(SpecialJutsu2KeyMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.down);
    }

    public static void handle(SpecialJutsu2KeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                // Each press or release replaces the stored value; nothing resets it between
                // messages.
                player.getPersistentData().m_128379_(PRESSED_KEY, msg.down);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
