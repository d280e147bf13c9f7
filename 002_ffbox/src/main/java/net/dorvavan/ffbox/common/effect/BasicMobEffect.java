/*
 * Plain MobEffect that passes its category and color to the superclass and adds no behavior of its
 * own.
 */
package net.dorvavan.ffbox.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class BasicMobEffect extends MobEffect {
    public BasicMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
