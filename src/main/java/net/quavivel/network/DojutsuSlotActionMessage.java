package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.DojutsuSlotInventory;

/** Client to server: one change to the sender's dojutsu slots (eye keys, slot screen); the result is synced back. */
public class DojutsuSlotActionMessage {
    /**
     * Action and Eye go over the wire through matching buffer calls, so client and server need the
     * same constant lists.
     */
    public enum Action {
        /** Turn the equipped eyes on or off. */
        TOGGLE_ENABLED,
        /** Make the other eye the active one. */
        CYCLE_ACTIVE_EYE,
        /** Make {@code eye} the active one. */
        SET_ACTIVE_EYE,
        /** Equip stored {@code slot} in {@code eye} (-1 empties the eye). */
        SET_EYE_SLOT,
        /** Equip stored {@code slot} in the first empty eye. */
        ASSIGN_FIRST_EMPTY_EYE,
        /** Empty {@code eye} while the other eye stays equipped. */
        CLEAR_EYE,
        /** Dojutsu wheel, normal-eye entry: left click empties the left eye, right click the right eye. */
        CLEAR_LEFT_SLOT,
        CLEAR_RIGHT_SLOT,
        /** Dojutsu wheel, stored entry: equip {@code slot} in the left (left click) or right (right click) eye. */
        SET_LEFT_SLOT,
        SET_RIGHT_SLOT,
        /** Dojutsu wheel released over a stored entry: equip {@code slot} in the active eye. */
        SELECT_SLOT_FOR_ACTIVE_EYE
    }

    private final Action action;
    private final DojutsuSlotInventory.Eye eye;
    private final int slot;

    public DojutsuSlotActionMessage(Action action) {
        // Fillers for actions that read neither eye nor slot.
        this(action, DojutsuSlotInventory.Eye.RIGHT, DojutsuSlotInventory.NO_SLOT);
    }

    /** A wheel action whose eye is part of the action (the *_LEFT_* / *_RIGHT_* ones). */
    public DojutsuSlotActionMessage(Action action, int slot) {
        // Only the LEFT actions map to LEFT; every other action gets RIGHT. The RIGHT and
        // slot-only handlers never read that eye.
        this(action, action == Action.CLEAR_LEFT_SLOT || action == Action.SET_LEFT_SLOT
                ? DojutsuSlotInventory.Eye.LEFT : DojutsuSlotInventory.Eye.RIGHT, slot);
    }

    public DojutsuSlotActionMessage(Action action, DojutsuSlotInventory.Eye eye, int slot) {
        this.action = action;
        this.eye = eye;
        this.slot = slot;
    }

    /**
     * Same field order as toBytes: action, eye, slot.
     */
    public DojutsuSlotActionMessage(FriendlyByteBuf buf) {
        this.action = buf.m_130066_(Action.class);
        this.eye = buf.m_130066_(DojutsuSlotInventory.Eye.class);
        this.slot = buf.readInt();
    }

    public static void toBytes(DojutsuSlotActionMessage msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130068_(msg.eye);
        buf.writeInt(msg.slot);
    }

    public static void handle(DojutsuSlotActionMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The slots are synced back after every applied action, even one that changed nothing.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                apply(player, msg);
                DojutsuSlotInventory.syncToClient(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void apply(ServerPlayer player, DojutsuSlotActionMessage msg) {
        switch (msg.action) {
            case TOGGLE_ENABLED -> DojutsuSlotInventory.toggleEnabled(player);
            case CYCLE_ACTIVE_EYE -> DojutsuSlotInventory.cycleActiveEye(player);
            case SET_ACTIVE_EYE -> DojutsuSlotInventory.setActiveEye(player, msg.eye);
            case SET_EYE_SLOT -> DojutsuSlotInventory.setEyeSlot(player, msg.eye, msg.slot);
            case ASSIGN_FIRST_EMPTY_EYE -> DojutsuSlotInventory.assignFirstEmptyEye(player, msg.slot);
            // CLEAR_EYE and the two wheel clear actions share one method; only where the eye comes
            // from differs.
            case CLEAR_EYE -> DojutsuSlotInventory.clearEyeForNormalWheel(player, msg.eye);
            case CLEAR_LEFT_SLOT -> DojutsuSlotInventory.clearEyeForNormalWheel(player, DojutsuSlotInventory.Eye.LEFT);
            case CLEAR_RIGHT_SLOT -> DojutsuSlotInventory.clearEyeForNormalWheel(player, DojutsuSlotInventory.Eye.RIGHT);
            case SET_LEFT_SLOT -> DojutsuSlotInventory.setEyeSlot(player, DojutsuSlotInventory.Eye.LEFT, msg.slot);
            case SET_RIGHT_SLOT -> DojutsuSlotInventory.setEyeSlot(player, DojutsuSlotInventory.Eye.RIGHT, msg.slot);
            // The eye is whichever one is active when the server applies the message, not when the
            // wheel was used.
            case SELECT_SLOT_FOR_ACTIVE_EYE -> DojutsuSlotInventory.setEyeSlot(player, DojutsuSlotInventory.getActiveEye(player), msg.slot);
        }
    }
}
