// Stand-in for Forge 47's Mod: only the members this project uses.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    // The mod id.
    String value();

    // A class whose static @SubscribeEvent methods the loader registers on the bus named here
    // (see FMLJavaModLoadingContext.registerSubscriber).
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            // MinecraftForge.EVENT_BUS: game events
            FORGE,
            // the mod's own bus: registration and setup events
            MOD
        }
    }
}
