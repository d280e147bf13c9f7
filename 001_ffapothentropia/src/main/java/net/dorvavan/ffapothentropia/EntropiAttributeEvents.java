/*
 * Runs on the mod event bus and adds the mod's ENTROPI_RESISTANCE attribute to
 * EntityType.f_20532_. That lets EntropiAttributes.resistance find a non-null attribute instance
 * for entities of that type.
 */
package net.dorvavan.ffapothentropia;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = FantasticFrontierApothEntropia.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EntropiAttributeEvents {
    private EntropiAttributeEvents() {
    }

    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        event.add(EntityType.f_20532_, ModContent.ENTROPI_RESISTANCE.get());
    }
}
