// Stand-in for Minecraft 1.20.1's EntityArgument: only the members this project calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;

/** A player argument: a name or a selector (@p, @a, @r, @s), resolved when the command runs. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    // player
    public static EntityArgument m_91466_() {
        return new EntityArgument(true);
    }

    // players
    public static EntityArgument m_91470_() {
        return new EntityArgument(false);
    }

    // getPlayer
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    // getPlayers: at least one
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readUnquotedString();
        if (token.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name or selector", reader.getString(), start);
        }
        // Only these four selectors are accepted, and selector arguments in brackets are not
        // parsed. Minecraft also takes @e, selector arguments and UUIDs, so @e fails here as an
        // unknown selector.
        if (token.startsWith("@")) {
            if (!token.equals("@p") && !token.equals("@a") && !token.equals("@r") && !token.equals("@s")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + token + "'", reader.getString(), start);
            }
            if (single && token.equals("@a")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one", reader.getString(), start);
            }
        }
        return new EntitySelector(token);
    }
}
