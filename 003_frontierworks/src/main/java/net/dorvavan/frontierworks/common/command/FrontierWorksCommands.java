/*
 * Registers one command path, "frontierworks oil locate_deep_reserve", and answers it by reporting
 * where FrontierOilWorld places the big oil reservoir. The x and z come from
 * FrontierOilWorld.bigReservoir and the y from oilPillarTopY at that centre, so the command only
 * reads world data and changes nothing.
 */
package net.dorvavan.frontierworks.common.command;

import com.mojang.brigadier.CommandDispatcher;

import net.dorvavan.frontierworks.common.world.FrontierOilWorld;
import net.dorvavan.frontierworks.common.world.OilReservoir;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class FrontierWorksCommands {
    private FrontierWorksCommands() {
    }

    /**
     * Entry point for the command registration event; it only unwraps the dispatcher and hands it
     * on.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("frontierworks")
                .then(Commands.m_82127_("oil")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("locate_deep_reserve")
                                .executes(context -> locateDeepReserve(context.getSource())))));
    }

    /**
     * Brigadier takes the returned 1 as a single successful result; nothing here reports failure.
     */
    private static int locateDeepReserve(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        OilReservoir reservoir = FrontierOilWorld.bigReservoir(level);
        // The height is looked up at the reservoir's centre column, so the printed x, y and z
        // describe one and the same spot.
        int topY = FrontierOilWorld.oilPillarTopY(level, reservoir.centerX(), reservoir.centerZ());
        source.m_288197_(() -> Component.m_237113_("Deep oil reserve: x=" + reservoir.centerX()
                + " y=" + topY
                + " z=" + reservoir.centerZ()
                + " | chunk " + reservoir.chunkX() + ", " + reservoir.chunkZ()
                + " | infinite"), false);
        return 1;
    }
}
