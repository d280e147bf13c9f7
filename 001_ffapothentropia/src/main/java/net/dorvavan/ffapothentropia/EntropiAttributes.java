/*
 * Turns an entity's Entropi resistance attribute into a whole number and subtracts it from a raw
 * load. resistance floors the value and clamps it at 0 or above; a null entity or a missing
 * attribute gives 0. For example, raw load 10 with an attribute value of 3.7 becomes clampLoad(10
 * - 3) = clampLoad(7).
 */
package net.dorvavan.ffapothentropia;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class EntropiAttributes {
    private EntropiAttributes() {
    }

    public static int resistance(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }
        AttributeInstance instance = entity.m_21051_(ModContent.ENTROPI_RESISTANCE.get());
        if (instance == null) {
            return 0;
        }
        return Math.max(0, (int) Math.floor(instance.m_22135_()));
    }

    public static int reduce(int rawLoad, LivingEntity entity) {
        return reduce(rawLoad, resistance(entity));
    }

    /**
     * A negative resistance counts as 0, so this overload never raises the load before
     * EntropiaData.clampLoad applies its own bounds.
     */
    public static int reduce(int rawLoad, int resistance) {
        return EntropiaData.clampLoad(rawLoad - Math.max(0, resistance));
    }
}
