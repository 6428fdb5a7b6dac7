/*
 * Decodes one boolean and, on the server thread, saves it in the sender's persistent data under
 * PRESSED_KEY, where server-side code can read whether the key is down. Packets without a sending
 * player are dropped.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: special jutsu key 3 (the active eye's ability 3) is held or let go; kept on the player as "JutsuKey3Pressed". */
public class SpecialJutsu3KeyMessage {
    /**
     * Public so any reader of the flag uses this same tag name; it does not clash with the key 1
     * or key 2 names.
     */
    public static final String PRESSED_KEY = "JutsuKey3Pressed";

    private final boolean down;

    public SpecialJutsu3KeyMessage(boolean down) {
        this.down = down;
    }

    public SpecialJutsu3KeyMessage(FriendlyByteBuf buf) {
        this.down = buf.readBoolean();
    }

    public static void toBytes(SpecialJutsu3KeyMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.down);
    }

    public static void handle(SpecialJutsu3KeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                // The stored value changes only when another message for this key arrives.
                player.getPersistentData().m_128379_(PRESSED_KEY, msg.down);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
