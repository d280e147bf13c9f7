/*
 * Gives operators a chat command that strips Entropi NBT data from the stack in the executing
 * player's hand. onRegisterCommands builds one root with three child names and a second flat root.
 * All four paths share the same requires predicate and run clearHeldItem. That method hands the
 * stack to EntropiInstabilityEvents.forceClearEntropiData and reports the number of keys it
 * removed.
 */
package net.dorvavan.ffapothentropia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = FantasticFrontierApothEntropia.MODID)
public final class EntropiAdminCommands {
    private EntropiAdminCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Both roots pass 2 to the same requires predicate, so the child aliases and the flat
        // command stay equally restricted. Changing one check without the other would leave a path
        // with a different requirement.
        dispatcher.register(net.minecraft.commands.Commands.m_82127_("ff_entropi")
                .requires(source -> source.m_6761_(2))
                .then(net.minecraft.commands.Commands.m_82127_("clear_held")
                        .executes(context -> clearHeldItem(context.getSource())))
                .then(net.minecraft.commands.Commands.m_82127_("clear_hand")
                        .executes(context -> clearHeldItem(context.getSource())))
                .then(net.minecraft.commands.Commands.m_82127_("clean_held")
                        .executes(context -> clearHeldItem(context.getSource()))));
        dispatcher.register(net.minecraft.commands.Commands.m_82127_("ff_entropi_clear_held")
                .requires(source -> source.m_6761_(2))
                .executes(context -> clearHeldItem(context.getSource())));
    }

    /**
     * The command result is the number of NBT keys removed, so 0 means either an empty hand or a
     * stack with nothing to clear.
     */
    private static int clearHeldItem(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold the item to clean in your main hand."));
            return 0;
        }

        int removed = EntropiInstabilityEvents.forceClearEntropiData(stack);
        // This runs on the player's inventory after the stack has been edited in place and before
        // the count is checked, so it happens on both outcomes.
        player.m_150109_().m_6596_();
        if (removed <= 0) {
            source.m_288197_(() -> Component.m_237113_("No Entropi data was found on the held item."), false);
            return 0;
        }

        // This message passes true where the not-found message passes false. Removing 3 keys
        // returns 3 and prints "Cleared 3 NBT key(s)."
        source.m_288197_(() -> Component.m_237113_("Removed Entropi data from the held item. Cleared " + removed + " NBT key(s)."), true);
        return removed;
    }
}
