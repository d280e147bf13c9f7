/*
 * Client-side panel for a telescope block that builds calibration and guide buttons once, then
 * redraws every frame from live world state. Each frame it finds the enchanting table below the
 * telescope, fetches a TelescopeField summary for it, and reads both bias offsets from the
 * telescope's block entity, so the displayed numbers follow the world rather than button presses.
 * Tune buttons only send a packet through EntropiNetwork and set a local status line, while guide
 * buttons drive EntropiHologramClient and copy back its status text. All positions hang off
 * panelLeft/panelTop, which place a fixed 300x238 panel inside the screen.
 */
package net.dorvavan.ffapothentropia.client.screen;

import java.util.List;
import java.util.Locale;

import net.dorvavan.ffapothentropia.EntropiNetwork;
import net.dorvavan.ffapothentropia.EntropiaData;
import net.dorvavan.ffapothentropia.client.EntropiHologramClient;
import net.dorvavan.ffapothentropia.client.widget.EntropiTexturedButton;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class EntropiTelescopeScreen extends Screen {
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 238;
    private static final int SCREEN_MARGIN = 8;

    private final BlockPos telescopePos;
    /**
     * Single status line shown near the panel bottom; tune, showRingGuide and hideGuide overwrite
     * it, and it is truncated by drawFit rather than wrapped.
     */
    private String status = "Adjust table calibration.";

    public EntropiTelescopeScreen(BlockPos telescopePos) {
        super(Component.m_237113_("Entropi Telescope"));
        this.telescopePos = telescopePos.m_7949_();
    }

    @Override
    protected void m_7856_() {
        m_169413_();

        // Buttons use the same origin as the drawing code in the render method, so the two stay
        // aligned only while both go through panelLeft/panelTop.
        int left = panelLeft();
        int top = panelTop();

        // target 0 tunes quanta, target 1 tunes arcana
        m_142416_(new EntropiTexturedButton(left + 132, top + 62, 24, 18, Component.m_237113_("-"), button -> tune(0, -1)));
        m_142416_(new EntropiTexturedButton(left + 160, top + 62, 24, 18, Component.m_237113_("+"), button -> tune(0, 1)));
        m_142416_(new EntropiTexturedButton(left + 132, top + 88, 24, 18, Component.m_237113_("-"), button -> tune(1, -1)));
        m_142416_(new EntropiTexturedButton(left + 160, top + 88, 24, 18, Component.m_237113_("+"), button -> tune(1, 1)));

        // Bottom row sits at top + 211, leaving 9 px below an 18 px button before the 238 px panel
        // edge.
        m_142416_(new EntropiTexturedButton(left + 18, top + PANEL_HEIGHT - 27, 50, 18, Component.m_237113_("Guide"), button -> showRingGuide()));
        m_142416_(new EntropiTexturedButton(left + 72, top + PANEL_HEIGHT - 27, 42, 18, Component.m_237113_("Hide"), button -> hideGuide()));
        // Right-aligned: left + 242 plus width 46 ends at 288, 12 px inside the panel's right
        // edge.
        m_142416_(new EntropiTexturedButton(left + PANEL_WIDTH - 58, top + PANEL_HEIGHT - 27, 46, 18, Component.m_237113_("Close"), button -> m_7379_()));
    }

    private void tune(int target, int amount) {
        EntropiNetwork.sendTelescopeTune(telescopePos, target, amount);
        // Example: tune(1, -1) sets "Arcana lowered."; the text is set as soon as the packet is
        // sent, while the shown bias values come from the block entity on later frames.
        status = (target == 0 ? "Quanta" : "Arcana") + (amount > 0 ? " raised." : " lowered.");
    }

    private void showRingGuide() {
        // The hologram is placed at a position offset by 2 from the telescope, and the status is
        // read back so it reflects whatever the hologram client reports.
        EntropiHologramClient.showCurrent(telescopePos.m_6630_(2));
        status = EntropiHologramClient.statusText();
    }

    private void hideGuide() {
        EntropiHologramClient.hide();
        status = EntropiHologramClient.statusText();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        int left = panelLeft();
        int top = panelTop();
        long time = System.currentTimeMillis();
        // The sine term swings the value between 6 and 54 with a period of about 1.6 seconds, and
        // drawPanel uses it to pulse the divider line.
        int pulse = (int) (30.0D + 24.0D * Math.sin(time / 260.0D));
        drawPanel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, pulse);

        graphics.m_280056_(f_96547_, "ENTROPI TELESCOPE", left + 18, top + 16, 0xFFFFB070, false);

        BlockPos tablePos = linkedTable();
        // When no table is found, the EMPTY field stands in so the field accessors below can still
        // be called without a null check.
        EntropiaData.TelescopeField field = tablePos == null ? EntropiaData.TelescopeField.EMPTY : EntropiaData.telescopeField(level(), tablePos);
        int quanta = quantaOffset();
        int arcana = arcanaOffset();

        int contentLeft = left + 18;
        int contentRight = left + PANEL_WIDTH - 18;
        int contentWidth = contentRight - contentLeft;

        // Red text with no table, green coordinates otherwise; drawFit trims to the 264 px content
        // width.
        drawFit(graphics, tablePos == null ? "No enchanting table in beam." : "Linked table: " + coords(tablePos), contentLeft, top + 40, contentWidth, tablePos == null ? 0xFFAA5555 : 0xFFB8FFCB);

        drawBox(graphics, contentLeft, top + 56, contentWidth, 54, 0xAA210905, 0x335C1D06);
        graphics.m_280056_(f_96547_, "Quanta bias", contentLeft + 8, top + 67, 0xFFE6D4B8, false);
        // A zero bias is greyed out; signed() gives positive values a leading plus.
        graphics.m_280056_(f_96547_, signed(quanta), contentLeft + 178, top + 67, quanta == 0 ? 0xFF888888 : 0xFFFFB070, false);
        graphics.m_280056_(f_96547_, "Arcana bias", contentLeft + 8, top + 93, 0xFFE6D4B8, false);
        graphics.m_280056_(f_96547_, signed(arcana), contentLeft + 178, top + 93, arcana == 0 ? 0xFF888888 : 0xFFC984FF, false);

        drawBox(graphics, contentLeft, top + 118, contentWidth, 64, 0x77120400, field.active() ? 0x3343EEFF : 0x335C1D06);
        if (field.active()) {
            drawFit(graphics, "Shield: -" + field.maxReductionPercent() + "%    Base cap 15%", contentLeft + 8, top + 126, contentWidth - 16, 0xFFFF8A35);
            // The ring line shows the shield bonus once the ring is formed, otherwise emitter
            // progress, e.g. 5 emitters shows "Ring: 5/8 emitters".
            drawFit(graphics, "Ring: " + (field.ringFormed() ? "+" + field.ringShield() + "% / cap 25%" : field.ringEmitterCount() + "/8 emitters") + "    Flux: " + field.ringReserve() + "%", contentLeft + 8, top + 142, contentWidth - 16, field.ringFormed() ? 0xFF43EEFF : 0xFF8A6A55);
            drawFit(graphics, "Draw: " + compactEnergy(field.ringFluxDraw()) + " FE", contentLeft + 8, top + 158, contentWidth - 16, 0xFFB8FFCB);
            if (field.coreActive()) {
                // Charge is divided by 10 with integer division, so a charge of 734 displays as
                // 73%.
                drawFit(graphics, "Core: " + field.coreBigEmitterCount() + "/4 big    Charge " + (field.coreCharge() / 10) + "%", contentLeft + 134, top + 158, contentWidth - 142, field.corePiercing() ? 0xFFFFD7A3 : 0xFFFFB070);
                drawFit(graphics, "Piercer: " + (field.piercerPresent() ? field.piercerReserve() + "%" : "missing") + "    Precision +" + field.corePrecision(),
                        contentLeft + 8, top + 174, contentWidth - 16, field.corePiercing() ? 0xFF91F7FF : 0xFF8A6A55);
            } else {
                drawFit(graphics, "Core: Anchor > Damper > Lens > Core", contentLeft + 134, top + 158, contentWidth - 142, 0xFF8A6A55);
                drawFit(graphics, "Piercer: add Beam Emitter above the Core.", contentLeft + 8, top + 174, contentWidth - 16, 0xFF6F5A4A);
            }
        } else {
            drawFit(graphics, "Field inactive. Keep the beam path clear.", contentLeft + 8, top + 132, contentWidth - 16, 0xFF8A6A55);
            drawFit(graphics, "Place the table below the telescope and finish the ring.", contentLeft + 8, top + 148, contentWidth - 16, 0xFF6F5A4A);
        }

        drawFit(graphics, status, contentLeft, top + 194, contentWidth, 0xFFAA6A2A);

        // Buttons are drawn after the panel so they sit on top of it, and the tooltips below come
        // after the buttons so they cover them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The 52 px hit box spans both buttons of a row, from left + 132 to left + 184, including
        // the 4 px gap between them.
        if (isInside(mouseX, mouseY, left + 132, top + 62, 52, 18)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Quanta calibration").m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_("Runtime table-local bias, capped at +/-5.").m_130940_(ChatFormatting.GRAY),
                    Component.m_237113_("Does not edit the surrounding shelves.").m_130940_(ChatFormatting.DARK_GRAY)
            ), mouseX, mouseY);
        } else if (isInside(mouseX, mouseY, left + 132, top + 88, 52, 18)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Arcana calibration").m_130940_(ChatFormatting.LIGHT_PURPLE),
                    Component.m_237113_("Runtime table-local bias, capped at +/-5.").m_130940_(ChatFormatting.GRAY),
                    Component.m_237113_("Used as a controlled field bias, not free Eterna.").m_130940_(ChatFormatting.DARK_GRAY)
            ), mouseX, mouseY);
        }
    }

    private void drawPanel(GuiGraphics graphics, int left, int top, int width, int height, int pulse) {
        graphics.m_280509_(left, top, left + width, top + height, 0xE80B0301);
        graphics.m_280509_(left + 1, top + 1, left + width - 1, top + height - 1, 0xE3190703);
        graphics.m_280509_(left, top, left + width, top + 1, 0xFFFF5500);
        graphics.m_280509_(left, top + height - 1, left + width, top + height, 0xFFFF5500);
        graphics.m_280509_(left, top, left + 1, top + height, 0xFF120400);
        graphics.m_280509_(left + width - 1, top, left + width, top + height, 0xFF120400);
        // The pulse is added to the low byte only; 0x06 plus 6..54 stays below 0x100, so the other
        // colour channels are untouched.
        graphics.m_280509_(left + 14, top + 34, left + width - 14, top + 35, (0xFF5C1D06 + Math.max(0, pulse)));
    }

    private void drawBox(GuiGraphics graphics, int x, int y, int width, int height, int fill, int border) {
        graphics.m_280509_(x, y, x + width, y + height, fill);
        graphics.m_280509_(x, y, x + width, y + 1, border);
        // Only the top edge takes the caller's border colour; the other three edges always use the
        // same dark tone.
        graphics.m_280509_(x, y + height - 1, x + width, y + height, 0x552A0B00);
        graphics.m_280509_(x, y, x + 1, y + height, 0x552A0B00);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, 0x552A0B00);
    }

    private void drawFit(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        graphics.m_280056_(f_96547_, fit(text, maxWidth), x, y, color, false);
    }

    // Truncates the text with an ellipsis so it fits within maxWidth pixels
    private String fit(String text, int maxWidth) {
        // Null text becomes an empty string, and text that already fits is returned unchanged.
        if (text == null || f_96547_.m_92895_(text) <= maxWidth) {
            return text == null ? "" : text;
        }
        String suffix = "...";
        int end = text.length();
        // Removes one character at a time until the prefix plus "..." measures within maxWidth.
        while (end > 0 && f_96547_.m_92895_(text.substring(0, end) + suffix) > maxWidth) {
            end--;
        }
        // If not even one character fits, only "..." is returned, even when "..." itself is wider
        // than maxWidth.
        return end <= 0 ? suffix : text.substring(0, end) + suffix;
    }

    private Level level() {
        return Minecraft.m_91087_().f_91073_;
    }

    private BlockPos linkedTable() {
        return EntropiaData.findTableBelow(level(), telescopePos);
    }

    private int quantaOffset() {
        // Yields 0 when there is no client level or when the block entity at the telescope is
        // absent or of another type.
        return level() != null && level().m_7702_(telescopePos) instanceof EntropiTelescopeBlockEntity telescope
                ? telescope.quantaOffset()
                : 0;
    }

    private int arcanaOffset() {
        return level() != null && level().m_7702_(telescopePos) instanceof EntropiTelescopeBlockEntity telescope
                ? telescope.arcanaOffset()
                : 0;
    }

    private int panelLeft() {
        // Centres the panel, but never closer than 8 px to the left edge: width 400 gives 50,
        // while width 310 gives min(5, 2) = 2, which is raised to 8, so a narrow screen pins the
        // panel to the margin.
        return Math.max(SCREEN_MARGIN, Math.min((f_96543_ - PANEL_WIDTH) / 2, f_96543_ - PANEL_WIDTH - SCREEN_MARGIN));
    }

    private int panelTop() {
        return Math.max(SCREEN_MARGIN, Math.min((f_96544_ - PANEL_HEIGHT) / 2, f_96544_ - PANEL_HEIGHT - SCREEN_MARGIN));
    }

    private static boolean isInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        // The range is half-open, so a point at x + width is outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static String signed(int value) {
        // Example: 3 becomes "+3", 0 stays "0", and -2 keeps its own minus sign.
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    private static String coords(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    private static String compactEnergy(int value) {
        // Locale.ROOT keeps the dot as the decimal separator; 1,500,000 gives "1.5M", 2,500 gives
        // "2.5k", and 999 stays "999".
        if (value >= 1_000_000) {
            return String.format(Locale.ROOT, "%.1fM", value / 1_000_000.0D);
        }
        if (value >= 1_000) {
            return String.format(Locale.ROOT, "%.1fk", value / 1_000.0D);
        }
        return String.valueOf(value);
    }
}
