// Stand-in for Forge 47's EntityAttributeModificationEvent: only the members this project calls.
package net.minecraftforge.event.entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;

// Posted on the mod buses once registries are filled: adds attributes to existing entity types.
// Entities of a type get an instance of every attribute added for it (see attributesAddedTo).
public class EntityAttributeModificationEvent extends Event {
    private static final Map<EntityType<?>, List<Attribute>> ADDED = new ConcurrentHashMap<>();

    public EntityAttributeModificationEvent() {
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        List<Attribute> list = ADDED.computeIfAbsent(entityType, type -> new CopyOnWriteArrayList<>());
        if (!list.contains(attribute)) {
            list.add(attribute);
        }
    }

    // Host side: the attributes mods added to this entity type (each starts at its default value).
    public static List<Attribute> attributesAddedTo(EntityType<?> entityType) {
        return ADDED.getOrDefault(entityType, List.of());
    }
}
