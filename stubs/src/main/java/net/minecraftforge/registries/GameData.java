// Stand-in for Forge 47's GameData: the host's side of registration and missing-id remapping.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameData {
    private static boolean registered;

    private GameData() {
    }

    // Every registry, in the order they are filled: fluid types, blocks, fluids, items, then the
    // rest as BuiltInRegistries declares them.
    static synchronized List<ForgeRegistry<?>> registries() {
        Map<ResourceKey<?>, ForgeRegistry<?>> views = new LinkedHashMap<>();
        addView(views, new ForgeRegistry<>(() -> ForgeRegistries.FLUID_TYPE_REGISTRY, null));
        addView(views, (ForgeRegistry<?>) ForgeRegistries.BLOCKS);
        addView(views, (ForgeRegistry<?>) ForgeRegistries.FLUIDS);
        addView(views, (ForgeRegistry<?>) ForgeRegistries.ITEMS);
        for (IForgeRegistry<?> known : List.of(ForgeRegistries.ATTRIBUTES, ForgeRegistries.MOB_EFFECTS, ForgeRegistries.SOUND_EVENTS,
                ForgeRegistries.ENCHANTMENTS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.BLOCK_ENTITY_TYPES,
                ForgeRegistries.MENU_TYPES, ForgeRegistries.RECIPE_SERIALIZERS)) {
            addView(views, (ForgeRegistry<?>) known);
        }
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Registry.class.isAssignableFrom(field.getType())) {
                try {
                    Registry<?> registry = (Registry<?>) field.get(null);
                    addView(views, new ForgeRegistry<>(() -> registry, null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new ArrayList<>(views.values());
    }

    private static void addView(Map<ResourceKey<?>, ForgeRegistry<?>> views, ForgeRegistry<?> view) {
        views.putIfAbsent(view.getRegistryKey(), view);
    }

    /**
     * Host: posts one RegisterEvent per registry on every mod bus, so each DeferredRegister builds
     * and registers its entries; RegistryObject.get() works afterwards. Runs once.
     */
    public static synchronized void postRegisterEvents() {
        if (registered) {
            return;
        }
        registered = true;
        for (ForgeRegistry<?> registry : registries()) {
            FMLJavaModLoadingContext.postToModBuses(new RegisterEvent(registry));
        }
    }

    /**
     * Host: saved data named these ids of one registry, and none is registered. Posts a
     * MissingMappingsEvent on the Forge bus; ids a listener remapped resolve, from then on, through
     * that registry's getValue. Returns the remapped ids with their new values.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized Map<ResourceLocation, Object> fireMissingMappings(ResourceKey<? extends Registry<?>> registryKey,
                                                                                 Collection<ResourceLocation> ids) {
        ForgeRegistry registry = null;
        for (ForgeRegistry<?> candidate : registries()) {
            if (candidate.getRegistryKey().equals(registryKey)) {
                registry = candidate;
            }
        }
        if (registry == null) {
            throw new IllegalArgumentException("Unknown registry " + registryKey);
        }
        List<MissingMappingsEvent.Mapping<?>> mappings = new ArrayList<>();
        for (ResourceLocation id : ids) {
            if (!registry.containsKey(id)) {
                mappings.add(new MissingMappingsEvent.Mapping<>(registry, id));
            }
        }
        Map<ResourceLocation, Object> result = new LinkedHashMap<>();
        if (mappings.isEmpty()) {
            return result;
        }
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(mappings));
        for (MissingMappingsEvent.Mapping<?> mapping : mappings) {
            Object target = mapping.remappedTo();
            if (target != null) {
                registry.remap(mapping.getKey(), target);
                result.put(mapping.getKey(), target);
            }
        }
        return result;
    }
}
