/*
 * Draws a client-side status panel for the core block at one fixed position. Each frame it reads
 * charge, stability and last draw from the core's block entity and the structure frame from
 * EntropiaData. From these it works out two unlock tiers and a precision bonus, and lays them out
 * as status cards, two bars, an info box, a hint line and hover tooltips. The Guide and Hide
 * buttons forward to EntropiHologramClient and copy its status text back into the screen. Any
 * missing level or block entity reads as zero, so the panel then shows its offline and incomplete
 * states.
 */
package net.dorvavan.ffapothentropia.client.screen;

import java.util.List;
import java.util.Locale;

import net.dorvavan.ffapothentropia.EntropiaData;
import net.dorvavan.ffapothentropia.client.EntropiHologramClient;
import net.dorvavan.ffapothentropia.client.widget.EntropiTexturedButton;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class EntropiCoreScreen extends Screen {
    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 238;
    private static final int SCREEN_MARGIN = 8;

    private final BlockPos corePos;
    /**
     * Holds the last hologram status message shown on the bottom line. Each Guide or Hide press
     * replaces it, and it lasts only as long as this screen instance.
     */
    private String status = "Core status ready.";

    public EntropiCoreScreen(BlockPos corePos) {
        super(Component.m_237113_("Entropi Core"));
        this.corePos = corePos.m_7949_();
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        int left = panelLeft();
        int top = panelTop();
        // All three buttons sit on one row at top + 210, which is 28 pixels above the panel's
        // bottom edge. Guide and Hide are on the left and Close is right-aligned.
        m_142416_(new EntropiTexturedButton(left + 18, top + PANEL_HEIGHT - 28, 50, 18, Component.m_237113_("Guide"), b -> showGuide()));
        m_142416_(new EntropiTexturedButton(left + 72, top + PANEL_HEIGHT - 28, 42, 18, Component.m_237113_("Hide"), b -> hideGuide()));
        m_142416_(new EntropiTexturedButton(left + PANEL_WIDTH - 58, top + PANEL_HEIGHT - 28, 46, 18, Component.m_237113_("Close"), b -> m_7379_()));
    }

    private void showGuide() {
        // The guide is anchored to a position derived from the core position, not to the core
        // position itself.
        EntropiHologramClient.showCurrent(this.corePos.m_6625_(9));
        this.status = EntropiHologramClient.statusText();
    }

    private void hideGuide() {
        EntropiHologramClient.hide();
        this.status = EntropiHologramClient.statusText();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int left = panelLeft();
        int top = panelTop();
        long t = System.currentTimeMillis();
        // The glow pulses between 6 and 54 over about 1.6 seconds (2π × 260 ms). drawPanel adds it
        // to the divider colour's low byte, and 0x06 + 54 stays below 0x100, so it never carries
        // into the next channel.
        int glow = (int)(30.0D + 24.0D * Math.sin(t / 260.0D));
        drawPanel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, glow);

        graphics.m_280056_(this.f_96547_, "ENTROPI CORE", left + 18, top + 16, 0xFFFFB070, false);
        Level level = level();
        EntropiaData.CoreFrame frame = level == null ? EntropiaData.CoreFrame.EMPTY : EntropiaData.coreFrame(level, this.corePos);
        int charge = charge();
        int stability = stability();
        // Tier one needs a valid frame, charge of at least 160 and stability of at least 35.
        // Piercing adds stricter charge and stability floors, and it needs the upper emitter with
        // at least 2% reserve.
        boolean unlocked = frame.valid() && charge >= 160 && stability >= 35;
        boolean penetrateUnlocked = unlocked && frame.piercerPresent()
            && frame.piercerReservePercent() >= 2 && charge >= 220 && stability >= 45;
        // For example, stability 60, charge 440 and reserve 50 give 5 + 4 + 2 = 11. The result is
        // clamped to 0..16 and stays 0 unless piercing is unlocked.
        int precision = penetrateUnlocked ? Math.max(0, Math.min(16, (stability / 12) + (charge / 110) + (frame.piercerReservePercent() / 25))) : 0;

        // Without a valid frame it falls back to searching below the core for the telescope. The
        // table is searched only if a telescope was found, so the card reads "not linked" when
        // either is absent.
        BlockPos telescopePos = frame.valid() ? frame.telescopePos() : EntropiaData.findTelescopeBelow(level, this.corePos);
        BlockPos tablePos = telescopePos == null ? null : EntropiaData.findTableBelow(level, telescopePos);

        int contentLeft = left + 18;
        int contentRight = left + PANEL_WIDTH - 18;
        int contentWidth = contentRight - contentLeft;
        int topStatusY = top + 40;
        // With the 294-pixel content width this gives two 143-pixel cards with an 8-pixel gap.
        int statusCardW = (contentWidth - 8) / 2;
        drawBox(graphics, contentLeft, topStatusY, statusCardW, 36, 0xAA210905, frame.valid() ? 0x664FFF8A : 0x66FF8A35);
        drawFit(graphics, frame.valid() ? "Relay stack: complete" : "Relay stack: incomplete",
            contentLeft + 8, topStatusY + 7, statusCardW - 16, frame.valid() ? 0xFFB8FFCB : 0xFFFF8A35);
        drawFit(graphics, tablePos == null ? "Table: not linked" : "Table: " + coords(tablePos),
            contentLeft + 8, topStatusY + 21, statusCardW - 16, tablePos == null ? 0xFF8A6A55 : 0xFFB8FFCB);

        int statusCard2X = contentLeft + statusCardW + 8;
        drawBox(graphics, statusCard2X, topStatusY, statusCardW, 36, 0xAA210905, penetrateUnlocked ? 0x66FFD7A3 : 0x665C1D06);
        drawFit(graphics, unlocked ? "Core: active" : (frame.valid() ? "Core: charging" : "Core: offline"),
            statusCard2X + 8, topStatusY + 7, statusCardW - 16, unlocked ? 0xFFFFB070 : 0xFF8A6A55);
        drawFit(graphics, penetrateUnlocked ? "Pierce online   Precision +" + precision : "Pierce offline   Precision +0",
            statusCard2X + 8, topStatusY + 21, statusCardW - 16, penetrateUnlocked ? 0xFF91F7FF : 0xFF8A6A55);

        int barY = top + 88;
        drawBar(graphics, contentLeft, barY, 136, 10, charge, 1000, 0xFFFF5500, 0xFFFFC08A);
        // Charge is kept in tenths of a percent, which is why the bar's maximum is 1000 and both
        // values are divided by 10. Charge 450 shows as 45%.
        graphics.m_280056_(f_96547_, "Charge " + (charge / 10) + "% / cap " + (frame.chargeCap() / 10) + "%", contentLeft + 148, barY - 1, charge >= 220 ? 0xFFFFB070 : 0xFF8A6A55, false);
        drawBar(graphics, contentLeft, barY + 20, 136, 10, stability, 100, 0xFF43EEFF, 0xFFE6FFFF);
        graphics.m_280056_(f_96547_, "Stability " + stability + "%", contentLeft + 148, barY + 19, stability >= 45 ? 0xFF91F7FF : 0xFF8A6A55, false);

        int topInfoY = top + 132;
        drawBox(graphics, contentLeft, topInfoY, contentWidth, 46, 0x77120400, 0x335C1D06);
        drawFit(graphics, "Stabilizers: " + frame.emitterCount() + "/4", contentLeft + 8, topInfoY + 7, 84, frame.valid() ? 0xFFB8FFCB : 0xFFFF8A35);
        drawFit(graphics, "Big: " + frame.bigEmitterCount() + "/4", contentLeft + 108, topInfoY + 7, 78,
            frame.bigEmitterCount() >= 4 ? 0xFFFFD7A3 : 0xFFE6D4B8);
        drawFit(graphics, "Reserve: " + frame.reservePercent() + "%  Draw " + compactEnergy(lastDraw()),
            contentLeft + 190, topInfoY + 7, contentWidth - 198, 0xFFE6D4B8);
        drawFit(graphics, "Upper emitter: " + (frame.piercerPresent() ? frame.piercerReservePercent() + "% reserve" : "missing"),
            contentLeft + 8, topInfoY + 25, 150, frame.piercerPresent() ? 0xFF91F7FF : 0xFFAA5555);
        drawFit(graphics, "Relay: " + (penetrateUnlocked ? "piercing" : (unlocked ? "formed" : (frame.valid() ? "charging" : "incomplete"))),
            contentLeft + 172, topInfoY + 25, contentWidth - 180,
            penetrateUnlocked ? 0xFFFFD7A3 : (unlocked ? 0xFFFFB070 : 0xFF8A6A55));

        String effect;
        if (penetrateUnlocked) {
            effect = "Pierce beam is passing through Core > Lens > Damper > Anchor > Telescope.";
        } else if (unlocked) {
            effect = "Core formed. Feed the upper beam emitter to begin piercing.";
        } else if (frame.valid()) {
            effect = "Feed the distant stabilizer emitters to charge the containment core.";
        } else {
            effect = "Build Telescope > Anchor > Damper > 2 air > Lens > Core.";
        }
        // The hint follows the highest tier reached: piercing first, then formed, then charging,
        // and build instructions when the frame is invalid.
        drawFit(graphics, effect, contentLeft, top + 187, contentWidth, 0xFFCC7A2A);
        drawFit(graphics, status, contentLeft, top + 201, contentWidth, 0xFFAA6A2A);

        // Tooltips are drawn after the widgets so they appear on top of the buttons.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The two hover bands are 18 pixels tall and start at topInfoY and topInfoY + 20. The
        // 2-pixel gap between them shows no tooltip.
        if (isInside(mouseX, mouseY, contentLeft, topInfoY, contentWidth, 18)) {
            graphics.m_280666_(this.f_96547_, List.of(
                Component.m_237113_("Core stabilizers").m_130940_(ChatFormatting.GOLD),
                Component.m_237113_("Place 4 Entropi Ring Emitters seven blocks from the Core center.").m_130940_(ChatFormatting.GRAY),
                Component.m_237113_("Each completed 3x3 face raises the Core charge cap by 20%.").m_130940_(ChatFormatting.DARK_GRAY)
            ), mouseX, mouseY);
        } else if (isInside(mouseX, mouseY, contentLeft, topInfoY + 20, contentWidth, 18)) {
            graphics.m_280666_(this.f_96547_, List.of(
                Component.m_237113_("Upper Beam Emitter").m_130940_(ChatFormatting.AQUA),
                Component.m_237113_("Place the beam emitter five blocks above the Core.").m_130940_(ChatFormatting.GRAY),
                Component.m_237113_("It pushes the pierce beam through Core > Lens > Damper > Anchor > Telescope.").m_130940_(ChatFormatting.DARK_GRAY)
            ), mouseX, mouseY);
        }
    }

    private void drawPanel(GuiGraphics graphics, int left, int top, int width, int height, int glow) {
        // The panel is built in layers. An outer fill comes first, then an inner fill inset by one
        // pixel, then orange top and bottom lines, dark side lines and finally the glowing divider
        // under the title.
        graphics.m_280509_(left, top, left + width, top + height, 0xE8070201);
        graphics.m_280509_(left + 1, top + 1, left + width - 1, top + height - 1, 0xE3180604);
        graphics.m_280509_(left, top, left + width, top + 1, 0xFFFF5500);
        graphics.m_280509_(left, top + height - 1, left + width, top + height, 0xFFFF5500);
        graphics.m_280509_(left, top, left + 1, top + height, 0xFF120400);
        graphics.m_280509_(left + width - 1, top, left + width, top + height, 0xFF120400);
        graphics.m_280509_(left + 14, top + 34, left + width - 14, top + 35, 0xFF5C1D06 + Math.max(0, glow));
    }

    /**
     * Only the top edge takes the caller's colour. The other three sides always use the same dark
     * translucent colour.
     */
    private void drawBox(GuiGraphics graphics, int x, int y, int w, int h, int fill, int edge) {
        graphics.m_280509_(x, y, x + w, y + h, fill);
        graphics.m_280509_(x, y, x + w, y + 1, edge);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x55120B00);
        graphics.m_280509_(x, y, x + 1, y + h, 0x55120B00);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x55120B00);
    }

    private void drawFit(GuiGraphics graphics, String value, int x, int y, int width, int color) {
        graphics.m_280056_(this.f_96547_, fit(value, width), x, y, color, false);
    }

    /**
     * Null becomes an empty string, and text that fits is returned unchanged. Longer text loses
     * one character at a time until it fits with "..." appended. If even one character does not
     * fit, the result is just "...", which may still be wider than maxWidth.
     */
    private String fit(String value, int maxWidth) {
        if (value == null || this.f_96547_.m_92895_(value) <= maxWidth) {
            return value == null ? "" : value;
        }
        String suffix = "...";
        int end = value.length();
        while (end > 0 && this.f_96547_.m_92895_(value.substring(0, end) + suffix) > maxWidth) {
            end--;
        }
        return end <= 0 ? suffix : value.substring(0, end) + suffix;
    }

    private void drawBar(GuiGraphics graphics, int x, int y, int w, int h, int value, int max, int color, int hot) {
        graphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF120400);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF2A0B00);
        // Fill is value × w / max, clamped to [0, w]. For example, stability 45 on a 136-pixel bar
        // gives 61 pixels. A non-positive max draws an empty bar instead of dividing by zero.
        int fill = max <= 0 ? 0 : Math.max(0, Math.min(w, value * w / max));
        if (fill > 0) {
            graphics.m_280509_(x, y, x + fill, y + h, color);
            // The bright highlight covers the first third of the filled part and is at least one
            // pixel wide.
            graphics.m_280509_(x, y, x + Math.max(1, fill / 3), y + h, hot);
        }
    }

    private Level level() {
        return Minecraft.m_91087_().f_91073_;
    }

    private int charge() {
        // Looked up again on every call, so the values follow the block entity live. A null level
        // or a block entity of another type gives 0.
        return level() != null && level().m_7702_(this.corePos) instanceof EntropiCoreBlockEntity core ? core.charge() : 0;
    }

    private int stability() {
        return level() != null && level().m_7702_(this.corePos) instanceof EntropiCoreBlockEntity core ? core.stability() : 0;
    }

    private int lastDraw() {
        return level() != null && level().m_7702_(this.corePos) instanceof EntropiCoreBlockEntity core ? core.lastFluxDraw() : 0;
    }

    private int panelLeft() {
        // The panel is centred but kept between a left margin of 8 and a right margin of 8. On a
        // 400-wide screen centring wins at 35. On a 340-wide screen both candidates fall below 8,
        // so the left margin wins and the panel overhangs the right edge.
        return Math.max(SCREEN_MARGIN, Math.min((this.f_96543_ - PANEL_WIDTH) / 2, this.f_96543_ - PANEL_WIDTH - SCREEN_MARGIN));
    }

    private int panelTop() {
        return Math.max(SCREEN_MARGIN, Math.min((this.f_96544_ - PANEL_HEIGHT) / 2, this.f_96544_ - PANEL_HEIGHT - SCREEN_MARGIN));
    }

    /**
     * The test is half-open: the left and top edges count as inside, the right and bottom edges do
     * not.
     */
    private static boolean isInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static String coords(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    private static String compactEnergy(int value) {
        // Values of a million or more show as "2.3M" for 2,345,678, and values from a thousand up
        // show as "1.5k" for 1,500. Locale.ROOT keeps a dot as the decimal separator in every
        // locale.
        if (value >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", value / 1_000_000.0D);
        if (value >= 1_000) return String.format(Locale.ROOT, "%.1fk", value / 1_000.0D);
        return String.valueOf(value);
    }

}
