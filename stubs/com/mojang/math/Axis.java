// Stand-in for Mojang's Axis: rotation about a fixed axis as a JOML quaternion.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** XP: positive x axis. */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** YP: positive y axis. */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    /** ZP: positive z axis. */
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}
