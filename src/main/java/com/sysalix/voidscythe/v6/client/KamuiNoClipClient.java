package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.procedure.ProcedureKamuiJikukanIdo;

/**
 * Kamui phasing on the client: while the local player's body is in the Kamui space it moves through blocks;
 * collision returns when the phase ends. Only the flag this class set is cleared again.
 */
public final class KamuiNoClipClient {
    private static boolean phasing;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            phasing = false;
            return;
        }
        boolean now = ProcedureKamuiJikukanIdo.isPhasing(player);
        if (now) {
            player.f_19794_ = true;
        } else if (phasing) {
            player.f_19794_ = false;
        }
        phasing = now;
    }

    private KamuiNoClipClient() {
    }
}
