// Stand-in for Minecraft 1.20.1's Minecraft (with Forge's getPartialTick): only the members this project calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * The client half of the single-player game, in the same process as the server. It has a window
 * size but no pixels: screens, widgets, sounds and key mappings keep real state, drawing is a no-op.
 * The host joins it to a server player (joinLocal), ticks it (tick) and may draw frames
 * (renderFrame) and click the open screen (clickScreen).
 */
public class Minecraft {
    private static Minecraft instance;

    // ON_OSX
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");

    // level
    public ClientLevel f_91073_;
    // player
    public LocalPlayer f_91074_;
    // font
    public final Font f_91062_ = new Font();
    // screen
    public Screen f_91080_;
    // gameRenderer
    public final GameRenderer f_91063_ = new GameRenderer();
    // levelRenderer
    public final LevelRenderer f_91060_ = new LevelRenderer();

    private final Window window = new Window(1L, 427, 240);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, f_91002_);
    private final List<Component> chat = new ArrayList<>();
    private float partialTick;
    private int frames;

    private Minecraft() {
    }

    // getInstance
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // setScreen: the old screen is removed, the new one is initialised at the window's GUI size
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    // getWindow
    public Window m_91268_() {
        return window;
    }

    // renderBuffers
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    // getSoundManager
    public SoundManager m_91106_() {
        return soundManager;
    }

    // getBlockRenderer
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    // getBlockEntityRenderDispatcher
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    // getEntityModels
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    // getMainRenderTarget
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    // isPaused: single player pauses while a pause screen is open
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    // getFrameTime
    public float m_91296_() {
        return partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** Host: the client messages and action-bar lines shown to the local player, oldest first. */
    public synchronized List<Component> chatLines() {
        return List.copyOf(chat);
    }

    /** Host: shows a line in the chat or the action bar (also printed on standard output). */
    public synchronized void addChatLine(Component message, boolean actionBar) {
        chat.add(message);
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /**
     * Host: makes this client the local side of a server player, as joining a single-player world
     * does: a client level over the player's level and a local player that follows the server one.
     * The block-entity renderers registered so far are built.
     */
    public void joinLocal(ServerPlayer player) {
        m_91152_(null);
        f_91073_ = new ClientLevel(player.m_9236_());
        f_91074_ = new LocalPlayer(f_91073_, player);
        blockEntityRenderDispatcher.reload();
        updateCamera(0.0F);
    }

    /** Host: leaves the world (closes the screen, drops the level and the player). */
    public void leave() {
        m_91152_(null);
        f_91073_ = null;
        f_91074_ = null;
    }

    /**
     * Host: one client tick, between ClientTickEvent START and END: the local player follows the
     * server player, the open screen and the sounds tick.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        partialTick = 0.0F;
        if (f_91074_ != null) {
            f_91074_.syncFromServer();
            updateCamera(0.0F);
        }
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Host: one frame. In a world: camera angles, the level stages (block entities with a renderer
     * are rendered before AFTER_BLOCK_ENTITIES) and the HUD overlay; then the open screen between
     * ScreenEvent.Render.Pre and Post. Returns the GuiGraphics the frame drew with.
     */
    public GuiGraphics renderFrame(float partialTick, int mouseX, int mouseY) {
        this.partialTick = partialTick;
        frames++;
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.m_110104_());
        if (f_91073_ != null && f_91074_ != null) {
            Camera camera = updateCamera(partialTick);
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(f_91063_, camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0.0F);
            MinecraftForge.EVENT_BUS.post(angles);
            camera.setPose(camera.m_90583_(), angles.getPitch(), angles.getYaw());
            PoseStack poseStack = new PoseStack();
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
                if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                    for (BlockEntity blockEntity : f_91073_.blockEntitiesForRendering()) {
                        blockEntityRenderDispatcher.render(blockEntity, partialTick, poseStack, renderBuffers.m_110104_(), camera.m_90583_());
                    }
                    renderBuffers.m_110104_().m_109911_();
                }
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, f_91060_, poseStack, RenderSystem.getProjectionMatrix(), frames, partialTick, camera));
            }
            renderBuffers.m_110104_().m_109911_();
            // Each HUD layer gets its own Pre and Post, as in Forge's gui.
            for (VanillaGuiOverlay layer : VanillaGuiOverlay.values()) {
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, layer.type()))) {
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, layer.type()));
                }
            }
        }
        Screen screen = f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))) {
            screen.m_88315_(graphics, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        }
        renderBuffers.m_110104_().m_109911_();
        return graphics;
    }

    /**
     * Host: a mouse click on the open screen, as the mouse handler does it: MouseButtonPressed.Pre
     * (a listener may cancel it), the screen's mouseClicked, then Post. Returns whether it was
     * handled.
     */
    public boolean clickScreen(double mouseX, double mouseY, int button) {
        Screen screen = f_91080_;
        if (screen == null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button))) {
            return true;
        }
        boolean handled = screen.m_6375_(mouseX, mouseY, button);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, mouseX, mouseY, button, handled));
        return handled;
    }

    /**
     * Host: the client half of right-clicking a block (the server half runs on its own, as the use
     * packet always goes out): RightClickBlock on the client side, which a listener may cancel with
     * its result; then, unless the player sneaks with something in hand (or the event allows or
     * denies it), the block's use in the client level; then the held item's useOn.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        LocalPlayer player = f_91074_;
        if (player == null || f_91073_ == null) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_());
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack stack = player.m_21120_(hand);
        boolean bypass = player.m_6047_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (event.getUseBlock() == net.minecraftforge.eventbus.api.Event.Result.ALLOW
                || event.getUseBlock() != net.minecraftforge.eventbus.api.Event.Result.DENY && !bypass) {
            InteractionResult result = f_91073_.m_8055_(hit.m_82425_()).use(f_91073_, player, hand, hit);
            if (result.m_19077_()) {
                return result;
            }
        }
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        return stack.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
    }

    /**
     * Host: the client half of right-clicking with an item in the air: RightClickItem on the client
     * side (a listener may cancel it), then the item's use in the client level.
     */
    public InteractionResult useItem(InteractionHand hand) {
        LocalPlayer player = f_91074_;
        if (player == null || f_91073_ == null) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        return stack.m_41720_().m_7203_(f_91073_, player, hand).getResult();
    }

    private Camera updateCamera(float partialTick) {
        Camera camera = f_91063_.m_109153_();
        if (f_91074_ != null) {
            camera.setPose(f_91074_.m_20299_(partialTick), f_91074_.m_146909_(), f_91074_.m_146908_());
        }
        return camera;
    }
}
