package net.quavivel.client;

import net.minecraft.client.Minecraft;

/** Shared cursor maths of the radial menus: which of {@code count} sectors the cursor points at, clockwise from 12 o'clock. */
final class RadialMenu {
    /** Cursor distance from the centre (window pixels) under which nothing is hovered. */
    static final double DEAD_ZONE = 24.0D;

    private RadialMenu() {
    }

    static double dx(Minecraft mc) {
        return mc.f_91067_.m_91589_() - mc.m_91268_().m_85441_() / 2.0D;
    }

    static double dy(Minecraft mc) {
        return mc.f_91067_.m_91594_() - mc.m_91268_().m_85442_() / 2.0D;
    }

    static boolean inCentre(Minecraft mc) {
        return Math.hypot(dx(mc), dy(mc)) < DEAD_ZONE;
    }

    /** The hovered sector, or -1 in the dead zone or with no sectors. */
    static int sector(Minecraft mc, int count) {
        if (count <= 0 || inCentre(mc)) {
            return -1;
        }
        // Screen y grows downward, so -dy points up, and atan2(dx, -dy) gives 0° at 12 o'clock,
        // growing clockwise.
        double angle = Math.toDegrees(Math.atan2(dx(mc), -dy(mc)));
        if (angle < 0) {
            angle += 360.0D;
        }
        double width = 360.0D / count;
        // Adding half a width centres sector 0 on 12 o'clock. With count 4 (width 90), 350° gives
        // (350 + 45) % 360 / 90 = 0, and 90° gives 1.
        return (int) ((angle + width / 2.0D) % 360.0D / width);
    }
}
