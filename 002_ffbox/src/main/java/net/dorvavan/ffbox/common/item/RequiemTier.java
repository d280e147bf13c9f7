/*
 * Single-instance Tier whose six overrides each return a fixed constant: 5000, 12.0F, 12.0F, 5,
 * 1000, and Ingredient.f_43901_ for the ingredient.
 */
package net.dorvavan.ffbox.common.item;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public enum RequiemTier implements Tier {

    INSTANCE;

    @Override
    public int m_6609_()
    {
        return 5000;
    }

    @Override
    public float m_6624_()
    {
        return 12.0F;
    }

    @Override
    public float m_6631_()
    {
        return 12.0F;
    }

    @Override
    public int m_6604_()
    {
        return 5;
    }

    @Override
    public int m_6601_()
    {
        return 1000;
    }

    @Override
    public Ingredient m_6282_()
    {
        return Ingredient.f_43901_;
    }
}
