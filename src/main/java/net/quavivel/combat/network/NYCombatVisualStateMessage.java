/*
 * Describes one player's combat look (entity id, combat flag, guard flag and style id) for clients
 * that see that player. The client applies it to its per-entity visual state.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatClientState;

/** Server to viewers: whether a player is in combat mode, guarding, and with which style (for their stance). */
public class NYCombatVisualStateMessage {
    private final int entityId;
    private final boolean enabled;
    private final boolean guarding;
    private final String styleId;

    public NYCombatVisualStateMessage(int entityId, boolean enabled, boolean guarding, String styleId) {
        this.entityId = entityId;
        this.enabled = enabled;
        this.guarding = guarding;
        // A null style is stored as an empty string, so toBytes never writes null.
        this.styleId = styleId == null ? "" : styleId;
    }

    public NYCombatVisualStateMessage(FriendlyByteBuf buf) {
        // The read order must mirror toBytes: id, enabled, guarding, style.
        this.entityId = buf.readInt();
        this.enabled = buf.readBoolean();
        this.guarding = buf.readBoolean();
        this.styleId = buf.m_130277_();
    }

    public static void toBytes(NYCombatVisualStateMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.entityId);
        buf.writeBoolean(message.enabled);
        buf.writeBoolean(message.guarding);
        buf.m_130070_(message.styleId);
    }

    public static void handle(NYCombatVisualStateMessage message, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread and only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatClientState.applyVisual(message.entityId, message.enabled, message.guarding, message.styleId)));
        ctx.get().setPacketHandled(true);
    }
}
