/*
 * Creates the "voidscythe:v6" channel and registers its six message types under consecutive ids. A
 * client and a server connect only when each side's version string equals "1".
 */
package com.sysalix.voidscythe.v6.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.quavivel.network.DojutsuSlotActionMessage;

/** The expansion's channel: the dojutsu keys and wheel, the hollow mask toggle and its sync, the Black Flash ctrl key. */
public final class V6Network {
    /**
     * Changing this value makes clients and servers holding different values refuse each other on
     * this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("voidscythe", "v6"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /**
     * Makes repeated register calls harmless; synchronized keeps the check and the set together,
     * so two threads cannot both register.
     */
    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Ids follow call order, 0 to 5, and both sides must register in the same order. Inserting
        // a message in the middle shifts every id after it.
        int id = 0;
        CHANNEL.registerMessage(id++, DojutsuActionMessage.class, DojutsuActionMessage::toBytes, DojutsuActionMessage::new, DojutsuActionMessage::handle);
        CHANNEL.registerMessage(id++, HollowMaskSyncMessage.class, HollowMaskSyncMessage::toBytes, HollowMaskSyncMessage::new, HollowMaskSyncMessage::handle);
        CHANNEL.registerMessage(id++, HollowToggleMessage.class, HollowToggleMessage::toBytes, HollowToggleMessage::new, HollowToggleMessage::handle);
        CHANNEL.registerMessage(id++, ChakraSyncMessage.class, ChakraSyncMessage::toBytes, ChakraSyncMessage::new, ChakraSyncMessage::handle);
        // DojutsuWheelKeys sends quavivel's slot action on this channel; it is handled as quavivel handles it.
        CHANNEL.registerMessage(id++, DojutsuSlotActionMessage.class, DojutsuSlotActionMessage::toBytes, DojutsuSlotActionMessage::new, DojutsuSlotActionMessage::handle);
        CHANNEL.registerMessage(id++, BlackFlashCtrlMessage.class, BlackFlashCtrlMessage::toBytes, BlackFlashCtrlMessage::new, BlackFlashCtrlMessage::handle);
    }

    private V6Network() {
    }
}
