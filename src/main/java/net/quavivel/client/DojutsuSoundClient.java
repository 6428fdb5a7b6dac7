package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.init.ModSounds;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * Plays the activation whoosh locally when the local player's active, enabled dojutsu changes to another eye item
 * (turned on, cycled to a different eye, or swapped). Registered on the Forge bus by V6NydoClient.
 */
public final class DojutsuSoundClient {
    private static Item lastActive;

    private DojutsuSoundClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            // Cleared while there is no player, so the first active eye after rejoining plays the
            // sound.
            lastActive = null;
            return;
        }
        // A disabled slot counts as no eye, so re-enabling the same eye plays the sound again.
        ItemStack active = DojutsuSlotInventory.isEnabled(player) ? DojutsuSlotInventory.getActiveDojutsu(player) : ItemStack.f_41583_;
        Item item = active.m_41619_() ? null : active.m_41720_();
        // The comparison is by Item, not by stack, so switching between two stacks of one item
        // stays silent. Turning the eye off, which gives null, is silent too.
        if (item != null && item != lastActive) {
            player.m_9236_().m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.SWOOSH.get(), SoundSource.PLAYERS, 0.6F, 1.2F);
        }
        lastActive = item;
    }
}
