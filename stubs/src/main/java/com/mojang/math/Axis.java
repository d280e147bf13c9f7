// Stand-in for Mojang's Axis: only the members this project calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis that makes rotations about itself. */
@FunctionalInterface
public interface Axis {
    // XP
    Axis f_252529_ = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(1.0F, 0.0F, 0.0F));
    // YP
    Axis f_252436_ = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0.0F, 1.0F, 0.0F));
    // ZP
    Axis f_252403_ = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0.0F, 0.0F, 1.0F));

    /** A rotation of the given radians about this axis. */
    Quaternionf rotation(float radians);

    // rotationDegrees
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
