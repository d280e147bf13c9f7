// Stand-in for Minecraft 1.20.1's FoodData: only the members this project calls.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

/**
 * Hunger: every 4 points of exhaustion use up saturation, then food. A player with 18 or more
 * food heals 1 every 80 ticks.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    // getFoodLevel
    public int m_38702_() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        this.foodLevel = Math.max(0, Math.min(20, level));
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public float exhaustion() {
        return exhaustionLevel;
    }

    /** One tick of hunger for the player. */
    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        if (foodLevel >= 18 && player.m_21223_() > 0.0F && player.m_21223_() < player.m_21233_()) {
            if (++tickTimer >= 80) {
                player.m_5634_(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
