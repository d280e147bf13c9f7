// Stand-in for Forge 47's FMLJavaModLoadingContext: only the members this project calls, plus the loader's hooks.
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

public class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> MODS = new LinkedHashMap<>();
    private static FMLJavaModLoadingContext current;

    private final String modId;
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        this.modEventBus = new EventBus(modId);
    }

    // The context of the mod being loaded (the one whose @Mod class is being constructed).
    public static FMLJavaModLoadingContext get() {
        if (current == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public String modId() {
        return modId;
    }

    // Loader: gives the mod its own mod bus and makes it the current one.
    public static synchronized FMLJavaModLoadingContext begin(String modId) {
        FMLJavaModLoadingContext context = MODS.computeIfAbsent(modId, FMLJavaModLoadingContext::new);
        current = context;
        ModList.get().markLoaded(modId);
        return context;
    }

    // Loader: constructs a @Mod class with its mod's context current.
    public static synchronized FMLJavaModLoadingContext constructMod(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod");
        }
        FMLJavaModLoadingContext context = begin(mod.value());
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Mod " + mod.value() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Mod " + mod.value() + " cannot be constructed", e);
        }
        return context;
    }

    // Loader: registers a @Mod.EventBusSubscriber class's static listeners on the MOD or FORGE bus.
    // One process plays both sides, so the annotation's Dist list does not filter anything out.
    public static synchronized void registerSubscriber(Class<?> subscriber) {
        Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
        if (annotation == null) {
            throw new IllegalArgumentException(subscriber.getName() + " has no @Mod.EventBusSubscriber");
        }
        if (annotation.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
            MinecraftForge.EVENT_BUS.register(subscriber);
            return;
        }
        FMLJavaModLoadingContext context = annotation.modid().isEmpty() ? current : MODS.get(annotation.modid());
        if (context == null) {
            context = begin(annotation.modid());
        }
        context.modEventBus.register(subscriber);
    }

    public static synchronized List<FMLJavaModLoadingContext> all() {
        return new ArrayList<>(MODS.values());
    }

    // Loader: posts a mod-bus event (registration, setup ...) to every mod's bus in load order.
    public static void postToModBuses(Event event) {
        for (FMLJavaModLoadingContext context : all()) {
            FMLJavaModLoadingContext previous = current;
            current = context;
            try {
                context.modEventBus.post(event);
            } finally {
                current = previous;
            }
        }
    }
}
