// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members this project calls, plus the host's tick and command entry points.
package net.minecraft.server;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The one server of the host: an overworld, the player list, the command tree and the tick. It is also the
 * console: feedback sent to the console source is printed on standard output.
 */
public class MinecraftServer implements CommandSource {
    private static final long SEED = 0L;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements;
    private final RecipeManager recipes;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(RecipeManager recipes, ServerAdvancementManager advancements) {
        this.recipes = recipes;
        this.advancements = advancements;
        this.levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, SEED));
        this.playerList = new PlayerList(this);
    }

    // overworld
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    // getLevel
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    // getPlayerList
    public PlayerList m_6846_() {
        return playerList;
    }

    // getCommands
    public Commands m_129892_() {
        return commands;
    }

    // getRecipeManager
    public RecipeManager m_129894_() {
        return recipes;
    }

    // getAdvancements
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    // getTickCount
    public int m_129921_() {
        return tickCount;
    }

    // createCommandSourceStack: the console, permission 4, at the overworld's origin
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, Vec3.f_82478_, m_129783_(), 4, "Server", this, null);
    }

    // sendSystemMessage: the console prints what it is sent
    @Override
    public void m_213846_(Component message) {
        System.out.println(message.getString());
    }

    /** Runs {@code command} (a leading '/' is optional) from the console source; returns the command's result. */
    public int runCommand(String command) {
        return commands.m_230957_(m_129893_(), command);
    }

    /** Queues work for the start of the next tick (the console thread hands its lines to the tick thread this way). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One game tick: queued work, ServerTickEvent START, each level (LevelTickEvent around the level's own tick),
     * PlayerTickEvent for each player, ServerTickEvent END, then the client tick (ClientTickEvent around it).
     */
    public synchronized void tickOnce() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        Minecraft.m_91087_().tick();
    }

    /** Stops the server: ServerStoppingEvent is posted, every player logs out, the levels save, ServerStoppedEvent is posted. */
    public synchronized void stopServer() {
        System.out.println("Stopping server");
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            playerList.leavePlayer(player);
        }
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tickOnce();
        }
    }
}
