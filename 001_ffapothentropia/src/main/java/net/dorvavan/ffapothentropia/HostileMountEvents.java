/*
 * Cancels mount events in which a hostile mob tries to ride a boat, a minecart, or any entity type
 * in the mod's hostile_mount_blocking_vehicles tag. Dismounts pass through, as do events whose
 * level returns true from m_5776_. Cancellation needs both checks to hold: a hostile rider and a
 * blocked vehicle.
 */
package net.dorvavan.ffapothentropia;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = FantasticFrontierApothEntropia.MODID)
public final class HostileMountEvents {
    /**
     * Entity types in this tag are blocked the same way as boats and minecarts, so data can add
     * more vehicle types without code changes.
     */
    private static final TagKey<EntityType<?>> HOSTILE_MOUNT_BLOCKING_VEHICLES = TagKey.m_203882_(
            Registries.f_256939_,
            new ResourceLocation(FantasticFrontierApothEntropia.MODID, "hostile_mount_blocking_vehicles"));

    private HostileMountEvents() {
    }

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        if (!event.isMounting()) {
            return;
        }
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity rider = event.getEntityMounting();
        Entity vehicle = event.getEntityBeingMounted();
        if (isHostileMob(rider) && isFarmTransport(vehicle)) {
            event.setCanceled(true);
            return;
        }
    }

    private static boolean isHostileMob(Entity entity) {
        if (entity instanceof Mob mob) {
            // A mob counts as hostile if it implements Enemy or its type's category is MONSTER.
            // Entities that are not Mob instances, including players, never count.
            return mob instanceof Enemy || mob.m_6095_().m_20674_() == MobCategory.MONSTER;
        }
        return false;
    }

    private static boolean isFarmTransport(Entity entity) {
        if (entity == null) {
            return false;
        }
        // A null vehicle was already handled above, so this checks the two vehicle classes first
        // and then tag membership.
        return entity instanceof Boat
                || entity instanceof AbstractMinecart
                || entity.m_6095_().m_204039_(HOSTILE_MOUNT_BLOCKING_VEHICLES);
    }
}
