/*
 * Raises the damage a player takes from a non-player living attacker by 15% for each stage the
 * player holds from a fixed list of five. onLivingHurt filters the event and scales the amount.
 * ageOf counts the held stages by calling a hasStage method that stageMethod looks up once by
 * reflection. The cached Method and its resolved flag are shared static state. If the helper class
 * cannot be found, every count is zero and damage is left as it was.
 */
package net.dorvavan.ffbox.common.combat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FrontierAgeScaling {

    public static final FrontierAgeScaling INSTANCE = new FrontierAgeScaling();

    private static final String[] AGES = {
            "frontier_age_1","frontier_age_2","frontier_age_3","frontier_age_4","frontier_age_5"};
    /**
     * Step per stage: three stages give 1 + 0.15 * 3 = 1.45, so 10 damage becomes 14.5, and all
     * five stages give 1.75.
     */
    private static final float DMG_PER_AGE = 0.15F;

    private static Method hasStage;
    /**
     * Set before the lookup is tried, so a failed lookup is never retried and hasStage stays null
     * from then on.
     */
    private static boolean resolved;

    private FrontierAgeScaling() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            if (!(event.getEntity() instanceof Player victim) || victim.m_9236_().m_5776_()) {
                return;
            }
            if (!(event.getSource().m_7639_() instanceof LivingEntity)
                    || event.getSource().m_7639_() instanceof Player) {
                return;
            }
            int age = ageOf(victim);
            if (age <= 0) {
                return;
            }
            event.setAmount(event.getAmount() * (1.0F + DMG_PER_AGE * age));
        } catch (Throwable ignored) {
        }
    }

    private static int ageOf(Player player) {
        Method method = stageMethod();
        if (method == null) {
            return 0;
        }
        int count = 0;
        for (String stage : AGES) {
            try {
                // Counts every listed stage the player holds, not only a leading run of them; if
                // an invoke throws, the stages counted so far are returned.
                if (Boolean.TRUE.equals(method.invoke(null, player, stage))) {
                    count++;
                }
            } catch (Throwable ignored) {
                return count;
            }
        }
        return count;
    }

    private static Method stageMethod() {
        if (!resolved) {
            resolved = true;
            try {
                Class<?> helper = Class.forName("net.darkhax.gamestages.GameStageHelper");
                hasStage = helper.getMethod("hasStage", Player.class, String.class);
            } catch (Throwable ignored) {
                hasStage = null;
            }
        }
        return hasStage;
    }
}
