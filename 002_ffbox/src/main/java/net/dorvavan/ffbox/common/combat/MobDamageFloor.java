/*
 * Raises weak hits on server players from living, non-player direct sources whose entity type is
 * registered under the "wom" namespace. When a hit falls below 80% of the attacker's
 * Attributes.f_22281_ value, it is lifted to that full value.
 */
package net.dorvavan.ffbox.common.combat;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "ffbox")
public final class MobDamageFloor {

    private static final Set<String> FLOORED_NAMESPACES = Set.of("wom");
    private static final float FLOOR_FRACTION = 0.8F;

    private MobDamageFloor() {
    }

    /**
     * HIGHEST priority runs before the lower priorities, so a LOW listener on the same event, such
     * as FrontierAgeScaling.onLivingHurt, sees the raised amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) {
            return;
        }
        Entity direct = event.getSource().m_7640_();
        if (!(direct instanceof LivingEntity mob) || direct instanceof Player) {
            return;
        }
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (key == null || !FLOORED_NAMESPACES.contains(key.m_135827_())) {
            return;
        }

        AttributeInstance atk = mob.m_21051_(Attributes.f_22281_);
        if (atk == null) {
            return;
        }
        float attr = (float) atk.m_22135_();
        // With attr 10 the cut-off is 8: a hit of 7 becomes 10, while a hit of 8 stays 8; a zero
        // or negative attr leaves the damage unchanged.
        if (attr > 0f && event.getAmount() < attr * FLOOR_FRACTION) {
            event.setAmount(attr);
        }
    }
}
