/*
 * Defines four dojutsu key mappings and, at the end of each client tick, turns their state into
 * DojutsuActionMessage packets for the server, numbered 0 to 3 in the order primary, secondary,
 * summon path, cycle. The first three send a press message on every tick they are held, while
 * cycle sends one only on the tick it goes down. Each key sends one release message on the tick it
 * is let go.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.V6Bootstrap;
import com.sysalix.voidscythe.v6.network.DojutsuActionMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DojutsuKeys {
    private static final String CATEGORY = "key.categories." + V6Bootstrap.MOD_ID + ".dojutsu";

    public static final KeyMapping PRIMARY = new KeyMapping(
            "key." + V6Bootstrap.MOD_ID + ".dojutsu_primary",
            InputConstants.Type.KEYSYM,
            90, // Z
            CATEGORY
    );
    public static final KeyMapping SECONDARY = new KeyMapping(
            "key." + V6Bootstrap.MOD_ID + ".dojutsu_secondary",
            InputConstants.Type.KEYSYM,
            71, // G
            CATEGORY
    );
    public static final KeyMapping SUMMON_PATH = new KeyMapping(
            "key." + V6Bootstrap.MOD_ID + ".dojutsu_summon_path",
            InputConstants.Type.KEYSYM,
            72, // H
            CATEGORY
    );
    public static final KeyMapping CYCLE = new KeyMapping(
            "key." + V6Bootstrap.MOD_ID + ".dojutsu_cycle",
            InputConstants.Type.KEYSYM,
            74, // J
            CATEGORY
    );

    /**
     * Each key's state from the previous tick, compared with the current one to detect a release
     * and, for cycle, the first press.
     */
    private static boolean primaryDown;
    private static boolean secondaryDown;
    private static boolean summonPathDown;
    private static boolean cycleDown;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each key is sampled once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        primaryDown = syncHeld(0, PRIMARY.m_90857_(), primaryDown, true);
        secondaryDown = syncHeld(1, SECONDARY.m_90857_(), secondaryDown, true);
        summonPathDown = syncHeld(2, SUMMON_PATH.m_90857_(), summonPathDown, true);
        cycleDown = syncHeld(3, CYCLE.m_90857_(), cycleDown, false);
    }

    /**
     * Returns the current state so the caller stores it as the next tick's wasDown; with
     * repeatWhileHeld false, holding for three ticks sends one press, then one release when the
     * key is let go.
     */
    private static boolean syncHeld(int key, boolean down, boolean wasDown, boolean repeatWhileHeld) {
        if (down && (repeatWhileHeld || !wasDown)) {
            V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(key, true));
        } else if (!down && wasDown) {
            V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(key, false));
        }
        return down;
    }

    private DojutsuKeys() {
    }

    public static final class Registration {
        private Registration() {
        }
    }
}
