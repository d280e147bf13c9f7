// Stand-in for Minecraft 1.20.1's Main: the host's start (HOST.md "The start"), console and tick thread.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import mezz.jei.api.host.JeiHost;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;
import snownee.jade.api.host.JadeHost;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Plays the game's part around the mods: finds them through META-INF/mods.toml, constructs them on their own
 * mod buses, posts the mod-bus events, calls their JEI and Jade plugins, loads their data, starts the server,
 * and (from {@link #main}) ticks it 20 times a second while the console runs typed commands.
 */
public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    // data/<namespace>/<recipes|advancements|tags/<registry folder>>/<path>.json
    private static final Pattern DATA_FILE = Pattern.compile("data/([^/]+)/(recipes|advancements|tags/(?:worldgen/)?[^/]+)/(.+)\\.json");
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    // Other mods whose stand-ins ship with the host, so they count as loaded.
    private static final List<String> STAND_IN_MODS = List.of("jei", "jade", "openpartiesandclaims", "patchouli", "gamestages", "apotheosis", "thermal");

    private static MinecraftServer server;
    private static final List<ModRoot> roots = new ArrayList<>();

    /** Loads every mod on the classpath and starts the server, once; later calls return the same server. No tick thread. */
    public static synchronized MinecraftServer boot() {
        if (server != null) {
            return server;
        }
        ClassLoader loader = Main.class.getClassLoader();
        try {
            findMods(loader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read META-INF/mods.toml from the classpath", e);
        }
        for (String standIn : STAND_IN_MODS) {
            ModList.get().markLoaded(standIn);
        }
        List<Class<?>> pluginCandidates = new ArrayList<>();
        for (ModRoot root : roots) {
            List<Class<?>> classes = root.classes(loader);
            constructMods(root, classes);
            pluginCandidates.addAll(classes);
        }
        postModBusEvents();
        addPlugins(pluginCandidates);
        JadeHost.start();
        ServerAdvancementManager advancements = new ServerAdvancementManager();
        RecipeManager recipes = new RecipeManager();
        loadData(recipes, advancements);
        VillagerTrades.setUpTrades();
        MinecraftServer started = new MinecraftServer(recipes, advancements);
        server = started;
        ServerLifecycleHooks.setCurrentServer(started);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(started.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(started));
        LOGGER.info("Server started with mods {}", roots.stream().flatMap(root -> root.modIds.stream()).toList());
        return started;
    }

    /** Boots, ticks at 20 tps on its own thread and runs each line typed on standard input as a console command; "stop" ends it. */
    public static void main(String[] args) throws IOException {
        MinecraftServer started = boot();
        Thread ticker = new Thread(() -> {
            long next = System.nanoTime();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    started.tickOnce();
                } catch (RuntimeException e) {
                    LOGGER.error("Exception while ticking", e);
                }
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                } else {
                    next = System.nanoTime();
                }
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String command = line.trim();
            if (command.isEmpty()) {
                continue;
            }
            if (command.equals("stop") || command.equals("/stop")) {
                break;
            }
            started.execute(() -> started.runCommand(command));
        }
        // "stop" (or the end of the input) waits for the lines typed before it, then stops on the server thread.
        CountDownLatch stopped = new CountDownLatch(1);
        started.execute(() -> {
            try {
                started.stopServer();
            } finally {
                stopped.countDown();
            }
        });
        try {
            stopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ticker.interrupt();
        System.exit(0);
    }

    /** Each classpath root holding a META-INF/mods.toml, with the mod ids it declares. */
    private static void findMods(ClassLoader loader) throws IOException {
        Enumeration<URL> found = loader.getResources("META-INF/mods.toml");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            Path toml = toPath(url);
            List<String> ids = new ArrayList<>();
            for (String line : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
                Matcher matcher = MOD_ID.matcher(line);
                if (matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
            roots.add(new ModRoot(toml.getParent().getParent(), ids));
        }
    }

    private static Path toPath(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                String spec = url.toString();
                Path jar = Path.of(new URL(spec.substring(4, spec.indexOf("!/"))).toURI());
                FileSystem fs = FileSystems.newFileSystem(jar, (ClassLoader) null);
                return fs.getPath(spec.substring(spec.indexOf("!/") + 1));
            }
            return Path.of(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath URL " + url, e);
        }
    }

    /** Constructs each @Mod class of the root with its own mod bus, then registers the root's @Mod.EventBusSubscriber classes. */
    private static void constructMods(ModRoot root, List<Class<?>> classes) {
        for (String modId : root.modIds) {
            Class<?> modClass = null;
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClass = type;
                }
            }
            if (modClass == null) {
                LOGGER.warn("No @Mod class for mod {} in {}", modId, root.path);
                FMLJavaModLoadingContext.begin(modId);
            } else {
                FMLJavaModLoadingContext.constructMod(modClass);
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber == null) {
                    continue;
                }
                String owner = subscriber.modid().isEmpty() ? root.modIds.get(0) : subscriber.modid();
                if (owner.equals(modId)) {
                    FMLJavaModLoadingContext.registerSubscriber(type);
                }
            }
        }
    }

    /**
     * The mod-bus events of a start, in order, on every mod's bus. Registration and attributes must succeed; a
     * client-side event that fails (say, a missing shader asset) is logged for that mod and the start goes on,
     * as a dedicated server would not have run it at all.
     */
    private static void postModBusEvents() {
        GameData.postRegisterEvents();
        thermal.CrudeOil.register();
        FMLJavaModLoadingContext.postToModBuses(new EntityAttributeModificationEvent());
        postClientEvent(new FMLClientSetupEvent());
        postClientEvent(new RegisterKeyMappingsEvent());
        postClientEvent(new EntityRenderersEvent.RegisterRenderers());
        postClientEvent(new RegisterShadersEvent(ResourceProvider.fromClasspath()));
    }

    private static void postClientEvent(Event event) {
        for (FMLJavaModLoadingContext mod : FMLJavaModLoadingContext.all()) {
            try {
                mod.getModEventBus().post(event);
            } catch (RuntimeException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                LOGGER.error("Mod {} failed on {}: {}", mod.modId(), event.getClass().getSimpleName(), cause.toString());
            }
        }
    }

    /**
     * Hands the @JeiPlugin and @WailaPlugin classes to the JEI and Jade stand-ins. Jade's registration runs now;
     * JEI's once the client world exists (when the first player joins, see PlayerList.joinPlayer).
     */
    private static void addPlugins(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            if (JeiHost.isPlugin(type)) {
                JeiHost.addPlugin(type);
            }
            if (JadeHost.isPlugin(type)) {
                JadeHost.addPlugin(type);
            }
        }
    }

    /**
     * Loads the mods' data: data/<ns>/recipes/<path>.json (through the registered serializers),
     * data/<ns>/tags/<registry>/<path>.json and data/<ns>/advancements/<path>.json, each under the id ns:path.
     */
    private static void loadData(RecipeManager recipes, ServerAdvancementManager advancements) {
        Map<ResourceLocation, JsonObject> recipeJson = new LinkedHashMap<>();
        List<ModRoot> dataRoots = new ArrayList<>();
        // The host's own data (the vanilla recipes and tags its stand-ins ship) loads first, as the vanilla pack does.
        dataRoots.add(hostRoot());
        dataRoots.addAll(roots);
        for (ModRoot root : dataRoots) {
            for (Path file : root.dataFiles(DATA_FILE)) {
                Matcher matcher = DATA_FILE.matcher(root.relative(file));
                matcher.matches();
                String namespace = matcher.group(1);
                String kind = matcher.group(2);
                String path = matcher.group(3);
                JsonObject json = readJson(file);
                if (json == null) {
                    continue;
                }
                if (kind.equals("recipes")) {
                    recipeJson.put(new ResourceLocation(namespace, path), json);
                } else if (kind.equals("advancements")) {
                    advancements.load(new ResourceLocation(namespace, path), json);
                } else if (kind.startsWith("tags/")) {
                    if (!TagLoader.apply(kind.substring("tags/".length()), new ResourceLocation(namespace, path), json)) {
                        LOGGER.warn("Tag file {} names no known registry", root.relative(file));
                    }
                }
            }
        }
        recipes.load(recipeJson);
        LOGGER.info("Loaded {} recipe files and {} advancements", recipeJson.size(), advancements.all().size());
    }

    /** The classpath root holding the host itself (this class), with no mods of its own. */
    private static ModRoot hostRoot() {
        try {
            Path self = toPath(Main.class.getResource("Main.class"));
            return new ModRoot(self.getParent().getParent().getParent().getParent(), List.of());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot find the host's classpath root", e);
        }
    }

    private static JsonObject readJson(Path file) {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot read data file {}: {}", file, e.toString());
            return null;
        }
    }

    /** A classpath root (directory or jar) holding a mods.toml. */
    private static final class ModRoot {
        final Path path;
        final List<String> modIds;

        ModRoot(Path path, List<String> modIds) {
            this.path = path;
            this.modIds = modIds;
        }

        /** Every class in the root that loads (without running its static initializer). */
        List<Class<?>> classes(ClassLoader loader) {
            List<Class<?>> result = new ArrayList<>();
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = relative(file);
                    if (!name.endsWith(".class") || name.endsWith("module-info.class") || name.endsWith("package-info.class")) {
                        continue;
                    }
                    String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                    try {
                        result.add(Class.forName(className, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        LOGGER.debug("Skipping class {}: {}", className, e.toString());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + path, e);
            }
            return result;
        }

        String relative(Path file) {
            return path.relativize(file).toString().replace('\\', '/');
        }

        /** Files under data/ whose path (relative to the root, '/' separated) matches. */
        List<Path> dataFiles(Pattern pattern) {
            Path data = path.resolve("data");
            if (!Files.isDirectory(data)) {
                return List.of();
            }
            List<Path> result = new ArrayList<>();
            try (Stream<Path> files = Files.walk(data)) {
                files.filter(Files::isRegularFile)
                        .filter(file -> pattern.matcher(relative(file)).matches())
                        .sorted()
                        .forEach(result::add);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + data, e);
            }
            return result;
        }
    }
}
