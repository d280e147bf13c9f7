/*
 * Client-side Forge event handlers that show the Entropi system: a panel drawn beside one specific
 * enchanting screen, tooltip lines for blocks and enchanted items, short-lived lightning-like arcs
 * between scoring blocks and nearby tables or dampers, and telescope field geometry drawn in the
 * world. The client tick handler advances a private tick counter, ages and promotes queued arcs,
 * then schedules new ones. The level render handler draws every active arc plus the active fields,
 * and the screen handlers read the same arc lists to derive flashes and a temporary value bonus.
 * All state is static and shared across these handlers, including the arc lists, per-source
 * cooldowns, scheduling ticks and two user toggles changed by panel buttons. Every timing rule is
 * measured in clientTicks, so anything that stops that counter also freezes arc aging, spawning
 * and cooldowns.
 */
package net.dorvavan.ffapothentropia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;

import net.dorvavan.ffapothentropia.EntropiAttributes;
import net.dorvavan.ffapothentropia.EntropiInstabilityEvents;
import net.dorvavan.ffapothentropia.EntropiaData;
import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.client.screen.EntropiAnchorRitesScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiCoreScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiDamperDashboardScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiTelescopeScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * Registered for the client distribution only; the private constructor blocks instances, so every
 * handler and helper shares the static fields below.
 */
@Mod.EventBusSubscriber(modid = "ffapothentropia", value = Dist.CLIENT)
public final class ClientEntropiaEvents {
    /**
     * Compared with the exact runtime class name through equals, so a subclass of that screen does
     * not match, and this class needs no compile-time reference to it.
     */
    private static final String APOTH_ENCHANT_SCREEN = "dev.shadowsoffire.apotheosis.ench.table.ApothEnchantScreen";
    /**
     * All three textures are drawn from 128 by 128 sources scaled to the target size: the icon and
     * its glow overlay at 32 pixels, the background glow at 44 pixels.
     */
    private static final ResourceLocation ENTROPI_ICON = new ResourceLocation("ffapothentropia", "textures/gui/entropy.png");
    private static final ResourceLocation ENTROPI_GLOW = new ResourceLocation("ffapothentropia", "textures/gui/entropy_glow.png");
    private static final ResourceLocation ENTROPI_GLOW_BACKGROUND = new ResourceLocation("ffapothentropia", "textures/gui/entropy_glow_background.png");
    /**
     * Text form of the same hex value; used by entropiaLine and the panel tooltip header.
     */
    private static final TextColor ENTROPIA_TEXT = TextColor.m_131266_(0xFF5500);
    private static final int ENTROPIA_RGB = 0xFF5500;
    /**
     * Fully opaque variant of the panel colour. Fill colours need an alpha byte, and blend keeps
     * the alpha of its first argument, so using this as a base gives opaque results.
     */
    private static final int ENTROPIA_ARGB = 0xFFFF5500;
    /**
     * Meter colours: SEGMENT_BACK fills the meter and unlit pips, SEGMENT_EDGE frames it, and
     * SEGMENT_HOT and SEGMENT_BURN are blended into segments at higher values or during strikes.
     */
    private static final int SEGMENT_BACK = 0xFF2A1308;
    private static final int SEGMENT_EDGE = 0xFF0E0502;
    private static final int SEGMENT_HOT = 0xFFFF7A1A;
    private static final int SEGMENT_BURN = 0xFFFFB15E;
    /**
     * Ticks between queueing a strike and its arc becoming visible. It is also the minimum spacing
     * between two zap sounds, so a played sound leads its flash by this many ticks.
     */
    private static final int STRIKE_SOUND_LEAD_TICKS = 9;
    /**
     * Cap on active plus pending arcs. The spawners stop queueing at this total, and
     * tickEntropiArcs drops a maturing pending arc if the active list is already full.
     */
    private static final int MAX_ACTIVE_ARCS = 16;
    /**
     * Button geometry shared by renderMachineButtons and hoveredMachineButton; drawing and hit
     * testing stay aligned only while both read these same constants.
     */
    private static final int MACHINE_BUTTON_WIDTH = 58;
    private static final int MACHINE_BUTTON_HEIGHT = 12;
    private static final int MACHINE_BUTTON_GAP = 2;
    /**
     * Arcs currently drawn; each gains one age per counted tick and is removed once its age
     * reaches its lifetime.
     */
    private static final List<EntropiArc> ACTIVE_ARCS = new ArrayList<>();
    /**
     * Arcs waiting for their strikeTick, kept apart so their sound can play first.
     */
    private static final List<PendingEntropiStrike> PENDING_ARCS = new ArrayList<>();
    /**
     * Per-source cooldowns keyed by contributor position, holding the clientTicks value before
     * which that source may not strike again. Entries whose tick has passed are purged every 40
     * ticks.
     */
    private static final Map<BlockPos, Integer> SOURCE_STRIKE_COOLDOWNS = new HashMap<>();
    /**
     * A negative value means nothing has been shown yet, so the first frame snaps to the live
     * value. It is never reset, so reopening the screen eases from the last displayed value.
     */
    private static float displayedEntropi = -1.0F;
    /**
     * Counts only END-phase ticks that have a player and level and where m_91104_ is false; every
     * schedule, cooldown and pulse phase in this class is measured against it.
     */
    private static int clientTicks;
    /**
     * Earliest clientTicks value at which spawnEntropiShelfArcs may scan again.
     */
    private static int nextEntropiStrikeTick;
    /**
     * Earliest tick at which another zap sound may play.
     */
    private static int nextEntropiZapSoundTick;
    /**
     * Earliest tick at which spawnContainmentArcs may scan again.
     */
    private static int nextContainmentPulseTick;
    /**
     * 0, 1 or 2 for Low, Medium or High; starts at High and only changes through
     * cycleCoreEffectMode.
     */
    private static int coreEffectMode = 2;
    /**
     * When set, sounds are suppressed only for strikes whose target position has an active
     * telescope field; other strikes still play.
     */
    private static boolean muteDomeLightning = false;
    /**
     * Level caps per enchantment id string, used for tooltip load. Ids missing here fall back to
     * the enchantment's own m_6586_ value in allowedTooltipCap, and each level above the cap adds
     * load.
     */
    private static final Map<String, Integer> VANILLA_CAPS = Map.ofEntries(
            Map.entry("minecraft:protection", 4),
            Map.entry("minecraft:fire_protection", 4),
            Map.entry("minecraft:feather_falling", 4),
            Map.entry("minecraft:blast_protection", 4),
            Map.entry("minecraft:projectile_protection", 4),
            Map.entry("minecraft:respiration", 3),
            Map.entry("minecraft:thorns", 3),
            Map.entry("minecraft:depth_strider", 3),
            Map.entry("minecraft:frost_walker", 2),
            Map.entry("minecraft:soul_speed", 3),
            Map.entry("minecraft:swift_sneak", 3),
            Map.entry("minecraft:sharpness", 5),
            Map.entry("minecraft:smite", 5),
            Map.entry("minecraft:bane_of_arthropods", 5),
            Map.entry("minecraft:knockback", 2),
            Map.entry("minecraft:fire_aspect", 2),
            Map.entry("minecraft:looting", 3),
            Map.entry("minecraft:sweeping", 3),
            Map.entry("minecraft:efficiency", 5),
            Map.entry("minecraft:unbreaking", 3),
            Map.entry("minecraft:fortune", 3),
            Map.entry("minecraft:power", 5),
            Map.entry("minecraft:punch", 2),
            Map.entry("minecraft:luck_of_the_sea", 3),
            Map.entry("minecraft:lure", 3),
            Map.entry("minecraft:loyalty", 3),
            Map.entry("minecraft:impaling", 5),
            Map.entry("minecraft:riptide", 3),
            Map.entry("minecraft:quick_charge", 3),
            Map.entry("minecraft:piercing", 4),
            Map.entry("apotheosis:miners_fervor", 2),
            Map.entry("apotheosis:capturing", 1)
    );

    private ClientEntropiaEvents() {
    }

    public static int coreEffectMode() {
        return coreEffectMode;
    }

    /**
     * Any mode other than 0 or 1 reads as High, matching the default branch of
     * coreEffectButtonLabel.
     */
    public static String coreEffectModeName() {
        return switch (coreEffectMode) {
            case 0 -> "Low";
            case 1 -> "Medium";
            default -> "High";
        };
    }

    public static boolean domeLightningMuted() {
        return muteDomeLightning;
    }

    private static void cycleCoreEffectMode() {
        // Wraps 2 back to 0, so repeated clicks cycle Low, Medium, High.
        coreEffectMode = (coreEffectMode + 1) % 3;
    }

    private static void toggleDomeLightningMute() {
        muteDomeLightning = !muteDomeLightning;
    }

    /**
     * Runs after the screen has drawn, so the panel paints over it. Each frame it finds the
     * nearest table around the player, scans it, reads its telescope field and counts contributors
     * before drawing. It returns early for any other screen, when there is no player or level, or
     * when no table is in range.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!APOTH_ENCHANT_SCREEN.equals(screen.getClass().getName())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }

        // The table is picked from the player's position, not from the open screen, so with
        // several tables in range the panel follows the one closest by squared distance.
        BlockPos tablePos = findNearestEnchantingTable(level, player.m_20183_());
        if (tablePos == null) {
            return;
        }

        EntropiaData.Scan scan = EntropiaData.scanTable(level, tablePos);
        EntropiaData.TelescopeField field = EntropiaData.telescopeField(level, tablePos);
        // Only the count is used here; it feeds the ambient flash and the tooltip line.
        int contributorCount = collectPositiveContributors(level, tablePos).size();
        renderEntropiWidget(event.getGuiGraphics(), minecraft.f_91062_, screen, tablePos, scan.value(), contributorCount, event.getMouseX(), event.getMouseY(), field);
    }

    /**
     * Runs in the Pre phase, so cancelling the event keeps the screen from also handling the
     * click. Only button 0 on the same screen class counts. The table and field are resolved
     * exactly as in onScreenRender, so the hit test sees the same buttons that were drawn.
     */
    @SubscribeEvent
    public static void onScreenMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getButton() != 0 || !APOTH_ENCHANT_SCREEN.equals(event.getScreen().getClass().getName())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }

        BlockPos tablePos = findNearestEnchantingTable(level, player.m_20183_());
        if (tablePos == null) {
            return;
        }

        EntropiaData.TelescopeField field = EntropiaData.telescopeField(level, tablePos);
        // Mouse coordinates are truncated to ints to match the integer layout used when drawing.
        MachineButtonTarget target = hoveredMachineButton(event.getScreen(), level, field, (int) event.getMouseX(), (int) event.getMouseY());
        // Clicks on disabled buttons are not cancelled, so they fall through to the screen
        // underneath.
        if (target == null || !target.available()) {
            return;
        }

        openMachineScreen(target);
        // Cancelled after acting so the same click does not also reach the enchanting screen.
        event.setCanceled(true);
    }

    /**
     * Lowest priority, so lines added by higher-priority handlers are already present when
     * insertEnchantingStatLine looks for a stats header.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Nothing is added when stack.m_41619_() is true.
        if (stack.m_41619_()) {
            return;
        }

        List<Component> tooltip = event.getToolTip();
        // The block line depends on a held key and the item lines do not, so the two run
        // independently.
        addBlockEntropiaTooltip(stack, tooltip);
        addItemEntropiaTooltip(stack, tooltip);
    }

    /**
     * ClientTickEvent fires in two phases per tick; keeping only END counts each tick once.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        // Also skips when m_91104_() is true, which freezes clientTicks and with it every strike
        // schedule and cooldown.
        if (player == null || level == null || minecraft.m_91104_()) {
            return;
        }

        // The counter goes first, then aging and promotion, then spawning. Arcs queued this tick
        // are timed from the new value and are not aged until the next tick.
        clientTicks++;
        tickEntropiArcs();
        // Both spawners scan around the player and share the MAX_ACTIVE_ARCS budget, each with its
        // own next-scan tick.
        spawnEntropiShelfArcs(level, player.m_20183_());
        spawnContainmentArcs(level, player.m_20183_());
    }

    /**
     * The event fires once per stage, so everything is drawn only at AFTER_PARTICLES.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        // Pushed and translated by the negative camera position so vertices can be emitted in
        // world coordinates; the matching pop is the last statement.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // SRC_ALPHA with ONE adds colour weighted by alpha, so overlapping ribbons brighten
        // instead of covering each other. Culling is off so each quad shows whichever way its
        // vertices wind relative to the camera. Both settings are restored at the end.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();

        // One consumer for a single render type is shared by arcs and fields. Every emitter below
        // writes vertices in groups of four, and drawDomeTrianglePlate writes eight.
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        // Arcs from every table are drawn here; each arc carries its own world positions.
        for (EntropiArc arc : ACTIVE_ARCS) {
            renderEntropiArc(consumer, matrix, cameraPos, arc);
        }

        renderTelescopeFields(minecraft.f_91073_, minecraft.f_91074_.m_20183_(), consumer, matrix, cameraPos);
        // Called for the same render type after both arcs and fields have written into the
        // consumer, and before blend and cull are restored.
        buffer.m_109912_(RenderType.m_110502_());

        // Restores the default blend and culling so later rendering is not drawn additively.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        poseStack.m_85849_();
    }

    /**
     * Lays out the panel from the screen's image position, read by reflection, falling back to a
     * centred 176 by 166 image. The panel goes 3 pixels left of the image, moves to the right side
     * if it would start within 2 pixels of the edge, and moves inside the image's right edge if it
     * would then overflow. Example: width 320 and left 72 give panelX -5, then 251, whose right
     * edge 325 passes 318, so panelX becomes 170. hoveredMachineButton repeats this arithmetic and
     * must stay identical.
     */
    private static void renderEntropiWidget(GuiGraphics graphics, Font font, Screen screen, BlockPos tablePos, int entropia, int contributorCount, int mouseX, int mouseY, EntropiaData.TelescopeField field) {
        int left = readScreenInt(screen, "leftPos", "f_97735_").orElse((screen.f_96543_ - 176) / 2);
        int top = readScreenInt(screen, "topPos", "f_97736_").orElse((screen.f_96544_ - 166) / 2);
        int imageWidth = readScreenInt(screen, "imageWidth", "f_97726_").orElse(176);
        readScreenInt(screen, "imageHeight", "f_97727_").orElse(166);

        int panelWidth = 74;
        int panelHeight = 216;
        int panelX = left - panelWidth - 3;
        if (panelX < 2) {
            panelX = left + imageWidth + 3;
        }
        if (panelX + panelWidth > screen.f_96543_ - 2) {
            panelX = left + imageWidth - panelWidth - 4;
        }
        // Clamped so the 216-pixel panel stays on screen: with height 240 and top 37, min(37, 22)
        // gives panelY 22.
        int panelY = Math.max(2, Math.min(top, screen.f_96544_ - panelHeight - 2));

        // The 32-pixel icon is centred 4 pixels below the panel top. The 14 by 66 meter starts 44
        // pixels down, and buttons start 8 pixels below the meter, which is the panelY + 118 used
        // in hoveredMachineButton.
        int iconSize = 32;
        int iconX = panelX + (panelWidth - iconSize) / 2;
        int iconY = panelY + 4;
        int meterWidth = 14;
        int meterHeight = 66;
        int meterX = panelX + (panelWidth - meterWidth) / 2;
        int meterY = panelY + 44;
        // Each still-visible arc on this table adds 10, so a scan of 60 with two live strikes
        // shows 80 and crosses the 75 styling below.
        int activeStrikeBonus = tableStrikeBonus(tablePos);
        int activeEntropia = entropia + activeStrikeBonus;
        float strikePulse = tableStrikePulse(tablePos);
        // The face flashes from whichever is brighter: a recent strike on this table or the
        // periodic ambient pulse.
        float faceFlash = Math.max(tableFaceFlash(tablePos), entropiAmbientFlash(activeEntropia, contributorCount));
        float visualEntropi = activeEntropia;
        // 0 at 55 or less, 1 at 185 or more, smooth in between; drives the face glows and the
        // bezel.
        float highEntropiGlow = smoothstep(55.0F, 185.0F, activeEntropia);
        long now = System.currentTimeMillis();
        // Wall-clock phase from 0 to 1 every 900 milliseconds, so the sweeping band keeps moving
        // even while ticks are frozen.
        float pulse = (now % 900L) / 900.0F;
        // Ease the displayed meter towards the live value, rising faster than it falls.
        if (displayedEntropi < 0.0F) {
            displayedEntropi = visualEntropi;
        } else {
            // Example: shown 40 with live 80 moves up 13.6 to 53.6 in one frame; shown 80 with
            // live 40 moves down 6.4 to 73.6. The step is taken per frame, so the speed depends on
            // frame rate.
            displayedEntropi += (visualEntropi - displayedEntropi) * (visualEntropi > displayedEntropi ? 0.34F : 0.16F);
            if (Math.abs(displayedEntropi - visualEntropi) < 0.15F) {
                displayedEntropi = visualEntropi;
            }
        }

        renderEntropiPanelFrame(graphics, panelX, panelY, panelWidth, panelHeight, activeEntropia, strikePulse, faceFlash);
        renderFaceBackground(graphics, iconX, iconY, iconSize, highEntropiGlow, faceFlash);
        // The icon is drawn between the two glow layers, so the rotating background sits behind it
        // and the overlay on top.
        graphics.m_280411_(ENTROPI_ICON, iconX, iconY, iconSize, iconSize, 0.0F, 0.0F, 128, 128, 128, 128);
        renderFaceOverlay(graphics, iconX, iconY, iconSize, highEntropiGlow, strikePulse, faceFlash);
        // Four nested boxes, each one pixel smaller, form the meter bezel. The second takes the
        // hot colour at up to 55 percent blend from glow and strike pulse.
        graphics.m_280509_(meterX - 3, meterY - 3, meterX + meterWidth + 3, meterY + meterHeight + 3, 0xFF120400);
        graphics.m_280509_(meterX - 2, meterY - 2, meterX + meterWidth + 2, meterY + meterHeight + 2, blend(0xFF2A0B00, ENTROPIA_ARGB, Math.min(0.55F, highEntropiGlow * 0.35F + strikePulse * 0.45F)));
        graphics.m_280509_(meterX - 1, meterY - 1, meterX + meterWidth + 1, meterY + meterHeight + 1, SEGMENT_EDGE);
        graphics.m_280509_(meterX, meterY, meterX + meterWidth, meterY + meterHeight, SEGMENT_BACK);
        renderEntropiThresholdLines(graphics, meterX, meterY, meterWidth, meterHeight, activeEntropia, strikePulse);

        // Ten 5-pixel segments with 1-pixel gaps fill 59 of the 66 pixels from the bottom up:
        // segment 0 spans meterY + 61 to meterY + 66, and segment 9 starts at meterY + 7.
        for (int i = 0; i < 10; i++) {
            int segmentHeight = 5;
            int gap = 1;
            int segmentY = meterY + meterHeight - ((i + 1) * segmentHeight) - (i * gap);
            graphics.m_280509_(meterX + 1, segmentY, meterX + meterWidth - 1, segmentY + segmentHeight, 0xFF130602);
            // Capped at 100, so any value beyond that fills every segment; the overflow shows
            // instead as the flashing bars and the badge.
            float displayMeter = Math.min(100.0F, displayedEntropi);
            // Each segment stands for 10 units. Example: shown 37 gives segment 3 a remainder of
            // 7, so round(3.5) = 4 pixels, while segment 4 gets -3 and is skipped. Any positive
            // remainder draws at least 1 pixel.
            float filled = displayMeter - (i * 10.0F);
            if (filled <= 0.0F) {
                continue;
            }

            int fillHeight = Math.max(1, Math.min(segmentHeight, Math.round((filled / 10.0F) * segmentHeight)));
            // The bright band follows pulse: once the value is 75 or more, segments within 1.3 of
            // pulse * 10 take SEGMENT_BURN.
            int color = (visualEntropi >= 75.0F || visualEntropi > 100.0F) && Math.abs((pulse * 10.0F) - i) < 1.3F ? SEGMENT_BURN : ENTROPIA_ARGB;
            // During a strike a wider band of 1.8 segments is blended toward SEGMENT_BURN, by up
            // to 70 percent.
            if (strikePulse > 0.05F && Math.abs((pulse * 10.0F) - i) < 1.8F) {
                color = blend(color, SEGMENT_BURN, Math.min(0.7F, strikePulse));
            }
            // From 55 upward the top five segments lean toward SEGMENT_HOT, and above 100 every
            // segment leans further toward SEGMENT_BURN.
            if (visualEntropi >= 55.0F && i >= 5) {
                color = blend(color, SEGMENT_HOT, 0.35F);
            }
            if (visualEntropi > 100.0F) {
                color = blend(color, SEGMENT_BURN, 0.45F);
            }

            // A 2-pixel brighter stripe at meterX + 4 runs through each filled part.
            int hot = blend(color, SEGMENT_BURN, 0.55F);
            int fillY = segmentY + segmentHeight - fillHeight;
            graphics.m_280509_(meterX + 1, fillY, meterX + meterWidth - 1, segmentY + segmentHeight, color);
            graphics.m_280509_(meterX + 4, fillY, meterX + 6, segmentY + segmentHeight, hot);
        }

        // Above 100, or while a strike pulse exceeds 0.18, bars above and below the meter
        // alternate colour every 120 milliseconds.
        if (visualEntropi > 100.0F || strikePulse > 0.18F) {
            int flash = ((System.currentTimeMillis() / 120L) % 2L) == 0L ? SEGMENT_BURN : ENTROPIA_ARGB;
            graphics.m_280509_(meterX - 2, meterY - 3, meterX + meterWidth + 2, meterY - 1, flash);
            graphics.m_280509_(meterX - 1, meterY + meterHeight + 1, meterX + meterWidth + 1, meterY + meterHeight + 3, flash);
        }

        // Pips run down the left side from 8 pixels below the meter top, the badge sits near the
        // lower right corner, and the buttons go below the meter.
        renderEntropiWarningPips(graphics, panelX + 6, meterY + 8, activeEntropia, strikePulse);
        renderEntropiLimitBadge(graphics, panelX + panelWidth - 12, panelY + panelHeight - 14, activeEntropia, strikePulse);
        renderMachineButtons(graphics, font, screen, panelX, meterY + meterHeight + 8, mouseX, mouseY, field);

        // The button tooltip wins over the panel tooltip. The hit test rebuilds the layout from
        // the screen rather than reusing the values computed above.
        MachineButtonTarget hovered = hoveredMachineButton(screen, Minecraft.m_91087_().f_91073_, field, mouseX, mouseY);
        if (hovered != null) {
            graphics.renderComponentTooltip(font, hovered.tooltip(), mouseX, mouseY, ItemStack.f_41583_);
        } else if (isMouseInside(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
            graphics.renderComponentTooltip(font, entropiTooltip(activeEntropia, contributorCount, field), mouseX, mouseY, ItemStack.f_41583_);
        }
    }

    /**
     * Draws the buttons top to bottom from panelX + 8, each 12 pixels high with a 2-pixel gap, so
     * six buttons span 82 pixels and end at panelY + 200, inside the panel. Colours depend on
     * availability and hover. The list is rebuilt from the current level so it matches what
     * hoveredMachineButton returns.
     */
    private static void renderMachineButtons(GuiGraphics graphics, Font font, Screen screen, int panelX, int buttonY, int mouseX, int mouseY, EntropiaData.TelescopeField field) {
        Level level = Minecraft.m_91087_().f_91073_;
        List<MachineButtonTarget> buttons = machineButtonTargets(level, field);
        int x = panelX + 8;
        int y = buttonY;
        for (MachineButtonTarget target : buttons) {
            boolean hovered = isMouseInside(mouseX, mouseY, x, y, MACHINE_BUTTON_WIDTH, MACHINE_BUTTON_HEIGHT);
            // Unavailable buttons ignore hover and keep the dim colour set.
            int edge = target.available() ? (hovered ? 0xFFFFD7A3 : 0xFFFF5500) : 0xFF3A2619;
            int fill = target.available() ? (hovered ? 0xFF3A1408 : 0xFF1A0802) : 0xFF100807;
            int textColor = target.available() ? (hovered ? 0xFFFFF0CC : 0xFFFFB070) : 0xFF6F5A4A;
            graphics.m_280509_(x, y, x + MACHINE_BUTTON_WIDTH, y + MACHINE_BUTTON_HEIGHT, 0xFF120400);
            graphics.m_280509_(x + 1, y + 1, x + MACHINE_BUTTON_WIDTH - 1, y + MACHINE_BUTTON_HEIGHT - 1, fill);
            // The four 1-pixel strips draw the border after the fill so it stays on top.
            graphics.m_280509_(x, y, x + MACHINE_BUTTON_WIDTH, y + 1, edge);
            graphics.m_280509_(x, y + MACHINE_BUTTON_HEIGHT - 1, x + MACHINE_BUTTON_WIDTH, y + MACHINE_BUTTON_HEIGHT, edge);
            graphics.m_280509_(x, y, x + 1, y + MACHINE_BUTTON_HEIGHT, edge);
            graphics.m_280509_(x + MACHINE_BUTTON_WIDTH - 1, y, x + MACHINE_BUTTON_WIDTH, y + MACHINE_BUTTON_HEIGHT, edge);
            // The label is trimmed to 50 pixels (58 minus 8) and drawn 4 pixels in and 2 pixels
            // down, without shadow.
            graphics.m_280056_(font, trimToWidth(font, target.label(), MACHINE_BUTTON_WIDTH - 8), x + 4, y + 2, textColor, false);
            y += MACHINE_BUTTON_HEIGHT + MACHINE_BUTTON_GAP;
        }
    }

    /**
     * Recomputes the panel position with the same steps as renderEntropiWidget, then walks the
     * list from machineButtonTargets in draw order, so index i maps to the i-th drawn row. Returns
     * the first button under the mouse, or null when the screen is null or nothing is hit; the
     * caller decides whether a disabled hit matters.
     */
    private static MachineButtonTarget hoveredMachineButton(Screen screen, Level level, EntropiaData.TelescopeField field, int mouseX, int mouseY) {
        if (screen == null) {
            return null;
        }

        int left = readScreenInt(screen, "leftPos", "f_97735_").orElse((screen.f_96543_ - 176) / 2);
        int top = readScreenInt(screen, "topPos", "f_97736_").orElse((screen.f_96544_ - 166) / 2);
        int imageWidth = readScreenInt(screen, "imageWidth", "f_97726_").orElse(176);
        int panelWidth = 74;
        int panelHeight = 216;
        int panelX = left - panelWidth - 3;
        if (panelX < 2) {
            panelX = left + imageWidth + 3;
        }
        if (panelX + panelWidth > screen.f_96543_ - 2) {
            panelX = left + imageWidth - panelWidth - 4;
        }
        int panelY = Math.max(2, Math.min(top, screen.f_96544_ - panelHeight - 2));
        int buttonX = panelX + 8;
        // 44 for the meter offset, 66 for its height and 8 for the gap, matching meterY +
        // meterHeight + 8 in renderEntropiWidget.
        int buttonY = panelY + 44 + 66 + 8;
        List<MachineButtonTarget> buttons = machineButtonTargets(level, field);
        for (int i = 0; i < buttons.size(); i++) {
            int y = buttonY + (i * (MACHINE_BUTTON_HEIGHT + MACHINE_BUTTON_GAP));
            if (isMouseInside(mouseX, mouseY, buttonX, y, MACHINE_BUTTON_WIDTH, MACHINE_BUTTON_HEIGHT)) {
                return buttons.get(i);
            }
        }
        return null;
    }

    /**
     * Without a level or an active field, four disabled placeholders with empty keys are returned
     * so the panel still shows the machine slots. Otherwise the anchor and damper positions come
     * from the telescope position through m_6630_(1) and m_6630_(2), and each button is available
     * only if its expected block is found there. The list holds four to six entries.
     */
    private static List<MachineButtonTarget> machineButtonTargets(Level level, EntropiaData.TelescopeField field) {
        List<MachineButtonTarget> buttons = new ArrayList<>();
        if (level == null || field == null || !field.active()) {
            buttons.add(MachineButtonTarget.disabled("TEL", "Telescope", "No linked Entropi Telescope found."));
            buttons.add(MachineButtonTarget.disabled("ANCH", "Anchor", "No connected relay stack found."));
            buttons.add(MachineButtonTarget.disabled("DAMP", "Damper", "No connected relay stack found."));
            buttons.add(MachineButtonTarget.disabled("CORE", "Core", "No connected Entropi Core found."));
            return buttons;
        }

        BlockPos telescope = field.telescopePos();
        BlockPos anchor = telescope.m_6630_(1);
        BlockPos damper = telescope.m_6630_(2);
        // The field's core position is used when it reports one. Otherwise the fallback position
        // is checked, and the button is unavailable unless a core block sits there.
        BlockPos core = field.corePresent() ? field.corePos() : telescope.m_6630_(11);
        boolean hasTelescope = hasBlock(level, telescope, ModContent.ENTROPI_TELESCOPE.get());
        boolean hasCore = hasBlock(level, core, ModContent.ENTROPI_CORE.get());
        buttons.add(new MachineButtonTarget("telescope", "TEL", telescope, hasTelescope, "Telescope", "Open calibration and field status."));
        buttons.add(new MachineButtonTarget("anchor", "ANCH", anchor, hasBlock(level, anchor, ModContent.ENTROPI_ANCHOR.get()), "Anchor", "Open rites and stored ritual inputs."));
        buttons.add(new MachineButtonTarget("damper", "DAMP", damper, hasBlock(level, damper, ModContent.ENTROPI_DAMPER.get()), "Damper", "Open chamber dashboard."));
        buttons.add(new MachineButtonTarget("core", "CORE", core, hasCore, "Core", "Open core relay status."));
        // The effect toggle appears only with a core and the sound toggle only with a telescope,
        // which changes the number of rows and so the hit test too.
        if (hasCore) {
            // Toggle buttons carry BlockPos.f_121853_ because they open nothing; their tooltip
            // leaves out coordinates.
            buttons.add(new MachineButtonTarget("fx", coreEffectButtonLabel(), BlockPos.f_121853_, true, "Core FX: " + coreEffectModeName(), "Cycle Low / Medium / High reactor visuals."));
        }
        if (hasTelescope) {
            buttons.add(new MachineButtonTarget("mute", muteDomeLightning ? "ZAP:OFF" : "ZAP:ON", BlockPos.f_121853_, true, muteDomeLightning ? "Dome lightning muted" : "Dome lightning audible", "Toggle lightning strike sound when a dome intercepts strikes."));
        }
        return buttons;
    }

    private static String coreEffectButtonLabel() {
        return switch (coreEffectMode) {
            case 0 -> "FX:LOW";
            case 1 -> "FX:MED";
            default -> "FX:HI";
        };
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it drops trailing characters until the text
     * plus a dot fits. At least one character is kept, so a single very wide character plus the
     * dot can still exceed width.
     */
    private static String trimToWidth(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) {
            return text;
        }
        String value = text;
        while (value.length() > 1 && font.m_92895_(value + ".") > width) {
            value = value.substring(0, value.length() - 1);
        }
        return value + ".";
    }

    private static boolean hasBlock(Level level, BlockPos pos, Block block) {
        // Null-safe, so callers can pass a missing level or position and get false.
        return level != null && pos != null && level.m_8055_(pos).m_60713_(block);
    }

    /**
     * Opens the matching screen at the target position, or flips a static toggle. Toggles leave
     * the current screen open, and the next frame shows the new label. Empty or unknown keys do
     * nothing.
     */
    private static void openMachineScreen(MachineButtonTarget target) {
        Minecraft minecraft = Minecraft.m_91087_();
        switch (target.key()) {
            case "telescope" -> minecraft.m_91152_(new EntropiTelescopeScreen(target.pos()));
            case "anchor" -> minecraft.m_91152_(new EntropiAnchorRitesScreen(target.pos()));
            case "damper" -> minecraft.m_91152_(new EntropiDamperDashboardScreen(target.pos()));
            case "core" -> minecraft.m_91152_(new EntropiCoreScreen(target.pos()));
            case "fx" -> {
                cycleCoreEffectMode();
            }
            case "mute" -> {
                toggleDomeLightningMute();
            }
            default -> {
            }
        }
    }

    /**
     * key selects the action in openMachineScreen, label is the short button text, and title and
     * detail become the first two tooltip lines.
     */
    private record MachineButtonTarget(String key, String label, BlockPos pos, boolean available, String title, String detail) {
        private static MachineButtonTarget disabled(String label, String title, String detail) {
            // Placeholder with an empty key, so even a click on it would reach the no-op branch.
            return new MachineButtonTarget("", label, BlockPos.f_121853_, false, title, detail);
        }

        /**
         * Three lines: title, detail, and an action hint that says toggle for fx and mute, open
         * with coordinates for machines, or unavailable.
         */
        private List<Component> tooltip() {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237113_(title).m_130940_(available ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237113_(detail).m_130940_(available ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));
            if (available) {
                if ("fx".equals(key) || "mute".equals(key)) {
                    tooltip.add(Component.m_237113_("Click to toggle.").m_130940_(ChatFormatting.DARK_GRAY));
                } else {
                    tooltip.add(Component.m_237113_("Click to open.  " + coords(pos)).m_130940_(ChatFormatting.DARK_GRAY));
                }
            } else {
                tooltip.add(Component.m_237113_("Unavailable from this table link.").m_130940_(ChatFormatting.DARK_GRAY));
            }
            return tooltip;
        }
    }

    private static String coords(BlockPos pos) {
        // Returns "?" for a null position.
        return pos == null ? "?" : pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    /**
     * danger rises from 0 at 45 to 1 at 170 and drives the edge, corners and dividers. Example:
     * 107.5 gives danger 0.5, so with no strike or flash the top and bottom edges blend 27.5
     * percent toward the panel colour. The sum is capped at 0.8.
     */
    private static void renderEntropiPanelFrame(GuiGraphics graphics, int x, int y, int width, int height, int entropia, float strikePulse, float faceFlash) {
        float danger = smoothstep(45.0F, 170.0F, entropia);
        int hotEdge = blend(0xFF2A0B00, ENTROPIA_ARGB, Math.min(0.8F, danger * 0.55F + strikePulse * 0.4F + faceFlash * 0.35F));
        // The fill keeps its partial alpha through blend, which always keeps the base alpha byte.
        int inner = 0xD6070302;
        inner = blend(inner, 0xE01A0802, danger * 0.35F);
        graphics.m_280509_(x, y, x + width, y + height, inner);
        graphics.m_280509_(x, y, x + width, y + 1, hotEdge);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, hotEdge);
        graphics.m_280509_(x, y, x + 1, y + height, 0xFF120400);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, 0xFF120400);
        // Divider under the icon at y + 38, with a short accent drawn later from corner just below
        // it.
        graphics.m_280509_(x + 3, y + 38, x + width - 3, y + 39, blend(0xFF2A0B00, ENTROPIA_ARGB, danger * 0.5F));
        graphics.m_280509_(x + 4, y + height - 15, x + width - 4, y + height - 14, 0xFF2A0B00);

        int corner = blend(0xFF2A0B00, SEGMENT_BURN, Math.min(0.85F, danger * 0.45F + strikePulse * 0.55F));
        graphics.m_280509_(x + 2, y + 2, x + 6, y + 3, corner);
        graphics.m_280509_(x + width - 6, y + 2, x + width - 2, y + 3, corner);
        graphics.m_280509_(x + 2, y + height - 3, x + 6, y + height - 2, corner);
        graphics.m_280509_(x + width - 6, y + height - 3, x + width - 2, y + height - 2, corner);
        graphics.m_280509_(x + width / 2 - 3, y + 39, x + width / 2 + 3, y + 40, corner);
        graphics.m_280509_(x + 5, y + height - 9, x + width - 5, y + height - 8, blend(0xFF120400, ENTROPIA_ARGB, danger * 0.35F));
    }

    /**
     * Maps thresholds onto the 0 to 100 meter scale, clamped to rows 1 to height - 1. Example with
     * height 66: 35 gives round(23.1) = 23, a line at y + 43, and both 100 and 180 clamp to 65,
     * landing on y + 1. A line lights once the value reaches its threshold.
     */
    private static void renderEntropiThresholdLines(GuiGraphics graphics, int x, int y, int width, int height, int entropia, float strikePulse) {
        int[] thresholds = {35, 55, 100, 180};
        for (int threshold : thresholds) {
            int lineY = y + height - Mth.m_14045_(Math.round((threshold / 100.0F) * height), 1, height - 1);
            int color = entropia >= threshold ? blend(ENTROPIA_ARGB, 0xFFFFF0CC, Math.min(0.55F, strikePulse)) : 0xFF2A0B00;
            graphics.m_280509_(x - 2, lineY, x + width + 2, lineY + 1, color);
        }
        // Above 100, two outer bars alternate every 90 milliseconds, outside the bars drawn in
        // renderEntropiWidget.
        if (entropia > 100) {
            int flash = ((System.currentTimeMillis() / 90L) % 2L) == 0L ? 0xFFFFF0CC : ENTROPIA_ARGB;
            graphics.m_280509_(x - 3, y - 3, x + width + 3, y - 2, flash);
            graphics.m_280509_(x - 3, y + height + 2, x + width + 3, y + height + 3, flash);
        }
    }

    /**
     * Three pips 13 pixels apart light at 55, 100 and 180. The third also blinks every 140
     * milliseconds once lit, and a strike pulse brightens lit pips by up to 75 percent.
     */
    private static void renderEntropiWarningPips(GuiGraphics graphics, int x, int y, int entropia, float strikePulse) {
        int[] thresholds = {55, 100, 180};
        for (int i = 0; i < thresholds.length; i++) {
            boolean lit = entropia >= thresholds[i];
            int cy = y + i * 13;
            int color = lit ? ((i >= 2 && ((System.currentTimeMillis() / 140L) % 2L) == 0L) ? 0xFFFFF0CC : ENTROPIA_ARGB) : SEGMENT_BACK;
            if (strikePulse > 0.1F && lit) {
                color = blend(color, 0xFFFFF0CC, Math.min(0.75F, strikePulse));
            }
            // Three overlapping boxes form a small cross-shaped pip, with a dark single pixel on
            // each side.
            graphics.m_280509_(x + 2, cy, x + 4, cy + 2, color);
            graphics.m_280509_(x + 1, cy + 1, x + 5, cy + 3, color);
            graphics.m_280509_(x + 2, cy + 3, x + 4, cy + 5, color);
            graphics.m_280509_(x, cy + 2, x + 1, cy + 3, 0xFF120400);
            graphics.m_280509_(x + 5, cy + 2, x + 6, cy + 3, 0xFF120400);
        }
    }

    /**
     * Shown only from 100 upward. The flash blend grows with strikePulse plus up to 0.45 as the
     * value climbs from 100 to 260, capped at 0.7.
     */
    private static void renderEntropiLimitBadge(GuiGraphics graphics, int x, int y, int entropia, float strikePulse) {
        if (entropia < 100) {
            return;
        }
        int flash = ((System.currentTimeMillis() / 120L) % 2L) == 0L ? 0xFFFFF0CC : ENTROPIA_ARGB;
        int color = blend(ENTROPIA_ARGB, flash, Math.min(0.7F, strikePulse + smoothstep(100.0F, 260.0F, entropia) * 0.45F));
        graphics.m_280509_(x + 3, y, x + 5, y + 2, color);
        graphics.m_280509_(x + 1, y + 2, x + 7, y + 6, color);
        graphics.m_280509_(x + 3, y + 6, x + 5, y + 8, color);
        graphics.m_280509_(x + 2, y + 3, x + 6, y + 5, 0xFF120400);
        graphics.m_280509_(x + 3, y + 3, x + 5, y + 5, 0xFFFFF0CC);
    }

    private static void renderFaceBackground(GuiGraphics graphics, int iconX, int iconY, int iconSize, float highGlow, float faceFlash) {
        long now = System.currentTimeMillis();
        // A sine of wall-clock time scaled into 0.56 to 1.0, with a period of about 5.2 seconds.
        float slowFlicker = 0.78F + 0.22F * (float) Math.sin(now / 820.0D);
        // The background glow needs a high value, a face flash, or both; the product term boosts
        // it when both are present.
        float backgroundAlpha = clamp01(highGlow * 0.34F * slowFlicker + faceFlash * 0.46F + highGlow * faceFlash * 0.35F);

        // Skipped at very low alpha, so nothing is drawn when idle.
        if (backgroundAlpha > 0.015F) {
            // One full turn every 18 seconds; the 44-pixel image is centred one pixel below the
            // icon centre.
            float rotation = (now % 18000L) / 18000.0F * 360.0F;
            renderRotatedTexture(graphics, ENTROPI_GLOW_BACKGROUND, iconX + iconSize / 2, iconY + iconSize / 2 + 1, 44, rotation, backgroundAlpha);
        }
    }

    private static void renderFaceOverlay(GuiGraphics graphics, int iconX, int iconY, int iconSize, float highGlow, float strikePulse, float faceFlash) {
        long now = System.currentTimeMillis();
        float slowFlicker = 0.78F + 0.22F * (float) Math.sin(now / 820.0D);
        // faceFlash has weight 1, so a strike or ambient flash alone can take the overlay to full
        // opacity.
        float faceAlpha = clamp01(highGlow * 0.18F * slowFlicker + faceFlash * 1.00F + highGlow * strikePulse * 0.42F);

        if (faceAlpha > 0.015F) {
            renderTextureAlpha(graphics, ENTROPI_GLOW, iconX, iconY, iconSize, iconSize, faceAlpha);
        }
    }

    private static void renderRotatedTexture(GuiGraphics graphics, ResourceLocation texture, int centerX, int centerY, int size, float rotationDegrees, float alpha) {
        // Pushes, moves the origin to the centre and rotates about Axis.f_252403_ by
        // rotationDegrees. Drawing at minus half the size keeps the pivot at the image centre, and
        // the pop restores the GUI pose.
        PoseStack poseStack = graphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_252880_(centerX, centerY, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationDegrees));
        renderTextureAlpha(graphics, texture, -size / 2, -size / 2, size, size, alpha);
        poseStack.m_85849_();
    }

    private static void renderTextureAlpha(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha goes through the shader colour and is reset to opaque afterwards so later GUI
        // drawing is not faded; blending is left enabled.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, clamp01(alpha));
        graphics.m_280411_(texture, x, y, width, height, 0.0F, 0.0F, 128, 128, 128, 128);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Adds the block's Entropi stat only while ClientTooltipKeys.isLeftShiftDown() reports true,
     * and only for block items with a nonzero value; negative values are shown too.
     */
    private static void addBlockEntropiaTooltip(ItemStack stack, List<Component> tooltip) {
        if (!ClientTooltipKeys.isLeftShiftDown()) {
            return;
        }

        if (stack.m_41720_() instanceof BlockItem blockItem) {
            ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(blockItem.m_40614_());
            int value = EntropiaData.blockValue(blockId);
            if (value == 0) {
                return;
            }
            insertEnchantingStatLine(tooltip, entropiaStatLine(value));
        }
    }

    /**
     * Builds the item lines from readItemLoad, with resistance taken from the local player. It
     * returns unless shouldShowEntropiItemTooltip finds at least one non-default field. Lines
     * follow a fixed order from marking and charge down to the next-step hint.
     */
    private static void addItemEntropiaTooltip(ItemStack stack, List<Component> tooltip) {
        EntropiaLoad load = readItemLoad(stack, EntropiAttributes.resistance(Minecraft.m_91087_().f_91074_));
        if (!shouldShowEntropiItemTooltip(stack, load)) {
            return;
        }
        // With no level the time is 0, so any positive activeUntil counts as running.
        long time = Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
        if (load.marked) {
            tooltip.add(entropiaLine("Entropi Marked"));
        }
        // Charge is shown for marked items even at 0, so a marked item always shows its meter.
        if (load.marked || load.charge > 0) {
            tooltip.add(entropiaLine("Limit Charge " + meter(load.charge) + " " + load.charge + "/100"));
        }
        if (load.activeUntil > time && load.activeBonus > 0) {
            // Remaining ticks rounded up to whole seconds, at least 1: 41 ticks give (41 + 19) /
            // 20 = 3.
            long seconds = Math.max(1L, (load.activeUntil - time + 19L) / 20L);
            tooltip.add(entropiaLine("Limit Break Active: +" + load.activeBonus + " " + enchantLabel(load.limitEnchant) + " (" + seconds + "s)"));
        }
        // A permanent seal shows the sealed enchantment and its fracture count on one line.
        // Without a seal, the chosen limit enchantment, if any, is shown as the seal target.
        if (load.permanentSeal) {
            String fracture = load.fractures > 0 ? " (fractured " + load.fractures + ")" : "";
            tooltip.add(entropiaLine("Forbidden Seal: " + enchantLabel(load.sealEnchant) + fracture));
        } else if (!load.limitEnchant.isEmpty()) {
            tooltip.add(Component.m_237113_("Seal Target: " + enchantLabel(load.limitEnchant)).m_130938_(style -> style.m_178520_(0x555555)));
        }
        // Fractures get their own line only without a permanent seal, because the seal line
        // already carries the count.
        if (load.fractures > 0 && !load.permanentSeal) {
            tooltip.add(Component.m_237113_("Seal Fractures: " + load.fractures).m_130938_(style -> style.m_178520_(0x555555)));
        }
        if (load.repairDebt > 0) {
            tooltip.add(Component.m_237113_("Repair Debt: " + load.repairDebt).m_130938_(style -> style.m_178520_(0x555555)));
        }
        // Scar as a percentage of stack.m_41776_(), which is floored at 1 to avoid division by
        // zero: a floor of 50 against 250 shows 20 percent.
        if (load.scarFloor > 0 && stack.m_41763_()) {
            int percent = Math.round(load.scarFloor * 100.0F / Math.max(1, stack.m_41776_()));
            tooltip.add(Component.m_237113_("Durability Scar: " + percent + "%").m_130938_(style -> style.m_178520_(0x555555)));
        }
        // Always present once the tooltip shows, even at load 0.
        tooltip.add(entropiaLine("Entropi Load " + meter(load.value) + " " + load.value));
        if (load.resisted > 0) {
            tooltip.add(entropiaLine("Entropi Resistance: -" + load.resisted));
        }
        if (!load.modifier.isEmpty()) {
            tooltip.add(entropiaLine("Entropic Trait: " + load.modifier));
        }
        if (load.corruption > 0) {
            tooltip.add(Component.m_237113_("Corruption Tier " + load.corruption + ".").m_130938_(style -> style.m_178520_(0x555555)));
        }
        if (!load.source.isEmpty()) {
            tooltip.add(Component.m_237113_("Origin: " + sourceName(load.source) + ".").m_130938_(style -> style.m_178520_(0x555555)));
        }
        if (load.forged > 0) {
            tooltip.add(Component.m_237113_("Forged under " + load.forged + " Entropi.").m_130938_(style -> style.m_178520_(0x555555)));
        }
        if (!load.flaw.isEmpty()) {
            tooltip.add(entropiaLine("Entropic Flaw: " + flawName(load.flaw)));
            tooltip.add(Component.m_237113_(flawDescription(load.flaw)).m_130938_(style -> style.m_178520_(0x555555)));
        }
        // The next-step hint appears only for marked items.
        if (load.marked) {
            tooltip.add(Component.m_237113_(nextStep(load)).m_130938_(style -> style.m_178520_(0xAA6A2A)));
        }
    }

    /**
     * Requires at least one entry in the map from EnchantmentHelper.m_44831_, then any field that
     * differs from its default. raw covers most items, and the other checks catch items that only
     * have flags or strings set.
     */
    private static boolean shouldShowEntropiItemTooltip(ItemStack stack, EntropiaLoad load) {
        if (stack.m_41619_() || EnchantmentHelper.m_44831_(stack).isEmpty()) {
            return false;
        }

        return load.raw > 0
                || load.value > 0
                || load.forged > 0
                || !load.flaw.isEmpty()
                || !load.modifier.isEmpty()
                || !load.source.isEmpty()
                || load.corruption > 0
                || load.charge > 0
                || load.activeUntil > 0L
                || load.activeBonus > 0
                || !load.limitEnchant.isEmpty()
                || load.fractures > 0
                || load.repairDebt > 0
                || load.scarFloor > 0
                || load.permanentSeal
                || !load.sealEnchant.isEmpty();
    }

    /**
     * Stabilising comes first whenever debt, fractures, scars or a load of 160 or more exist.
     * Example: charge 50, no active bonus, load 90 and no damage give the limit break hint; charge
     * 20 gives the build-charge hint.
     */
    private static String nextStep(EntropiaLoad load) {
        if (load.repairDebt > 0 || load.fractures > 0 || load.scarFloor > 0 || load.value >= 160) {
            return "Next Step: stabilize at an Entropi Damper or Anchor chamber.";
        }
        if (load.charge < 40) {
            return "Next Step: build Limit Charge in real fights or use an Anchor rite.";
        }
        if (load.charge >= 40 && load.activeBonus <= 0) {
            return "Next Step: sneak-right-click to Limit Break, then stabilize afterward.";
        }
        return "Next Step: watch the instability and return to containment after use.";
    }

    /**
     * Scans an 11 by 6 by 11 box of 726 positions, 5 blocks out horizontally and from 3 below to 2
     * above, for the Blocks.f_50201_ block, and keeps the one with the smallest squared offset.
     * Ties keep the first one found in scan order because the comparison is strict. Returns null
     * when none is found.
     */
    private static BlockPos findNearestEnchantingTable(ClientLevel level, BlockPos origin) {
        BlockPos best = null;
        int bestDistance = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -3; dy <= 2; dy++) {
                for (int dz = -5; dz <= 5; dz++) {
                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (!level.m_8055_(cursor).m_60713_(Blocks.f_50201_)) {
                        continue;
                    }
                    int distance = dx * dx + dy * dy + dz * dz;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        // Stored from cursor.m_7949_() rather than the cursor itself, whose
                        // coordinates change on every iteration.
                        best = cursor.m_7949_();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Scans a 15 by 7 by 15 box for the first damper with at least one node, queues a single
     * strike from a random node to that damper, then returns; if none is found it retries after 20
     * ticks. Example: four nodes including one governor give visualPower 90 + min(220, 72 + 20) =
     * 182 and a next scan in 28 - 8 = 20 ticks; eight or more nodes give 12 ticks.
     */
    private static void spawnContainmentArcs(ClientLevel level, BlockPos origin) {
        if (clientTicks < nextContainmentPulseTick || queuedStrikeCount() >= MAX_ACTIVE_ARCS) {
            return;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        RandomSource random = level.f_46441_;
        for (int dx = -7; dx <= 7; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -7; dz <= 7; dz++) {
                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (!level.m_8055_(cursor).m_60713_(ModContent.ENTROPI_DAMPER.get())) {
                        continue;
                    }

                    BlockPos damper = cursor.m_7949_();
                    List<BlockPos> nodes = collectContainmentNodes(level, damper);
                    if (nodes.isEmpty()) {
                        continue;
                    }

                    int nodeIndex = random.m_188503_(nodes.size());
                    int visualPower = 90 + Math.min(220, nodes.size() * 18 + containmentGovernorCount(level, damper) * 20);
                    // The damper is passed where queueStrike expects a table position, so the arc
                    // ends beside the damper and its field lookup uses that position. About 38
                    // percent of these strikes ask for a sound.
                    queueStrike(level, random, nodes.get(nodeIndex), damper, visualPower, random.m_188501_() < 0.38F);
                    nextContainmentPulseTick = clientTicks + Math.max(10, 28 - Math.min(16, nodes.size() * 2));
                    return;
                }
            }
        }
        nextContainmentPulseTick = clientTicks + 20;
    }

    /**
     * Checks 15 fixed offsets in order: four at 2 blocks on the axes, four diagonal at 2 and 2,
     * four at 4 on the axes, and three vertical at +2, -1 and +3. The returned list keeps this
     * order, and the random index picks from it.
     */
    private static List<BlockPos> collectContainmentNodes(ClientLevel level, BlockPos damper) {
        List<BlockPos> nodes = new ArrayList<>();
        int[][] offsets = {
                {2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2},
                {2, 0, 2}, {2, 0, -2}, {-2, 0, 2}, {-2, 0, -2},
                {4, 0, 0}, {-4, 0, 0}, {0, 0, 4}, {0, 0, -4},
                {0, 2, 0}, {0, -1, 0}, {0, 3, 0}
        };
        for (int[] offset : offsets) {
            BlockPos pos = damper.m_7918_(offset[0], offset[1], offset[2]);
            if (isContainmentNode(level, pos)) {
                nodes.add(pos);
            }
        }
        return nodes;
    }

    /**
     * Uses the same offsets as collectContainmentNodes. Governors are also nodes, so each one
     * raises visualPower both through the node count and through this count.
     */
    private static int containmentGovernorCount(ClientLevel level, BlockPos damper) {
        int count = 0;
        int[][] offsets = {
                {2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2},
                {2, 0, 2}, {2, 0, -2}, {-2, 0, 2}, {-2, 0, -2},
                {4, 0, 0}, {-4, 0, 0}, {0, 0, 4}, {0, 0, -4},
                {0, 2, 0}, {0, -1, 0}, {0, 3, 0}
        };
        for (int[] offset : offsets) {
            if (level.m_8055_(damper.m_7918_(offset[0], offset[1], offset[2])).m_60713_(ModContent.ENTROPI_GOVERNOR.get())) {
                count++;
            }
        }
        return count;
    }

    /**
     * A node is any of five mod blocks; each check reads the block state again at the same
     * position.
     */
    private static boolean isContainmentNode(ClientLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModContent.ENTROPI_STABILIZER.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_GOVERNOR.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_ANCHOR.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_PYLON.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_LENS.get());
    }

    /**
     * Scans a 13 by 7 by 13 box for Blocks.f_50201_ positions whose scan has a positive value and
     * a positive contributor count, drops contributors still on cooldown, and queues a burst for
     * the first table that still has any. Only one table fires per scan. The next scan waits for a
     * cooldown based on that table's value, or 12 ticks when no table qualified.
     */
    private static void spawnEntropiShelfArcs(ClientLevel level, BlockPos origin) {
        if (clientTicks < nextEntropiStrikeTick || queuedStrikeCount() >= MAX_ACTIVE_ARCS) {
            return;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        RandomSource random = level.f_46441_;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (!level.m_8055_(cursor).m_60713_(Blocks.f_50201_)) {
                        continue;
                    }

                    BlockPos tablePos = cursor.m_7949_();
                    EntropiaData.Scan scan = EntropiaData.scanTable(level, tablePos);
                    if (scan.value() <= 0 || scan.positive() <= 0) {
                        continue;
                    }

                    List<EntropiaContribution> contributors = readyContributors(collectPositiveContributors(level, tablePos));
                    if (contributors.isEmpty()) {
                        continue;
                    }

                    queueStrikeBurst(level, random, contributors, tablePos, scan.value());
                    nextEntropiStrikeTick = clientTicks + entropiStrikeCooldown(scan.value(), random);
                    return;
                }
            }
        }
        nextEntropiStrikeTick = clientTicks + 12;
    }

    /**
     * Ticks until the next shelf scan after a burst. The base is 5 at 300 or more and rises
     * through 6, 8, 10, 12, 14, 16 and 28 to 40 below 20, plus random.m_188503_ with a bound that
     * also varies by band.
     */
    private static int entropiStrikeCooldown(int value, RandomSource random) {
        if (value >= 300) {
            return 5 + random.m_188503_(7);
        }
        if (value >= 220) {
            return 6 + random.m_188503_(8);
        }
        if (value >= 160) {
            return 8 + random.m_188503_(9);
        }
        if (value >= 100) {
            return 10 + random.m_188503_(11);
        }
        if (value >= 75) {
            return 12 + random.m_188503_(13);
        }
        if (value >= 55) {
            return 14 + random.m_188503_(15);
        }
        if (value >= 40) {
            return 16 + random.m_188503_(13);
        }
        if (value >= 20) {
            return 28 + random.m_188503_(15);
        }
        return 40 + random.m_188503_(21);
    }

    /**
     * Filters the given list in place and returns the same list. A position with no cooldown entry
     * defaults to 0 and is always ready.
     */
    private static List<EntropiaContribution> readyContributors(List<EntropiaContribution> contributors) {
        contributors.removeIf(contribution -> clientTicks < SOURCE_STRIKE_COOLDOWNS.getOrDefault(contribution.pos(), 0));
        return contributors;
    }

    /**
     * Per-source wait after a strike, with a base of 14 at 300 or more up to 56 below 40. These
     * bases are longer than the table's rescan wait, so later bursts tend to pick other sources.
     */
    private static int sourceStrikeCooldown(int value, RandomSource random) {
        if (value >= 300) {
            return 14 + random.m_188503_(9);
        }
        if (value >= 220) {
            return 18 + random.m_188503_(11);
        }
        if (value >= 160) {
            return 22 + random.m_188503_(13);
        }
        if (value >= 100) {
            return 28 + random.m_188503_(15);
        }
        if (value >= 55) {
            return 34 + random.m_188503_(17);
        }
        if (value >= 40) {
            return 40 + random.m_188503_(19);
        }
        return 56 + random.m_188503_(25);
    }

    /**
     * Fires up to the burst size, limited by the free room under MAX_ACTIVE_ARCS and by the number
     * of ready sources. Sources are removed from the list as they are picked, so one burst never
     * uses a source twice. Only the first strike asks for a sound, and each used source starts its
     * own cooldown.
     */
    private static void queueStrikeBurst(ClientLevel level, RandomSource random, List<EntropiaContribution> contributors, BlockPos tablePos, int entropia) {
        int room = Math.max(0, MAX_ACTIVE_ARCS - queuedStrikeCount());
        if (room <= 0) {
            return;
        }

        int count = entropiBurstCount(entropia, random);
        count = Math.min(count, Math.min(room, contributors.size()));
        for (int i = 0; i < count; i++) {
            int index = random.m_188503_(contributors.size());
            EntropiaContribution source = contributors.remove(index);
            queueStrike(level, random, source.pos(), tablePos, entropia, i == 0);
            SOURCE_STRIKE_COOLDOWNS.put(source.pos(), clientTicks + sourceStrikeCooldown(entropia, random));
        }
    }

    /**
     * Strikes per burst: 2 or 3 from 160 upward (3 when random.m_188501_() is below 0.50 at 300 or
     * more, below 0.35 otherwise). From 40 upward it is 1 or 2 (2 when below 0.65 from 75, below
     * 0.45 from 40), and always 1 below 40.
     */
    private static int entropiBurstCount(int value, RandomSource random) {
        if (value >= 300) {
            return random.m_188501_() < 0.50F ? 3 : 2;
        }
        if (value >= 160) {
            return random.m_188501_() < 0.35F ? 3 : 2;
        }
        if (value >= 75) {
            return random.m_188501_() < 0.65F ? 2 : 1;
        }
        if (value >= 40) {
            return random.m_188501_() < 0.45F ? 2 : 1;
        }
        return 1;
    }

    /**
     * Looks only at the ring exactly two blocks out in x and z, 16 columns, at the table's height
     * and one above, 32 positions in all. It keeps each position with a positive
     * EntropiaData.blockValue, so zero and negative blocks never emit arcs.
     */
    private static List<EntropiaContribution> collectPositiveContributors(Level level, BlockPos tablePos) {
        List<EntropiaContribution> contributors = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                if (Math.max(Math.abs(dx), Math.abs(dz)) != 2) {
                    continue;
                }

                for (int dy = 0; dy <= 1; dy++) {
                    cursor.m_122178_(tablePos.m_123341_() + dx, tablePos.m_123342_() + dy, tablePos.m_123343_() + dz);
                    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(cursor).m_60734_());
                    int value = EntropiaData.blockValue(id);
                    if (value > 0) {
                        contributors.add(new EntropiaContribution(cursor.m_7949_(), value));
                    }
                }
            }
        }
        return contributors;
    }

    // Intersects the ray from the source towards the dome centre with the dome sphere and
    // keeps the hit point on the upper part of the shell.
    private static Vec3 fieldImpactAnchor(RandomSource random, Vec3 sourceAnchor, EntropiaData.TelescopeField field) {
        // The dome centre and radius here are fixed and do not depend on the beamScale used for
        // the drawn dome.
        BlockPos tablePos = field.tablePos();
        Vec3 domeCenter = new Vec3(tablePos.m_123341_() + 0.5D, tablePos.m_123342_() + 0.94D, tablePos.m_123343_() + 0.5D);
        double domeRadius = 0.64;
        Vec3 direction = domeCenter.m_82546_(sourceAnchor);
        // A source at the centre falls back to straight up, so normalising never divides by zero.
        direction = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0D, 1.0D, 0.0D) : direction.m_82541_();
        Vec3 relative = sourceAnchor.m_82546_(domeCenter);
        double b = 2.0D * relative.m_82526_(direction);
        double c = relative.m_82526_(relative) - domeRadius * domeRadius;
        // A quadratic with leading coefficient 1 in the distance along direction; a non-negative
        // discriminant means the ray meets the sphere.
        double discriminant = b * b - 4.0D * c;
        double distance = sourceAnchor.m_82554_(domeCenter);
        if (discriminant >= 0.0D) {
            double root = Math.sqrt(discriminant);
            double near = (-b - root) * 0.5D;
            double far = (-b + root) * 0.5D;
            // The near root is used when the sphere lies ahead; a positive far root alone means
            // the source is inside the sphere. When no root is positive, distance stays the full
            // gap to the centre, so the hit lands on the centre and surface falls back to straight
            // up.
            if (near > 0.0D) {
                distance = near;
            } else if (far > 0.0D) {
                distance = far;
            }
        }
        Vec3 hit = sourceAnchor.m_82549_(direction.m_82490_(distance));
        Vec3 surface = hit.m_82546_(domeCenter);
        if (surface.m_82556_() < 1.0E-6) {
            surface = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            surface = surface.m_82541_();
        }
        // Hits below 0.08 of the unit height are lifted to 0.09 while keeping their horizontal
        // heading. A source level with the centre, which would hit the equator at height 0,
        // therefore lands just above it on the visible shell.
        if (surface.f_82480_ < 0.08D) {
            Vec3 horizontal = new Vec3(surface.f_82479_, 0.0D, surface.f_82481_);
            if (horizontal.m_82556_() < 1.0E-6) {
                // A hit straight below the centre has no horizontal part, so the ray's own heading
                // is used, and after that the x axis.
                horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
            }
            if (horizontal.m_82556_() < 1.0E-6) {
                horizontal = new Vec3(1.0D, 0.0D, 0.0D);
            }
            horizontal = horizontal.m_82541_();
            surface = new Vec3(horizontal.f_82479_ * 0.996D, 0.09D, horizontal.f_82481_ * 0.996D).m_82541_();
        }
        return domeCenter.m_82549_(surface.m_82490_(domeRadius));
    }

    /**
     * Each frame scans a 15 by 10 by 15 box of 2250 positions around the player for
     * Blocks.f_50201_ and draws the field of each one whose field is active. Several tables can
     * each draw their own field.
     */
    private static void renderTelescopeFields(ClientLevel level, BlockPos origin, VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -7; dx <= 7; dx++) {
            for (int dy = -4; dy <= 5; dy++) {
                for (int dz = -7; dz <= 7; dz++) {
                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (!level.m_8055_(cursor).m_60713_(Blocks.f_50201_)) {
                        continue;
                    }
                    EntropiaData.TelescopeField field = EntropiaData.telescopeField(level, cursor.m_7949_());
                    if (field.active()) {
                        renderTelescopeField(consumer, matrix, cameraPos, field);
                    }
                }
            }
        }
    }

    private static void renderTelescopeField(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiaData.TelescopeField field) {
        long now = System.currentTimeMillis();
        // The pulse runs between 0.4 and 1.0 on wall-clock time.
        float pulse = 0.70F + 0.30F * (float) Math.sin(now / 210.0D);
        // Example: shield 40 at full pulse with no ring and no core gives 54 + 64 = 118. A formed
        // ring adds a third of its reserve and an active core a third of its stability, and the
        // total is clamped to 48 to 226.
        int alpha = Mth.m_14045_(54 + Math.round(field.shield() * 1.6F * pulse) + (field.ringFormed() ? field.ringReserve() / 3 : 0) + (field.coreActive() ? field.coreStability() / 3 : 0), 48, 226);
        float beamScale = field.beamScale();
        Vec3 telescope = new Vec3(field.telescopePos().m_123341_() + 0.5D, field.telescopePos().m_123342_() + 0.14D, field.telescopePos().m_123343_() + 0.5D);
        Vec3 book = new Vec3(field.tablePos().m_123341_() + 0.5D, field.tablePos().m_123342_() + 1.05D, field.tablePos().m_123343_() + 0.5D);
        // The radius grows 0.03 per unit of beamScale above 1, the height is 0.74 of the radius,
        // and the centre sits 0.14 below the book point. renderTelescopeDome repeats this
        // arithmetic, so both must change together.
        double domeRadius = 0.58 + Math.max(0.0D, beamScale - 1.0D) * 0.03;
        double domeHeight = domeRadius * 0.74;
        Vec3 domeCenter = book.m_82520_(0.0D, -0.14D, 0.0D);
        Vec3 domeApex = domeCenter.m_82520_(0.0D, domeHeight * 0.98D, 0.0D);
        // The ring appears only while field.ringFormed() is true.
        if (field.ringFormed()) {
            renderEnergyRing(consumer, matrix, cameraPos, field, now);
        }
        // The main beam's width grows with shield. The thin second beam is shifted in x at both
        // ends so it reads as a separate highlight.
        drawRibbon(consumer, matrix, cameraPos, telescope, domeApex, (0.102 + field.shield() / 1500.0) * beamScale, 255, 85, 0, alpha);
        drawRibbon(consumer, matrix, cameraPos, telescope.m_82520_(0.03D, 0.0D, 0.0D), domeApex.m_82520_(-0.018D, 0.0D, 0.0D), 0.032 * beamScale, 255, 230, 190, Math.max(28, alpha - 52));
        renderTelescopeDome(consumer, matrix, cameraPos, field, book, beamScale, alpha, now);
    }

    /**
     * Draws a closed loop through TELESCOPE_RING_OFFSETS at telescope height + 0.54, with a slow
     * wobble of up to 0.035, using only the x and z of each offset. Example: reserve 50 and no
     * flux draw give alpha 70 + 65 = 135. A powered ring adds spokes from every point to the
     * centre, and two circles of radius 2.02 and 1.44 turn at different speeds.
     */
    private static void renderEnergyRing(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiaData.TelescopeField field, long now) {
        double wobble = Math.sin(now / 260.0D) * 0.035D;
        double y = field.telescopePos().m_123342_() + 0.54D + wobble;
        float reserve = field.ringReserve() / 100.0F;
        int alpha = Mth.m_14045_(70 + Math.round(reserve * 130.0F) + Math.min(38, field.ringFluxDraw() / 26000), 56, 226);
        double railWidth = 0.045D + reserve * 0.050D + Math.min(0.035D, field.ringFluxDraw() / 18_000_000D);
        Vec3 center = new Vec3(field.telescopePos().m_123341_() + 0.5D, y, field.telescopePos().m_123343_() + 0.5D);
        Vec3[] points = new Vec3[EntropiaData.TELESCOPE_RING_OFFSETS.length];
        for (int i = 0; i < EntropiaData.TELESCOPE_RING_OFFSETS.length; i++) {
            int[] offset = EntropiaData.TELESCOPE_RING_OFFSETS[i];
            points[i] = new Vec3(field.telescopePos().m_123341_() + offset[0] + 0.5D, y, field.telescopePos().m_123343_() + offset[2] + 0.5D);
        }
        for (int i = 0; i < points.length; i++) {
            Vec3 a = points[i];
            // The modulo joins the last point back to the first.
            Vec3 b = points[(i + 1) % points.length];
            drawRibbon(consumer, matrix, cameraPos, a, b, railWidth, 255, 142, 24, alpha);
            drawRibbon(consumer, matrix, cameraPos, a.m_82520_(0.0D, 0.07D, 0.0D), b.m_82520_(0.0D, 0.07D, 0.0D), railWidth * 0.50D, 52, 238, 255, Math.max(36, alpha - 52));
            if (field.poweredRing()) {
                drawRibbon(consumer, matrix, cameraPos, a, center, 0.023D + reserve * 0.018D, 52, 238, 255, Math.max(44, alpha - 68));
            }
        }
        renderDomeRing(consumer, matrix, cameraPos, center, 2.02D, 0.0D, Math.max(32, alpha - 76), 255, 176, 72, now / 640.0D);
        renderDomeRing(consumer, matrix, cameraPos, center, 1.44D, 0.14D, Math.max(28, alpha - 88), 52, 238, 255, now / 510.0D);
    }

    private static void renderCoreAssembly(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiaData.TelescopeField field, long now) {
        Vec3 center = new Vec3(field.corePos().m_123341_() + 0.5D, field.corePos().m_123342_() + 0.5D, field.corePos().m_123343_() + 0.5D);
        Vec3 telescope = new Vec3(field.telescopePos().m_123341_() + 0.5D, field.telescopePos().m_123342_() + 0.56D, field.telescopePos().m_123343_() + 0.5D);
        float charge = field.coreCharge() / 1000.0F;
        float stability = field.coreStability() / 100.0F;
        int alpha = Mth.m_14045_(100 + Math.round(stability * 92.0F) + field.coreReserve() / 2, 84, 244);
        double pulse = 0.96D + Math.sin(now / 220.0D) * 0.070D + charge * 0.060D;
        double outerRadius = 2.10D + charge * 0.40D;
        double innerRadius = outerRadius * 0.72D;
        double coreGlow = 0.42D + charge * 0.16D;
        for (int[] offset : EntropiaData.CORE_STABILIZER_OFFSETS) {
            Vec3 emitter = new Vec3(field.corePos().m_123341_() + offset[0] + 0.5D, field.corePos().m_123342_() + 0.5D, field.corePos().m_123343_() + offset[2] + 0.5D);
            drawRibbon(consumer, matrix, cameraPos, emitter, center, 0.055D + stability * 0.032D, 255, 142, 24, Math.max(54, alpha - 28));
            drawRibbon(consumer, matrix, cameraPos, emitter, center, 0.024D + stability * 0.016D, 52, 238, 255, Math.max(44, alpha - 70));
        }
        if (field.piercerPresent()) {
            Vec3 piercer = new Vec3(field.piercerPos().m_123341_() + 0.5D, field.piercerPos().m_123342_() + 0.45D, field.piercerPos().m_123343_() + 0.5D);
            double pierceWidth = field.corePiercing() ? 0.14D + charge * 0.08D : 0.060D;
            int pierceAlpha = field.corePiercing() ? Math.max(82, alpha) : Math.max(34, alpha - 110);
            drawRibbon(consumer, matrix, cameraPos, piercer, center, pierceWidth, 255, 85, 0, pierceAlpha);
            drawRibbon(consumer, matrix, cameraPos, piercer, center, pierceWidth * 0.48D, 255, 236, 196, Math.max(42, pierceAlpha - 48));
            drawRibbon(consumer, matrix, cameraPos, piercer.m_82520_(0.08D, 0.0D, 0.0D), center.m_82520_(-0.04D, 0.0D, 0.0D), pierceWidth * 0.26D, 52, 238, 255, Math.max(32, pierceAlpha - 76));
        } else {
            Vec3 ghostTop = center.m_82520_(0.0D, 2.80D, 0.0D);
            drawRibbon(consumer, matrix, cameraPos, ghostTop, center, 0.040D, 70, 28, 16, 34);
        }
        drawRibbon(consumer, matrix, cameraPos, center, telescope, 0.075D + charge * 0.045D, 52, 238, 255, Math.max(56, alpha - 26));
        drawRibbon(consumer, matrix, cameraPos, center, telescope, 0.032D + charge * 0.018D, 255, 236, 196, Math.max(42, alpha - 64));
        renderSphereLattice(consumer, matrix, cameraPos, center, outerRadius * pulse, 0.040D, Math.max(40, alpha - 50), 255, 142, 24, now / 620.0D);
        renderSphereLattice(consumer, matrix, cameraPos, center, innerRadius * pulse, 0.030D, Math.max(34, alpha - 72), 52, 238, 255, -now / 520.0D);
        renderSphereLatitudeBand(consumer, matrix, cameraPos, center, outerRadius * 0.92D * pulse, 0.120D, 0.070D, Math.max(36, alpha - 60), 255, 236, 196, now / 440.0D);
        renderSphereLatitudeBand(consumer, matrix, cameraPos, center, outerRadius * 0.82D * pulse, -0.260D, 0.055D, Math.max(30, alpha - 78), 255, 142, 24, -now / 360.0D);
        renderRingPlane(consumer, matrix, cameraPos, center, outerRadius * 0.76D * pulse, 0.030D, Math.max(34, alpha - 76), 255, 176, 84, now / 430.0D, 0);
        renderRingPlane(consumer, matrix, cameraPos, center, outerRadius * 0.62D * pulse, 0.022D, Math.max(28, alpha - 90), 52, 238, 255, now / 340.0D, 1);
        renderRingPlane(consumer, matrix, cameraPos, center, outerRadius * 0.54D * pulse, 0.018D, Math.max(24, alpha - 102), 255, 236, 196, now / 280.0D, 2);
        drawRibbon(consumer, matrix, cameraPos, center.m_82520_(-coreGlow, 0.0D, 0.0D), center.m_82520_(coreGlow, 0.0D, 0.0D), 0.18D + charge * 0.06D, 255, 176, 84, Math.max(56, alpha - 38));
        drawRibbon(consumer, matrix, cameraPos, center.m_82520_(0.0D, -coreGlow, 0.0D), center.m_82520_(0.0D, coreGlow, 0.0D), 0.18D + charge * 0.06D, 52, 238, 255, Math.max(56, alpha - 38));
        drawRibbon(consumer, matrix, cameraPos, center.m_82520_(0.0D, 0.0D, -coreGlow), center.m_82520_(0.0D, 0.0D, coreGlow), 0.16D + charge * 0.05D, 255, 236, 196, Math.max(48, alpha - 56));
        renderCoreGlowShell(consumer, matrix, cameraPos, center, 0.42D + charge * 0.12D, Math.max(36, alpha - 80), 0xFFD6A4);
    }

    private static void renderSphereLattice(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double width, int alpha, int red, int green, int blue, double rotation) {
        if (alpha <= 0) {
            return;
        }

        double[] lifts = {-0.82D, -0.48D, -0.18D, 0.18D, 0.48D, 0.82D};
        for (int i = 0; i < lifts.length; i++) {
            double yNorm = lifts[i];
            double ringRadius = radius * Math.sqrt(Math.max(0.0D, 1.0D - yNorm * yNorm));
            double lift = radius * yNorm;
            renderDomeRing(consumer, matrix, cameraPos, center, ringRadius, lift, Math.max(14, alpha - i * 8), red, green, blue, rotation + i * 0.18D);
        }

        double[] xzOffsets = {-0.74D, -0.34D, 0.0D, 0.34D, 0.74D};
        for (int i = 0; i < xzOffsets.length; i++) {
            renderSphereLongitudeArc(consumer, matrix, cameraPos, center, radius, width, Math.max(18, alpha - i * 7), red, green, blue, rotation + i * 0.33D, xzOffsets[i]);
        }
    }

    private static void renderSphereLongitudeArc(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double width, int alpha, int red, int green, int blue, double rotation, double planeRotation) {
        if (alpha <= 0) {
            return;
        }

        int segments = 32;
        Vec3 previous = null;
        double cosPlane = Math.cos(planeRotation);
        double sinPlane = Math.sin(planeRotation);
        for (int i = 0; i <= segments; i++) {
            double angle = -Math.PI / 2.0D + ((double) i / segments) * Math.PI;
            double localX = Math.cos(angle) * radius;
            double localY = Math.sin(angle) * radius;
            double x = localX * cosPlane;
            double z = localX * sinPlane;
            Vec3 point = center.m_82520_(x * Math.cos(rotation) - z * Math.sin(rotation), localY, x * Math.sin(rotation) + z * Math.cos(rotation));
            if (previous != null) {
                drawRibbon(consumer, matrix, cameraPos, previous, point, width, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    private static void renderSphereLatitudeBand(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double lift, double width, int alpha, int red, int green, int blue, double rotation) {
        if (alpha <= 0) {
            return;
        }

        renderDomeRing(consumer, matrix, cameraPos, center, radius, lift, alpha, red, green, blue, rotation);
        renderDomeRing(consumer, matrix, cameraPos, center, radius * 0.96D, lift, Math.max(14, alpha - 26), red, green, blue, -rotation * 1.15D);
        renderDomeRing(consumer, matrix, cameraPos, center, radius * 1.04D, lift, Math.max(10, alpha - 42), red, green, blue, rotation * 1.24D);
    }

    private static void renderCoreGlowShell(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, int alpha, int rgb) {
        if (alpha <= 0) {
            return;
        }

        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        renderDomeRing(consumer, matrix, cameraPos, center, radius, 0.0D, alpha, red, green, blue, 0.0D);
        renderDomeRing(consumer, matrix, cameraPos, center, radius * 0.88D, 0.16D, Math.max(12, alpha - 20), red, green, blue, 1.20D);
        renderDomeRing(consumer, matrix, cameraPos, center, radius * 0.88D, -0.16D, Math.max(12, alpha - 20), red, green, blue, -1.20D);
    }

    private static void renderRingPlane(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double width, int alpha, int red, int green, int blue, double rotation, int plane) {
        if (alpha <= 0) {
            return;
        }

        int segments = 28;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double angle = ((double) i / segments) * Math.PI * 2.0D + rotation;
            double c = Math.cos(angle) * radius;
            double s = Math.sin(angle) * radius;
            Vec3 point;
            if (plane == 1) {
                point = center.m_82520_(0.0D, c, s);
            } else if (plane == 2) {
                point = center.m_82520_(c, s, 0.0D);
            } else {
                point = center.m_82520_(c, 0.0D, s);
            }
            if (previous != null) {
                drawRibbon(consumer, matrix, cameraPos, previous, point, width, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    private static void renderOctahedronShell(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, int outerAlpha, int outerR, int outerG, int outerB, int innerR, int innerG, int innerB) {
        Vec3 top = center.m_82520_(0.0D, radius, 0.0D);
        Vec3 bottom = center.m_82520_(0.0D, -radius, 0.0D);
        Vec3 east = center.m_82520_(radius, 0.0D, 0.0D);
        Vec3 west = center.m_82520_(-radius, 0.0D, 0.0D);
        Vec3 south = center.m_82520_(0.0D, 0.0D, radius);
        Vec3 north = center.m_82520_(0.0D, 0.0D, -radius);

        Vec3[] rim = {east, south, west, north};
        for (int i = 0; i < rim.length; i++) {
            Vec3 a = rim[i];
            Vec3 b = rim[(i + 1) % rim.length];
            drawRibbon(consumer, matrix, cameraPos, a, b, 0.022D, outerR, outerG, outerB, outerAlpha);
            drawRibbon(consumer, matrix, cameraPos, top, a, 0.018D, innerR, innerG, innerB, Math.max(20, outerAlpha - 26));
            drawRibbon(consumer, matrix, cameraPos, bottom, a, 0.018D, innerR, innerG, innerB, Math.max(20, outerAlpha - 26));
        }
    }

    /**
     * 28 segments use 29 points, so the last point returns to the first angle and the ring closes.
     * The width is fixed at 0.035 whatever the radius.
     */
    private static void renderDomeRing(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double lift, int alpha, int red, int green, int blue, double rotation) {
        if (alpha <= 0) {
            return;
        }

        int segments = 28;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double angle = ((double) i / segments) * Math.PI * 2.0D + rotation;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, lift, Math.sin(angle) * radius);
            if (previous != null) {
                drawRibbon(consumer, matrix, cameraPos, previous, point, 0.035D, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    /**
     * Layers the dome: plates, a lettered band at 0.6 of its height, two tilted rune bands turning
     * in opposite directions, and ripples for strikes on this table.
     */
    private static void renderTelescopeDome(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiaData.TelescopeField field, Vec3 book, float beamScale, int alpha, long now) {
        double radius = 0.58 + Math.max(0.0D, beamScale - 1.0D) * 0.03;
        double height = radius * 0.74;
        Vec3 domeCenter = book.m_82520_(0.0D, -0.14D, 0.0D);
        renderTriangulatedDome(consumer, matrix, cameraPos, domeCenter, radius, height, Math.max(28, alpha - 46), 0.0D);
        renderDomeNameBand(consumer, matrix, cameraPos, domeCenter, radius * 1.04D, height * 0.60D, Math.max(18, alpha - 76), now);
        renderDomeRuneBand(consumer, matrix, cameraPos, domeCenter, radius * 1.08D, height, Math.max(14, alpha - 88), 255, 188, 76, -now / 920.0D, 0.18D, 0.0D);
        renderDomeRuneBand(consumer, matrix, cameraPos, domeCenter, radius * 0.94D, height * 0.92D, Math.max(10, alpha - 102), 120, 245, 255, now / 860.0D, -0.20D, Math.PI / 2.0D);
        renderDomeImpactRipples(consumer, matrix, cameraPos, field.tablePos(), domeCenter, radius, now);
    }

    /**
     * Builds five rings at fixed fractions of a quarter turn, each cos(polar) times radius across
     * and sin(polar) times height up, so the dome is a flattened half ellipsoid. Neighbouring
     * rings are joined by two triangles per segment, the top ring is fanned to the apex, and the
     * base ring gets an outline. The top ring sits at 0.94, about 0.094 of the radius across, so
     * the fan closes the small opening.
     */
    private static void renderTriangulatedDome(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double height, int alpha, double rotation) {
        if (alpha <= 0) {
            return;
        }

        int segments = 24;
        double[] ringFractions = {0.00D, 0.24D, 0.48D, 0.72D, 0.94D};
        List<Vec3[]> rings = new ArrayList<>();
        for (int i = 0; i < ringFractions.length; i++) {
            double fraction = ringFractions[i];
            double polar = fraction * (Math.PI / 2.0D);
            double ringRadius = Math.cos(polar) * radius;
            double lift = Math.sin(polar) * height;
            // Every other ring is offset by half a segment so the plates interlock.
            double phase = rotation + ((i & 1) == 0 ? 0.0D : (Math.PI / segments));
            Vec3[] ring = new Vec3[segments];
            for (int s = 0; s < segments; s++) {
                double angle = Math.PI * 2.0D * s / segments + phase;
                ring[s] = center.m_82520_(Math.cos(angle) * ringRadius, lift, Math.sin(angle) * ringRadius);
            }
            rings.add(ring);
        }

        for (int i = 0; i < rings.size() - 1; i++) {
            Vec3[] lower = rings.get(i);
            Vec3[] upper = rings.get(i + 1);
            // Each higher band is 7 alpha dimmer, floored at 18.
            int plateAlpha = Math.max(18, alpha - i * 7);
            for (int s = 0; s < segments; s++) {
                Vec3 lowerA = lower[s];
                Vec3 lowerB = lower[(s + 1) % segments];
                Vec3 upperA = upper[s];
                Vec3 upperB = upper[(s + 1) % segments];
                // About one plate in seven takes the alternate colour. The pattern shifts by three
                // per band so the accents do not line up vertically.
                boolean cyanAccent = ((s + i * 3) % 7) == 0;
                int red = cyanAccent ? 0xA0 : 0xFF;
                int green = cyanAccent ? 0xEE : 0xD2;
                int blue = cyanAccent ? 0xFF : 0x58;
                drawDomeTrianglePlate(consumer, matrix, lowerA, lowerB, upperA, red, green, blue, plateAlpha);
                drawDomeTrianglePlate(consumer, matrix, lowerB, upperB, upperA, red, green, blue, Math.max(14, plateAlpha - 6));
                // Every third segment, shifted per band, also gets a thin seam from the lower to
                // the upper ring.
                if (((s + i) % 3) == 0) {
                    drawRibbon(consumer, matrix, cameraPos, lowerA, upperA, 0.007D, 255, 236, 196, Math.max(8, plateAlpha - 18));
                }
            }
        }

        Vec3 apex = center.m_82520_(0.0D, height, 0.0D);
        Vec3[] topRing = rings.get(rings.size() - 1);
        for (int s = 0; s < segments; s++) {
            Vec3 a = topRing[s];
            Vec3 b = topRing[(s + 1) % segments];
            drawDomeTrianglePlate(consumer, matrix, a, b, apex, 0xFF, 0xE4, 0x80, Math.max(14, alpha - 34));
        }

        Vec3[] base = rings.get(0);
        for (int s = 0; s < segments; s++) {
            Vec3 a = base[s];
            Vec3 b = base[(s + 1) % segments];
            drawRibbon(consumer, matrix, cameraPos, a, b, 0.012D, 255, 190, 86, Math.max(12, alpha - 42));
        }
    }

    // Emits the triangle as two degenerate quads, one per winding, so it shows from both sides.
    private static void drawDomeTrianglePlate(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, int red, int green, int blue, int alpha) {
        // The reversed copy is 4 alpha dimmer, floored at 8.
        if (alpha <= 0) {
            return;
        }

        consumer.m_252986_(matrix, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_)
                .m_6122_(red, green, blue, Math.max(8, alpha - 4))
                .m_5752_();
        consumer.m_252986_(matrix, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_)
                .m_6122_(red, green, blue, Math.max(8, alpha - 4))
                .m_5752_();
        consumer.m_252986_(matrix, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .m_6122_(red, green, blue, Math.max(8, alpha - 4))
                .m_5752_();
        consumer.m_252986_(matrix, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .m_6122_(red, green, blue, Math.max(8, alpha - 4))
                .m_5752_();
    }

    /**
     * Spaces each character of the fixed text evenly around the ring, turning one radian per 1180
     * milliseconds. Each is drawn with renderDomeLetter using the ring tangent as right and world
     * up as up, so letters stand upright along the band at 0.07 of the radius.
     */
    private static void renderDomeNameBand(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double lift, int alpha, long now) {
        if (alpha <= 0) {
            return;
        }

        String text = "VESTALIUM";
        double rotation = now / 1180.0D;
        double charStep = Math.PI * 2.0D / text.length();
        for (int i = 0; i < text.length(); i++) {
            double angle = rotation + i * charStep;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            Vec3 tangent = new Vec3(-Math.sin(angle), 0.0D, Math.cos(angle));
            Vec3 glyphCenter = center.m_82549_(radial.m_82490_(radius)).m_82520_(0.0D, lift, 0.0D);
            renderDomeLetter(consumer, matrix, cameraPos, glyphCenter, tangent, new Vec3(0.0D, 1.0D, 0.0D), text.charAt(i), radius * 0.070D, Math.max(10, alpha - (i % 3) * 6));
        }
    }

    /**
     * Strokes use glyph coordinates from about -0.42 to 0.42, scaled by size; characters without a
     * case draw nothing.
     */
    private static void renderDomeLetter(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, Vec3 right, Vec3 up, char letter, double size, int alpha) {
        switch (letter) {
            case 'A' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.34D, -0.38D, 0.0D, 0.40D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.0D, 0.40D, 0.34D, -0.38D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.24D, 0.02D, 0.24D, -0.18D, size, alpha);
            }
            case 'E' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.36D, 0.36D, 0.28D, 0.36D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.36D, 0.36D, -0.06D, 0.0D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.06D, 0.0D, 0.28D, -0.02D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.32D, -0.36D, 0.32D, -0.36D, size, Math.max(8, alpha - 10));
            }
            case 'I' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.28D, 0.36D, 0.28D, 0.36D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.0D, 0.36D, 0.0D, -0.36D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.22D, -0.36D, 0.22D, -0.36D, size, alpha);
            }
            case 'L' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.34D, 0.40D, -0.34D, -0.36D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.34D, -0.36D, 0.30D, -0.10D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.05D, 0.08D, 0.30D, -0.10D, size, Math.max(8, alpha - 18));
            }
            case 'M' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.42D, 0.30D, 0.42D, 0.30D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.42D, -0.30D, 0.42D, -0.30D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.28D, 0.30D, -0.42D, -0.30D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.28D, 0.30D, 0.42D, -0.30D, size, alpha);
            }
            case 'S' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.34D, 0.34D, -0.28D, 0.18D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.28D, 0.18D, 0.18D, -0.04D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.18D, -0.04D, -0.34D, -0.34D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.14D, 0.40D, 0.36D, -0.34D, size, Math.max(8, alpha - 28));
            }
            case 'T' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.40D, 0.30D, 0.40D, 0.30D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.0D, 0.30D, -0.18D, -0.42D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.0D, 0.30D, 0.22D, -0.36D, size, Math.max(8, alpha - 18));
            }
            case 'U' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.36D, 0.34D, -0.12D, -0.34D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.12D, -0.34D, 0.36D, 0.18D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.36D, 0.34D, 0.36D, 0.34D, size, Math.max(8, alpha - 20));
            }
            case 'V' -> {
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.36D, 0.36D, 0.0D, -0.40D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, 0.0D, -0.40D, 0.36D, 0.36D, size, alpha);
                drawGlyphStroke(consumer, matrix, cameraPos, center, right, up, -0.18D, 0.05D, 0.18D, 0.05D, size, Math.max(8, alpha - 20));
            }
            default -> {
            }
        }
    }

    private static void drawGlyphStroke(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, Vec3 right, Vec3 up, double x0, double y0, double x1, double y1, double size, int alpha) {
        // Maps glyph coordinates to world space as center plus right times x times size plus up
        // times y times size. Example: a band radius of 0.624 gives size 0.0437 and an outer width
        // of 0.0033, which is raised to the 0.004 floor.
        Vec3 a = center.m_82549_(right.m_82490_(x0 * size)).m_82549_(up.m_82490_(y0 * size));
        Vec3 b = center.m_82549_(right.m_82490_(x1 * size)).m_82549_(up.m_82490_(y1 * size));
        drawRibbon(consumer, matrix, cameraPos, a, b, Math.max(0.004D, size * 0.075D), 255, 236, 196, alpha);
        drawRibbon(consumer, matrix, cameraPos, a, b, Math.max(0.002D, size * 0.035D), 255, 120, 32, Math.max(8, alpha - 30));
    }

    /**
     * Places 18 points on a circle with a small vertical wobble, rotates them about the vertical
     * by yawOffset, then tilts them by mixing height with the rotated z, and lifts the band to
     * 0.46 of the height. It draws every other chord, a short outward tick from each chord
     * midpoint, and a skip chord from every third point to the point two ahead.
     */
    private static void renderDomeRuneBand(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double radius, double height, int alpha, int red, int green, int blue, double rotation, double tilt, double yawOffset) {
        if (alpha <= 0) {
            return;
        }

        int glyphs = 18;
        Vec3[] ring = new Vec3[glyphs];
        double cosTilt = Math.cos(tilt);
        double sinTilt = Math.sin(tilt);
        double cosYaw = Math.cos(yawOffset);
        double sinYaw = Math.sin(yawOffset);
        for (int i = 0; i < glyphs; i++) {
            double angle = (Math.PI * 2.0D * i / glyphs) + rotation;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = Math.sin(angle * 2.0D + rotation * 0.35D) * height * 0.08D;
            double rx = x * cosYaw - z * sinYaw;
            double rz = x * sinYaw + z * cosYaw;
            double ry = y * cosTilt - rz * sinTilt;
            double rrz = y * sinTilt + rz * cosTilt;
            ring[i] = center.m_82520_(rx, height * 0.46D + ry, rrz);
        }

        for (int i = 0; i < glyphs; i++) {
            Vec3 a = ring[i];
            Vec3 b = ring[(i + 1) % glyphs];
            if ((i & 1) == 0) {
                drawRibbon(consumer, matrix, cameraPos, a, b, 0.010D, red, green, blue, alpha);
            }

            Vec3 mid = a.m_82549_(b).m_82490_(0.5D);
            Vec3 outward = mid.m_82546_(center).m_82541_();
            Vec3 tickEnd = mid.m_82549_(outward.m_82490_(0.065D));
            drawRibbon(consumer, matrix, cameraPos, mid, tickEnd, 0.008D, red, green, blue, Math.max(10, alpha - 20));
            if ((i % 3) == 0) {
                Vec3 c = ring[(i + 2) % glyphs];
                drawRibbon(consumer, matrix, cameraPos, a, c, 0.006D, red, green, blue, Math.max(8, alpha - 36));
            }
        }
    }

    /**
     * For each arc on this table that is still bright enough, draws two rings around the impact
     * point that widen by 0.018 per tick of age from 0.045. The outer ring is 0.08 wider and
     * dimmer, and each ring stops once it passes 0.68 of the radius.
     */
    private static void renderDomeImpactRipples(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, BlockPos tablePos, Vec3 center, double radius, long now) {
        for (EntropiArc arc : ACTIVE_ARCS) {
            if (!arc.tablePos.equals(tablePos)) {
                continue;
            }

            float flash = strikeFade(arc) * strikeHotness(arc);
            if (flash <= 0.02F) {
                continue;
            }

            Vec3 surface = arc.impact.m_82546_(center);
            if (surface.m_82556_() < 1.0E-6) {
                continue;
            }
            Vec3 normal = surface.m_82541_();
            // Tangents are built from the impact direction and world up, with the x axis as
            // fallback when the impact is straight above or below.
            Vec3 tangentA = normal.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            if (tangentA.m_82556_() < 1.0E-6) {
                tangentA = normal.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
            }
            tangentA = tangentA.m_82541_();
            Vec3 tangentB = normal.m_82537_(tangentA).m_82541_();
            // The ripple follows the impact's own distance from the centre, not the dome radius
            // passed in.
            double shellRadius = surface.m_82553_();
            double growth = 0.045D + arc.age * 0.018D;
            double maxGrowth = radius * 0.68D;
            for (int layer = 0; layer < 2; layer++) {
                double rippleRadius = growth + layer * 0.080D;
                if (rippleRadius > maxGrowth) {
                    continue;
                }
                renderSurfaceRipple(consumer, matrix, cameraPos, center, shellRadius, normal, tangentA, tangentB, rippleRadius, 0.010D + layer * 0.002D, Math.round((255.0F - layer * 40.0F) * flash), layer == 0 ? 255 : 120, layer == 0 ? 236 : 245, layer == 0 ? 196 : 255, now / 400.0D + layer * 0.20D);
            }
        }
    }

    private static void renderSurfaceRipple(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 center, double shellRadius, Vec3 normal, Vec3 tangentA, Vec3 tangentB, double rippleRadius, double width, int alpha, int red, int green, int blue, double rotation) {
        if (alpha <= 0) {
            return;
        }

        int segments = 18;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double angle = (Math.PI * 2.0D * i / segments) + rotation;
            Vec3 offset = tangentA.m_82490_(Math.cos(angle) * rippleRadius).m_82549_(tangentB.m_82490_(Math.sin(angle) * rippleRadius));
            // Each offset point is pushed back to shellRadius from the centre so the ripple wraps
            // onto the sphere. Points more than 0.12 of it below the centre break the line,
            // leaving a gap instead of a chord across the base.
            Vec3 point = center.m_82549_(normal.m_82490_(shellRadius).m_82549_(offset).m_82541_().m_82490_(shellRadius));
            if (point.f_82480_ < center.f_82480_ - shellRadius * 0.12D) {
                previous = null;
                continue;
            }
            if (previous != null) {
                drawRibbon(consumer, matrix, cameraPos, previous, point, width, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    /**
     * Ages active arcs and removes them at their lifetime, then moves due pending arcs into the
     * active list. A due arc leaves pending even when the active list is full, so it is dropped
     * rather than delayed.
     */
    private static void tickEntropiArcs() {
        Iterator<EntropiArc> iterator = ACTIVE_ARCS.iterator();
        while (iterator.hasNext()) {
            EntropiArc arc = iterator.next();
            arc.age++;
            if (arc.age >= arc.lifetime) {
                iterator.remove();
            }
        }
        Iterator<PendingEntropiStrike> pendingIterator = PENDING_ARCS.iterator();
        while (pendingIterator.hasNext()) {
            PendingEntropiStrike pending = pendingIterator.next();
            if (clientTicks >= pending.strikeTick()) {
                if (ACTIVE_ARCS.size() < MAX_ACTIVE_ARCS) {
                    ACTIVE_ARCS.add(pending.arc());
                }
                pendingIterator.remove();
            }
        }
        // The purge runs every 40 ticks; between purges, expired entries are simply treated as
        // ready by readyContributors.
        if (clientTicks % 40 == 0) {
            SOURCE_STRIKE_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= clientTicks);
        }
    }

    private static int queuedStrikeCount() {
        return ACTIVE_ARCS.size() + PENDING_ARCS.size();
    }

    /**
     * Builds a whole strike up front from a fresh seed, so bolt shape, forks and impact spokes can
     * all be reproduced from arc.seed. If the target has an active field, strikeInterceptionChance
     * percent of strikes end on the dome and have their value reduced, never below 15. The arc is
     * queued STRIKE_SOUND_LEAD_TICKS ahead, while the sound, if allowed and not rate-limited,
     * plays now at the target.
     */
    private static void queueStrike(ClientLevel level, RandomSource random, BlockPos source, BlockPos tablePos, int entropia, boolean playSound) {
        int seed = random.m_188502_();
        RandomSource strikeRandom = RandomSource.m_216335_(seed);
        Vec3 sourceAnchor = sourceAnchor(source, tablePos);
        Vec3 targetAnchor = tableAnchor(sourceAnchor, tablePos);
        EntropiaData.TelescopeField field = EntropiaData.telescopeField(level, tablePos);
        // Interception rolls on the shared random and geometry uses strikeRandom, so the
        // interception roll does not shift the bolt shape.
        if (field.active() && random.m_188503_(100) < field.strikeInterceptionChance()) {
            targetAnchor = fieldImpactAnchor(strikeRandom, sourceAnchor, field);
            entropia = Math.max(15, entropia - field.entropiReductionFor(entropia, entropia));
        }
        List<Vec3> points = createBoltPoints(strikeRandom, sourceAnchor, targetAnchor, entropia);
        List<EntropiFork> forks = createForks(strikeRandom, points, entropia);
        EntropiArc arc = new EntropiArc(points, forks, targetAnchor, tablePos, entropia, seed, entropiStrikeLifetime(entropia, random));
        // The sound plays immediately; the visible strike follows a few ticks later.
        PENDING_ARCS.add(new PendingEntropiStrike(arc, clientTicks + STRIKE_SOUND_LEAD_TICKS));
        Minecraft minecraft = Minecraft.m_91087_();
        // The mute applies only to strikes aimed at an active field.
        boolean mutedByDome = muteDomeLightning && field.active();
        if (playSound && !mutedByDome && minecraft.f_91073_ != null && clientTicks >= nextEntropiZapSoundTick) {
            // Example: a strike of 120 plays at 0.21 + 0.05 = 0.26; the cap of 0.41 is reached at
            // 480.
            float volume = Math.min(0.41F, 0.21F + entropia / 2400.0F);
            float pitch = 0.84F + random.m_188501_() * 0.34F;
            minecraft.f_91073_.m_7785_(targetAnchor.f_82479_, targetAnchor.f_82480_, targetAnchor.f_82481_, ModContent.ENTROPI_ZAP.get(), SoundSource.BLOCKS, volume, pitch, false);
            nextEntropiZapSoundTick = clientTicks + STRIKE_SOUND_LEAD_TICKS;
        }
    }

    /**
     * Lifetime in ticks: a base of 24 from 220 upward, 23 from 100, and 22 below, plus
     * random.m_188503_(2).
     */
    private static int entropiStrikeLifetime(int value, RandomSource random) {
        if (value >= 220) {
            return 24 + random.m_188503_(2);
        }
        if (value >= 100) {
            return 23 + random.m_188503_(2);
        }
        return 22 + random.m_188503_(2);
    }

    /**
     * Starts the bolt 0.58 from the source block's centre at height 0.64, moved toward the point
     * 0.92 above the table position, so it leaves from the side nearest the table. Coincident
     * points fall back to +z.
     */
    private static Vec3 sourceAnchor(BlockPos source, BlockPos tablePos) {
        Vec3 sourceCenter = new Vec3(source.m_123341_() + 0.5D, source.m_123342_() + 0.64D, source.m_123343_() + 0.5D);
        Vec3 tableCenter = new Vec3(tablePos.m_123341_() + 0.5D, tablePos.m_123342_() + 0.92D, tablePos.m_123343_() + 0.5D);
        Vec3 direction = tableCenter.m_82546_(sourceCenter);
        direction = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
        return sourceCenter.m_82549_(direction.m_82490_(0.58D));
    }

    /**
     * Ends the bolt 0.16 short of the table point at height 0.96, along the incoming direction.
     */
    private static Vec3 tableAnchor(Vec3 sourceAnchor, BlockPos tablePos) {
        Vec3 tableCenter = new Vec3(tablePos.m_123341_() + 0.5D, tablePos.m_123342_() + 0.96D, tablePos.m_123343_() + 0.5D);
        Vec3 direction = tableCenter.m_82546_(sourceAnchor);
        direction = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
        return tableCenter.m_82546_(direction.m_82490_(0.16D));
    }

    /**
     * Splits the straight path into 4 plus random.m_188503_(3) segments, one more from 160 and at
     * most 8, and pushes every interior point sideways in alternating directions plus a random
     * lift. The offsets scale with sin(progress * pi), so the endpoints stay exact and the middle
     * wanders most. Example: length 2.5 at value 80 gives violence 0.1375 + 0.05 = 0.1875, inside
     * the 0.12 to 0.34 clamp.
     */
    private static List<Vec3> createBoltPoints(RandomSource random, Vec3 start, Vec3 end, int entropia) {
        Vec3 direction = end.m_82546_(start);
        double distance = Math.max(0.1D, direction.m_82553_());
        Vec3 unit = direction.m_82541_();
        // A horizontal perpendicular; a vertical bolt falls back to the x axis, and lift is built
        // from both.
        Vec3 side = new Vec3(-unit.f_82481_, 0.0D, unit.f_82479_);
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();
        Vec3 lift = unit.m_82537_(side);
        if (lift.m_82556_() < 1.0E-6) {
            lift = new Vec3(0.0D, 1.0D, 0.0D);
        }
        lift = lift.m_82541_();
        int segments = Math.min(8, 4 + random.m_188503_(3) + (entropia >= 160 ? 1 : 0));
        double violence = Math.min(0.34D, Math.max(0.12D, distance * 0.055D + entropia / 1600.0D));
        List<Vec3> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double progress = (double) i / segments;
            Vec3 point = start.m_82549_(direction.m_82490_(progress));
            if (i != 0 && i != segments) {
                double middle = Math.sin(progress * Math.PI);
                double alternating = (i & 1) == 0 ? 1.0D : -1.0D;
                double sideOffset = alternating * (0.08D + random.m_188500_() * violence) * middle;
                double liftOffset = (random.m_188500_() - 0.5D) * violence * 0.82D * middle;
                point = point.m_82549_(side.m_82490_(sideOffset)).m_82549_(lift.m_82490_(liftOffset));
            }
            points.add(point);
        }
        return points;
    }

    /**
     * Needs at least five points so each root has a neighbour on both sides. There are
     * random.m_188503_(3) forks from 220, random.m_188503_(2) from 75, and none below. Roots are
     * chosen among points 1 to 3, and each fork steps sideways twice by 0.55 of its reach with a
     * small lift, from root to kink to tip.
     */
    private static List<EntropiFork> createForks(RandomSource random, List<Vec3> points, int entropia) {
        List<EntropiFork> forks = new ArrayList<>();
        if (points.size() < 5) {
            return forks;
        }
        int count = entropia >= 220 ? random.m_188503_(3) : entropia >= 75 ? random.m_188503_(2) : 0;
        for (int i = 0; i < count; i++) {
            int rootIndex = 1 + random.m_188503_(Math.min(3, points.size() - 2));
            Vec3 root = points.get(rootIndex);
            Vec3 before = points.get(rootIndex - 1);
            Vec3 after = points.get(rootIndex + 1);
            Vec3 direction = after.m_82546_(before);
            Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
            if (side.m_82556_() < 1.0E-6) {
                side = new Vec3(1.0D, 0.0D, 0.0D);
            }
            side = side.m_82541_();
            Vec3 lift = direction.m_82537_(side);
            if (lift.m_82556_() < 1.0E-6) {
                lift = new Vec3(0.0D, 1.0D, 0.0D);
            }
            lift = lift.m_82541_();
            double sign = random.m_188499_() ? 1.0D : -1.0D;
            double reach = 0.12D + random.m_188500_() * 0.18D;
            Vec3 kink = root.m_82549_(side.m_82490_(sign * reach * 0.55D)).m_82549_(lift.m_82490_((random.m_188500_() - 0.5D) * reach * 0.55D));
            Vec3 tip = kink.m_82549_(side.m_82490_(sign * reach * 0.55D)).m_82549_(lift.m_82490_((random.m_188500_() - 0.5D) * reach * 0.50D));
            forks.add(new EntropiFork(root, kink, tip));
        }
        return forks;
    }

    /**
     * Draws each segment three times, as a wide dim glow, a body and a narrow bright core, with
     * widths growing with value up to 220 and with hotness. Segment i is 2.5 percent narrower per
     * index, and each ribbon narrows to about 0.82 of its start width, so the bolt thins toward
     * its end.
     */
    private static void renderEntropiArc(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiArc arc) {
        float flash = strikeFade(arc);
        if (flash <= 0.01F) {
            return;
        }

        float hot = strikeHotness(arc);
        double force = Math.min(1.0D, arc.entropia / 220.0D);
        double pulse = 0.72D + hot * 0.44D;
        double glowWidth = (0.060D + force * 0.040D) * pulse;
        double bodyWidth = (0.025D + force * 0.017D) * pulse;
        double coreWidth = (0.008D + force * 0.007D) * (0.75D + hot * 0.42D);
        for (int i = 0; i < arc.points.size() - 1; i++) {
            Vec3 a = arc.points.get(i);
            Vec3 b = arc.points.get(i + 1);
            double taper = 1.0D - i * 0.025D;
            drawTaperedRibbon(consumer, matrix, cameraPos, a, b, glowWidth * taper, glowWidth * 0.82D * taper, 255, 85, 0, Math.round(255.0F * flash * 0.18F));
            drawTaperedRibbon(consumer, matrix, cameraPos, a, b, bodyWidth * taper, bodyWidth * 0.84D * taper, 255, 85, 0, Math.round(255.0F * flash * 0.70F));
            drawTaperedRibbon(consumer, matrix, cameraPos, a, b, coreWidth * taper, coreWidth * 0.82D * taper, 255, 236, 196, Math.round(255.0F * flash * hot));
        }
        for (EntropiFork fork : arc.forks) {
            renderFork(consumer, matrix, cameraPos, fork, glowWidth, bodyWidth, coreWidth, flash, hot);
        }
        renderImpactFlare(consumer, matrix, cameraPos, arc);
    }

    /**
     * Progress runs from 0 to 1 over lifetime - 1 ticks. The first 10 percent stays at full, then
     * the curve falls to 0. Example: lifetime 23 at age 11 gives progress 0.5, smoothstep about
     * 0.417, decay 0.583 and a fade of about 0.384.
     */
    private static float strikeFade(EntropiArc arc) {
        float progress = arc.age / Math.max(1.0F, arc.lifetime - 1.0F);
        if (progress <= 0.10F) {
            return 1.0F;
        }
        float decay = 1.0F - smoothstep(0.10F, 1.0F, progress);
        return 0.18F * decay + 0.82F * decay * decay;
    }

    private static float strikeHotness(EntropiArc arc) {
        float progress = arc.age / Math.max(1.0F, arc.lifetime - 1.0F);
        // 1 at birth and 0 once 58 percent of the lifetime has passed, so the core fades well
        // before the body.
        return 1.0F - smoothstep(0.00F, 0.58F, progress);
    }

    /**
     * The brightest hotness times fade among arcs on this table, or 0 when there are none.
     */
    private static float tableStrikePulse(BlockPos tablePos) {
        float pulse = 0.0F;
        for (EntropiArc arc : ACTIVE_ARCS) {
            if (!arc.tablePos.equals(tablePos)) {
                continue;
            }
            pulse = Math.max(pulse, strikeHotness(arc) * strikeFade(arc));
        }
        return pulse;
    }

    private static float tableFaceFlash(BlockPos tablePos) {
        float flash = 0.0F;
        for (EntropiArc arc : ACTIVE_ARCS) {
            if (!arc.tablePos.equals(tablePos)) {
                continue;
            }
            float progress = arc.age / Math.max(1.0F, arc.lifetime - 1.0F);
            // The flash ramps up over the first 14 percent of the arc's life instead of starting
            // at full.
            float rise = smoothstep(0.00F, 0.14F, progress);
            flash = Math.max(flash, rise * strikeFade(arc));
        }
        return flash;
    }

    // Periodic idle flash of the face icon; faster and brighter with more Entropi and more contributing blocks.
    private static float entropiAmbientFlash(int entropia, int contributorCount) {
        // Returns 0 only when the value is below 35 and there are also fewer than 3 contributors;
        // either condition alone enables the pulse.
        if (entropia < 35 && contributorCount < 3) {
            return 0.0F;
        }
        float entropyHeat = smoothstep(35.0F, 220.0F, entropia);
        float densityHeat = smoothstep(1.0F, 12.0F, contributorCount);
        // Example: value 127.5 and 6 contributors give heats of 0.5 and about 0.432, so the period
        // is round(43.6) = 44 ticks and the window round(5.8) = 6 ticks, at a strength of about
        // 0.72. Adding contributorCount to the phase offsets tables that have different counts.
        int period = Math.max(8, Math.round(76.0F - entropyHeat * 44.0F - densityHeat * 24.0F));
        int width = Math.max(3, Math.min(9, Math.round(3.0F + entropyHeat * 3.0F + densityHeat * 3.0F)));
        int phase = Math.floorMod(clientTicks + contributorCount * 5, period);
        float flash = pulseWindow(phase, width);
        // From 160 with at least 6 contributors, a second, faster pulse at 70 percent strength can
        // overlap the first.
        if (entropia >= 160 && contributorCount >= 6) {
            int secondaryPhase = Math.floorMod(clientTicks + contributorCount * 11, Math.max(7, period / 2 + 3));
            flash = Math.max(flash, pulseWindow(secondaryPhase, Math.max(2, width - 2)) * 0.70F);
        }
        return flash * clamp01(0.34F + entropyHeat * 0.46F + densityHeat * 0.34F);
    }

    /**
     * Returns a short flash for phases below width and 0 after. The rise completes by 20 percent
     * of the window and the decay starts at 18 percent, so with width 6, phase 0 gives 0 and phase
     * 1 gives nearly full.
     */
    private static float pulseWindow(int phase, int width) {
        if (phase >= width) {
            return 0.0F;
        }

        float progress = phase / Math.max(1.0F, width - 1.0F);
        float rise = smoothstep(0.0F, 0.20F, progress);
        float decay = 1.0F - smoothstep(0.18F, 1.0F, progress);
        return rise * decay;
    }

    private static int tableStrikeBonus(BlockPos tablePos) {
        int strikes = 0;
        for (EntropiArc arc : ACTIVE_ARCS) {
            // Adds 10 per arc on this table that is still above the fade cutoff used for drawing.
            if (arc.tablePos.equals(tablePos) && strikeFade(arc) > 0.01F) {
                strikes++;
            }
        }
        return strikes * 10;
    }

    /**
     * Full for the first 5 percent of the life and gone by 32 percent, so the flare is much
     * shorter than the bolt.
     */
    private static float impactFade(EntropiArc arc) {
        float progress = arc.age / Math.max(1.0F, arc.lifetime - 1.0F);
        if (progress <= 0.05F) {
            return 1.0F;
        }
        float decay = 1.0F - smoothstep(0.05F, 0.32F, progress);
        return decay * decay;
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // Clamps before the cubic so values outside the edges give exactly 0 or 1; every caller
        // passes distinct edges.
        float t = Math.max(0.0F, Math.min(1.0F, (value - edge0) / (edge1 - edge0)));
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Draws both legs of a fork at fixed fractions of the bolt widths, widening from the tip to
     * the root where it joins the bolt, with lower alphas than the main bolt.
     */
    private static void renderFork(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiFork fork, double glowWidth, double bodyWidth, double coreWidth, float flash, float hot) {
        int glowAlpha = Math.round(255.0F * flash * 0.12F);
        int bodyAlpha = Math.round(255.0F * flash * 0.48F);
        int coreAlpha = Math.round(255.0F * flash * hot * 0.68F);
        drawTaperedRibbon(consumer, matrix, cameraPos, fork.tip, fork.kink, glowWidth * 0.45D, glowWidth * 0.62D, 255, 85, 0, glowAlpha);
        drawTaperedRibbon(consumer, matrix, cameraPos, fork.kink, fork.root, glowWidth * 0.62D, glowWidth * 0.72D, 255, 85, 0, glowAlpha);
        drawTaperedRibbon(consumer, matrix, cameraPos, fork.tip, fork.kink, bodyWidth * 0.45D, bodyWidth * 0.62D, 255, 85, 0, bodyAlpha);
        drawTaperedRibbon(consumer, matrix, cameraPos, fork.kink, fork.root, bodyWidth * 0.62D, bodyWidth * 0.74D, 255, 85, 0, bodyAlpha);
        drawTaperedRibbon(consumer, matrix, cameraPos, fork.tip, fork.kink, coreWidth * 0.45D, coreWidth * 0.58D, 255, 236, 196, coreAlpha);
        drawTaperedRibbon(consumer, matrix, cameraPos, fork.kink, fork.root, coreWidth * 0.58D, coreWidth * 0.68D, 255, 236, 196, coreAlpha);
    }

    private static void renderImpactFlare(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, EntropiArc arc) {
        float flash = impactFade(arc);
        if (flash <= 0.01F) {
            return;
        }

        // The flare grows by 0.01 per tick of age from 0.052.
        double growth = 0.052D + arc.age * 0.010D;
        // Seeded from the arc's seed so the spoke angles stay the same every frame instead of
        // flickering.
        RandomSource random = RandomSource.m_216335_(arc.seed * 13L + 71L);
        int spokes = arc.entropia >= 220 ? 5 : 4;
        for (int i = 0; i < spokes; i++) {
            double angle = (Math.PI * 2.0D * i / spokes) + random.m_188500_() * 0.45D;
            Vec3 end = arc.impact.m_82520_(Math.cos(angle) * growth, (random.m_188500_() - 0.35D) * growth * 0.35D, Math.sin(angle) * growth);
            drawRibbon(consumer, matrix, cameraPos, arc.impact, end, 0.024D, 255, 85, 0, Math.round(255.0F * flash * 0.25F));
            drawRibbon(consumer, matrix, cameraPos, arc.impact, end, 0.007D, 255, 232, 184, Math.round(255.0F * flash * 0.58F));
        }
    }

    private static void drawTaperedRibbon(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 a, Vec3 b, double startWidth, double endWidth, int red, int green, int blue, int alpha) {
        // Same quad as drawRibbon but with a separate half-width at each end; skips zero alpha and
        // zero-length segments.
        if (alpha <= 0) {
            return;
        }

        Vec3 direction = b.m_82546_(a);
        if (direction.m_82556_() < 1.0E-6) {
            return;
        }
        Vec3 middle = a.m_82549_(b).m_82490_(0.5D);
        Vec3 toCamera = cameraPos.m_82546_(middle);
        // The side comes from the segment and the direction to the camera. When they are parallel
        // it falls back to world up, then to the x axis.
        Vec3 side = direction.m_82537_(toCamera);
        if (side.m_82556_() < 1.0E-6) {
            side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();
        Vec3 startSide = side.m_82490_(startWidth * 0.5D);
        Vec3 endSide = side.m_82490_(endWidth * 0.5D);
        Vec3 a1 = a.m_82549_(startSide);
        Vec3 a2 = a.m_82546_(startSide);
        Vec3 b1 = b.m_82549_(endSide);
        Vec3 b2 = b.m_82546_(endSide);
        consumer.m_252986_(matrix, (float) a1.f_82479_, (float) a1.f_82480_, (float) a1.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) a2.f_82479_, (float) a2.f_82480_, (float) a2.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
    }

    // Camera-facing quad from a to b.
    private static void drawRibbon(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPos, Vec3 a, Vec3 b, double width, int red, int green, int blue, int alpha) {
        // Skips zero alpha and zero-length segments; the width is split into half on each side of
        // the line.
        if (alpha <= 0) {
            return;
        }

        Vec3 direction = b.m_82546_(a);
        if (direction.m_82556_() < 1.0E-6) {
            return;
        }
        Vec3 middle = a.m_82549_(b).m_82490_(0.5D);
        Vec3 toCamera = cameraPos.m_82546_(middle);
        // Built from the segment and the view direction so the quad turns toward the camera; the
        // same fallbacks as in drawTaperedRibbon apply when the two line up.
        Vec3 side = direction.m_82537_(toCamera);
        if (side.m_82556_() < 1.0E-6) {
            side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_().m_82490_(width * 0.5D);
        Vec3 a1 = a.m_82549_(side);
        Vec3 a2 = a.m_82546_(side);
        Vec3 b1 = b.m_82549_(side);
        Vec3 b2 = b.m_82546_(side);
        consumer.m_252986_(matrix, (float) a1.f_82479_, (float) a1.f_82480_, (float) a1.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
        consumer.m_252986_(matrix, (float) a2.f_82479_, (float) a2.f_82480_, (float) a2.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
    }

    private static int scanTable(Level level, BlockPos tablePos) {
        return EntropiaData.scanTable(level, tablePos).value();
    }

    // Places the line after the existing "Enchanting Stats:" block, or appends a new block.
    private static void insertEnchantingStatLine(List<Component> tooltip, Component line) {
        // The header is matched by exact text, and the new line goes after the run of lines
        // isEnchantingStatLine accepts, so it joins the end of that block. Without a header, a new
        // header and the line are appended at the end.
        int statsIndex = -1;
        for (int i = 0; i < tooltip.size(); i++) {
            if (tooltip.get(i).getString().equals("Enchanting Stats:")) {
                statsIndex = i;
                break;
            }
        }
        if (statsIndex < 0) {
            tooltip.add(Component.m_237113_("Enchanting Stats:").m_130938_(style -> style.m_178520_(0xFFAA00)));
            tooltip.add(line);
            return;
        }
        int insertIndex = statsIndex + 1;
        while (insertIndex < tooltip.size() && isEnchantingStatLine(tooltip.get(insertIndex).getString())) {
            insertIndex++;
        }
        tooltip.add(insertIndex, line);
    }

    /**
     * A line counts as a stat line if it starts with a dash after trimming or mentions one of the
     * listed stat words in any case.
     */
    private static boolean isEnchantingStatLine(String text) {
        String trimmed = text.trim().toLowerCase(Locale.ROOT);
        return trimmed.startsWith("- ")
                || trimmed.contains("eterna")
                || trimmed.contains("quanta")
                || trimmed.contains("arcana")
                || trimmed.contains("rectification")
                || trimmed.contains("clue");
    }

    /**
     * Example: 12 gives " - Entropi: +12.00%"; a negative value keeps its minus sign and gets no
     * plus.
     */
    private static Component entropiaStatLine(int value) {
        String sign = value > 0 ? "+" : "";
        return entropiaLine(" - Entropi: " + sign + String.format(Locale.ROOT, "%.2f", (double) value) + "%");
    }

    /**
     * Zero and negatives print as plain numbers; only positives get "+".
     */
    private static String signed(int value) {
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    private static MutableComponent entropiaLine(String text) {
        return Component.m_237113_(text).m_130938_(style -> style.m_131148_(ENTROPIA_TEXT));
    }

    /**
     * Fixed description lines come first, then the current value and contributor count, field
     * details when a field is active, and the overload line above 100.
     */
    private static List<Component> entropiTooltip(int value, int contributorCount, EntropiaData.TelescopeField field) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237113_("Entropi").m_130938_(style -> style.m_131148_(ENTROPIA_TEXT)).m_7220_(Component.m_237113_(" - Chaotic Instability").m_130940_(ChatFormatting.WHITE)));
        tooltip.add(Component.m_237113_("Makes powerful enchanting more volatile.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Raises the chance of Entropic flaws and backlash.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("More Entropi blocks make the table flash and strike more often.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Current: " + value + "%").m_130938_(style -> style.m_131148_(ENTROPIA_TEXT))
                .m_7220_(Component.m_237113_("   Contributors: " + contributorCount).m_130940_(ChatFormatting.DARK_GRAY)));
        if (field != null && field.active()) {
            tooltip.add(Component.m_237113_("Entropi Shield: -" + field.maxReductionPercent() + "% Entropi reduction")
                    .m_130938_(style -> style.m_178520_(0xFFB070)));
            tooltip.add(Component.m_237113_("Calibration: Quanta " + signed(field.quantaOffset()) + " / Arcana " + signed(field.arcanaOffset()))
                    .m_130940_(ChatFormatting.GRAY));
            if (field.coreActive()) {
                // Core charge is divided by 10 with integer division, so 734 reads as 73 percent.
                tooltip.add(Component.m_237113_("Entropi Core: " + field.coreCharge() / 10 + "% usage, " + field.coreBigEmitterCount() + "/4 big" + (field.corePiercing() ? ", Precision +" + field.corePrecision() : ", pierce offline"))
                        .m_130938_(style -> style.m_178520_(0x91F7FF)));
            }
            if (field.ringFormed()) {
                tooltip.add(Component.m_237113_("Energy Ring: " + field.ringReserve() + "% reserve, +" + field.ringShield() + "% shield")
                        .m_130938_(style -> style.m_178520_(0x43EEFF)));
            }
            tooltip.add(Component.m_237113_("Field softens strike arcs and cannot edit Eterna.").m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (value > 100) {
            tooltip.add(Component.m_237113_("Overload: +" + EntropiaData.overload(value) + "%").m_130938_(style -> style.m_131148_(ENTROPIA_TEXT)));
            tooltip.add(Component.m_237113_("Overload pushes flaws harder and makes the storm more violent.").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Overload begins above 100%.").m_130940_(ChatFormatting.DARK_GRAY));
        }
        return tooltip;
    }

    private static String entropiBand(int value) {
        if (value >= 160) {
            return "Rupturing";
        }
        if (value >= 130) {
            return "Catastrophic";
        }
        if (value >= 100) {
            return "Overloaded";
        }
        if (value >= 75) {
            return "Critical";
        }
        if (value >= 55) {
            return "Volatile";
        }
        if (value >= 35) {
            return "Unstable";
        }
        if (value > 0) {
            return "Stirring";
        }
        return "Quiet";
    }

    private static boolean isMouseInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Half-open: the right and bottom edges count as outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static int withAlpha(int rgb, float alpha) {
        return (Math.round(clamp01(alpha) * 255.0F) << 24) | (rgb & 0xFFFFFF);
    }

    // Blends the RGB channels towards the target, keeping the base alpha.
    private static int blend(int base, int target, float amount) {
        // amount is not clamped; callers keep it within 0 to 1 with Math.min. Example: 0xFF2A0B00
        // toward ENTROPIA_ARGB at 0.5 gives red 149 and green 48, so 0xFF953000.
        int a = base >>> 24 & 0xFF;
        int br = base >>> 16 & 0xFF;
        int bg = base >>> 8 & 0xFF;
        int bb = base & 0xFF;
        int tr = target >>> 16 & 0xFF;
        int tg = target >>> 8 & 0xFF;
        int tb = target & 0xFF;
        int r = Math.round(br + (tr - br) * amount);
        int g = Math.round(bg + (tg - bg) * amount);
        int b = Math.round(bb + (tb - bb) * amount);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Natural load comes from levels over each enchantment's cap, 6 per level, or 9 per level once
     * the level is 20 or more, plus 3 per level from 10 upward. Example: level 7 with cap 5 adds
     * 12; level 12 with cap 5 adds 42 + 9 = 51. The tag then adds its own terms, and raw takes the
     * larger of natural plus affix or forged before adding the rest.
     */
    private static EntropiaLoad readItemLoad(ItemStack stack, int resistance) {
        CompoundTag tag = stack.m_41783_();
        int naturalLoad = 0;
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            // Entries with no registry id are skipped.
            if (id == null) {
                continue;
            }
            int cap = allowedTooltipCap(entry.getKey(), id, tag);
            int level = Math.max(0, entry.getValue());
            if (level > cap) {
                naturalLoad += (level - cap) * (level >= 20 ? 9 : 6);
            }
            if (level >= 10) {
                naturalLoad += (level - 9) * 3;
            }
        }
        int forged = 0;
        int volatileLoad = 0;
        int fractureLoad = 0;
        int debtLoad = 0;
        int affixLoad = 0;
        int scarFloor = 0;
        String flaw = "";
        String modifier = "";
        String source = "";
        int corruption = 0;
        if (tag != null) {
            forged = Math.max(0, tag.m_128451_("ff_entropia"));
            // Instability counts half, each fracture 18, repair debt one eighth, and a scar floor
            // adds at least 1.
            volatileLoad = Math.max(0, tag.m_128451_("ff_entropia_instability")) / 2;
            fractureLoad = Math.max(0, tag.m_128451_("ff_seal_fractures")) * 18;
            debtLoad = Math.max(0, tag.m_128451_("ff_repair_debt")) / 8;
            scarFloor = Math.max(0, tag.m_128451_("ff_entropia_scar_floor"));
            if (scarFloor > 0) {
                debtLoad += Math.max(1, scarFloor / 16);
            }
            flaw = tag.m_128461_("ff_entropic_flaw");
            modifier = tag.m_128461_("ff_entropic_mod");
            source = tag.m_128461_("ff_entropia_source");
            corruption = tag.m_128451_("ff_entropia_corruption");
            // Rough extra load from Apotheosis affix data, detected by substrings of the item NBT.
            String text = tag.toString().toLowerCase(Locale.ROOT);
            // Each substring is tested on the whole tag text separately, so one entry can match
            // several tests and their amounts add up.
            if (text.contains("apotheosis")) {
                affixLoad += 12;
            }
            if (text.contains("socket")) {
                affixLoad += 18;
            }
            if (text.contains("gem")) {
                affixLoad += 12;
            }
            if (text.contains("loot_pinata") || text.contains("pinata")) {
                affixLoad += 35;
            }
            if (text.contains("apotheosis:breaker/special/radial") || text.contains("apotheosis:radial") || text.contains("radial")) {
                affixLoad += 42;
            }
            if (text.contains("armor_pierce") || text.contains("armor_shred")) {
                affixLoad += 24;
            }
            if (text.contains("capturing")) {
                affixLoad += 35;
            }
        }
        // Example: natural 51, affix 12, forged 40, one fracture and no other terms give
        // clampLoad(63 + 18); resisted is whatever EntropiAttributes.reduce removed.
        int raw = EntropiaData.clampLoad(Math.max(naturalLoad + affixLoad, forged) + volatileLoad + fractureLoad + debtLoad);
        int effective = EntropiAttributes.reduce(raw, resistance);
        // Without a tag, every limit and seal field keeps its default and the stack is not marked.
        if (tag == null) {
            return new EntropiaLoad(effective, raw, raw - effective, forged, flaw, modifier, source, corruption, false, 0, 0L, 0, "", 0, 0, scarFloor, false, "");
        }
        // Charge is clamped to 0 to 100 here, so the tooltip meter never shows more.
        return new EntropiaLoad(effective, raw, raw - effective, forged, flaw, modifier, source, corruption, EntropiInstabilityEvents.isMarkedForUi(stack), Math.max(0, Math.min(100, tag.m_128451_("ff_limit_charge"))), tag.m_128454_("ff_limit_active_until"), Math.max(0, tag.m_128451_("ff_limit_bonus")), tag.m_128461_("ff_limit_enchant"), Math.max(0, tag.m_128451_("ff_seal_fractures")), Math.max(0, tag.m_128451_("ff_repair_debt")), scarFloor, tag.m_128471_("ff_permanent_seal"), tag.m_128461_("ff_permanent_seal_enchant"));
    }

    private static int allowedTooltipCap(Enchantment enchantment, ResourceLocation id, CompoundTag tag) {
        // Uses the fixed table when the id is listed, otherwise enchantment.m_6586_(). A permanent
        // seal on this exact enchantment allows one extra level before load.
        int cap = VANILLA_CAPS.getOrDefault(id.toString(), enchantment.m_6586_());
        if (tag != null && tag.m_128471_("ff_permanent_seal") && id.toString().equals(tag.m_128461_("ff_permanent_seal_enchant"))) {
            return cap + 1;
        }
        return cap;
    }

    private static String meter(int value) {
        // Example: 46 rounds to 5 filled cells; values over 100 fill all ten and append the
        // overload amount.
        int filled = Math.max(0, Math.min(10, Math.round(value / 10.0F)));
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < 10; i++) {
            builder.append(i < filled ? '|' : '.');
        }
        builder.append(']');
        if (value > 100) {
            builder.append('+').append(EntropiaData.overload(value));
        }
        return builder.toString();
    }

    private static String flawName(String flaw) {
        // Unknown keys are shown raw.
        return switch (flaw) {
            case "fractured_matrix" -> "Fractured Matrix";
            case "cinder_static" -> "Cinder Static";
            case "gnawing_lattice" -> "Gnawing Lattice";
            case "void_slag" -> "Void Slag";
            case "hexing_feedback" -> "Hexing Feedback";
            case "orange_static" -> "Orange Static";
            case "shelfstorm_scarring" -> "Scarring";
            case "absolute_collapse" -> "Absolute Collapse";
            default -> flaw;
        };
    }

    private static String flawDescription(String flaw) {
        // Unknown keys get a generic line.
        return switch (flaw) {
            case "fractured_matrix" -> "Can desync or suppress enchantments when instability rises.";
            case "cinder_static" -> "Builds heat and can ignite the wielder under strain.";
            case "gnawing_lattice" -> "Feeds on hunger first, then durability, XP, and health if neglected.";
            case "void_slag" -> "Slows movement and creates harmless fake inventory echoes.";
            case "hexing_feedback" -> "Can spread Entropi pressure and curse feedback at high load.";
            case "orange_static" -> "Discharges into enemies, then may arc back into the wielder.";
            case "shelfstorm_scarring" -> "Scars durability and makes repairs less complete over time.";
            case "absolute_collapse" -> "Severely fractures, drains XP, and can permanently degrade the item.";
            default -> "Unknown Entropi flaw.";
        };
    }

    private static String sourceName(String source) {
        // Unknown sources fall back to titleCaseKey.
        return switch (source) {
            case "enchanting_table" -> "Entropi Enchanting";
            case "limit_break" -> "Limit Break";
            case "anchor_imprint", "anchor_storage_imprint" -> "Anchor Imprint";
            case "hexing_feedback" -> "Hexing Feedback";
            default -> titleCaseKey(source);
        };
    }

    private static String titleCaseKey(String key) {
        if (key == null || key.isEmpty()) {
            return "Unknown";
        }

        // Example: "foo:bar-baz" becomes "Foo Bar Baz". Only first letters are raised, and null,
        // empty or separator-only keys give "Unknown".
        String cleaned = key.replace(':', '_').replace('-', '_');
        StringBuilder builder = new StringBuilder();
        for (String part : cleaned.split("_")) {
            if (part.isEmpty()) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.length() == 0 ? "Unknown" : builder.toString();
    }

    private static String enchantLabel(String id) {
        // Prefers the registered enchantment's translated name when ResourceLocation.m_135820_
        // returns a value and the registry has it. Otherwise it builds a label from the path, so
        // "mod:fire_blade" gives "Fire Blade", and returns id itself if nothing is left.
        if (id == null || id.isEmpty()) {
            return "Unselected";
        }

        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(rl);
            if (ench != null) {
                return Component.m_237115_(ench.m_44704_()).getString();
            }
        }
        int split = id.indexOf(':');
        String path = split >= 0 ? id.substring(split + 1) : id;
        String[] parts = path.split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.length() == 0 ? id : builder.toString();
    }

    // Reads an int field from the screen or its superclasses, trying the mapped name first, then the runtime name.
    private static OptionalInt readScreenInt(Screen screen, String deobfName, String runtimeName) {
        // Walks from the screen's class up the superclass chain and stops at the first field
        // either name finds. A failure on one class is ignored and the next is tried; an empty
        // result lets callers fall back to centred defaults.
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : new String[]{deobfName, runtimeName}) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return OptionalInt.of(field.getInt(screen));
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        return OptionalInt.empty();
    }

    /**
     * value is the load after resistance, raw the load before it, and resisted their difference.
     */
    private record EntropiaLoad(
            int value,
            int raw,
            int resisted,
            int forged,
            String flaw,
            String modifier,
            String source,
            int corruption,
            boolean marked,
            int charge,
            long activeUntil,
            int activeBonus,
            String limitEnchant,
            int fractures,
            int repairDebt,
            int scarFloor,
            boolean permanentSeal,
            String sealEnchant
    ) {
    }

    /**
     * Every field but age is fixed at creation. tablePos ties the arc to the widget and ripples
     * for that position, which for containment strikes is the damper.
     */
    private static final class EntropiArc {
        private final List<Vec3> points;
        private final List<EntropiFork> forks;
        private final Vec3 impact;
        private final BlockPos tablePos;
        private final int entropia;
        private final int seed;
        private final int lifetime;
        /**
         * Advanced only by tickEntropiArcs; fade, hotness and flare growth are all computed from
         * age against lifetime.
         */
        private int age;

        private EntropiArc(List<Vec3> points, List<EntropiFork> forks, Vec3 impact, BlockPos tablePos, int entropia, int seed, int lifetime) {
            this.points = points;
            this.forks = forks;
            this.impact = impact;
            this.tablePos = tablePos;
            this.entropia = entropia;
            this.seed = seed;
            this.lifetime = lifetime;
        }
    }

    private record EntropiFork(Vec3 root, Vec3 kink, Vec3 tip) {
    }

    /**
     * strikeTick is the clientTicks value at which the arc moves to the active list.
     */
    private record PendingEntropiStrike(EntropiArc arc, int strikeTick) {
    }

    /**
     * One positive-valued block found around a table; its position is the key in the cooldown map.
     */
    private record EntropiaContribution(BlockPos pos, int value) {
    }
}
