package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.sysalix.voidscythe.v6.V6Bootstrap;
import com.sysalix.voidscythe.v6.network.HollowToggleMessage;
import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The hollow mask key (M, as the awakening message tells the player): each press asks the server to equip or dismiss it. */
public final class HollowficationKeys {
    /**
     * Name and category keys are built from the mod id.
     */
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key." + V6Bootstrap.MOD_ID + ".hollow_mask",
            InputConstants.Type.KEYSYM,
            77, // M
            "key.categories." + V6Bootstrap.MOD_ID + ".hollow"
    );

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Until there is a player no click is taken, so clicks stay queued until then.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        // One message per click; the server refuses while the mask is still forming.
        while (TOGGLE.m_90859_()) {
            // The loop drains every queued click, so none is carried to a later tick.
            V6Network.CHANNEL.sendToServer(new HollowToggleMessage());
        }
    }

    private HollowficationKeys() {
    }
}
