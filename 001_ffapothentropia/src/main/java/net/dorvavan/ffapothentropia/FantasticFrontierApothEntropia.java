/*
 * Mod entry point. The constructor registers content on the mod event bus, then sets up the
 * network channel's messages through EntropiNetwork.register.
 */
package net.dorvavan.ffapothentropia;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(FantasticFrontierApothEntropia.MODID)
public final class FantasticFrontierApothEntropia {
    public static final String MODID = "ffapothentropia";

    public FantasticFrontierApothEntropia() {
        ModContent.register(FMLJavaModLoadingContext.get().getModEventBus());
        EntropiNetwork.register();
    }
}
