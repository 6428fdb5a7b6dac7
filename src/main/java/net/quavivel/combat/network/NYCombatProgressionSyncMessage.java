/*
 * Sends one player's progression numbers, chosen style and two string lists in a single packet. On
 * arrival, one call hands all of them to the client-side progression state.
 */
package net.quavivel.combat.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatProgressionClientState;

/** Server to client: the whole taijutsu progression snapshot of the receiving player. */
public class NYCombatProgressionSyncMessage {
    private final double xp;
    private final double level;
    private final String style;
    private final int availablePoints;
    private final List<String> unlocked;
    private final List<String> availableStyles;

    public NYCombatProgressionSyncMessage(double xp, double level, String style, int availablePoints,
                                          List<String> unlocked, List<String> availableStyles) {
        this.xp = xp;
        this.level = level;
        // A null style is sent as basic_taijutsu, so the client always gets a style name.
        this.style = style == null ? "basic_taijutsu" : style;
        this.availablePoints = availablePoints;
        // List.copyOf makes immutable copies and throws on a null list or a null element, so
        // callers must pass non-null lists without nulls.
        this.unlocked = List.copyOf(unlocked);
        this.availableStyles = List.copyOf(availableStyles);
    }

    public NYCombatProgressionSyncMessage(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the fields are read in exactly the
        // order toBytes writes them: xp, level, style, points, unlocked, availableStyles.
        this(buf.readDouble(), buf.readDouble(), buf.m_130277_(), buf.m_130242_(), readList(buf), readList(buf));
    }

    public static void toBytes(NYCombatProgressionSyncMessage message, FriendlyByteBuf buf) {
        buf.writeDouble(message.xp);
        buf.writeDouble(message.level);
        buf.m_130070_(message.style);
        buf.m_130130_(message.availablePoints);
        writeList(buf, message.unlocked);
        writeList(buf, message.availableStyles);
    }

    public static void handle(NYCombatProgressionSyncMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> NYCombatProgressionClientState.apply(message.xp, message.level, message.style,
                message.availablePoints, message.unlocked, message.availableStyles));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Each list is written as a count followed by that many strings; readList expects this layout.
     */
    private static void writeList(FriendlyByteBuf buf, List<String> values) {
        buf.m_130130_(values.size());
        for (String value : values) {
            buf.m_130070_(value);
        }
    }

    private static List<String> readList(FriendlyByteBuf buf) {
        // An empty list is written as a zero count and reads back as an empty list.
        int size = buf.m_130242_();
        List<String> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(buf.m_130277_());
        }
        return values;
    }
}
