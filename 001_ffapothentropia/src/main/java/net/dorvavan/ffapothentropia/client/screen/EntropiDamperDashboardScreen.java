/*
 * Draws a fixed 560x300 virtual panel, scaled and centred on the real screen, filled with values
 * from an EntropiChamberSnapshot that is rescanned on every render call. Panel drawing happens in
 * virtual coordinates under a pushed, translated and scaled pose. The buttons are placed in real
 * screen pixels by running the same virtual positions through screenX, screenY and screenSize.
 * Mouse positions are mapped back through virtualMouse for the tooltip hit test. The buttons call
 * EntropiHologramClient and store its status text in status, which the render pass prints in the
 * bottom strip.
 */
package net.dorvavan.ffapothentropia.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.dorvavan.ffapothentropia.EntropiChamberSnapshot;
import net.dorvavan.ffapothentropia.client.EntropiHologramClient;
import net.dorvavan.ffapothentropia.client.widget.EntropiTexturedButton;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Non-pausing dashboard showing the state of the Entropi chamber around a damper.
 */
public class EntropiDamperDashboardScreen extends Screen {
    /**
     * Virtual panel size. It is also passed as the texture size, so the panel image maps one texel
     * per virtual unit.
     */
    private static final int PANEL_WIDTH = 560;
    private static final int PANEL_HEIGHT = 300;
    /**
     * Upper bound on scale when the screen has room to spare. Below MIN_READABLE_UI_SCALE the
     * fitted scale is used as is, down to 0.35.
     */
    private static final float TARGET_UI_SCALE = 0.70F;
    private static final float MIN_READABLE_UI_SCALE = 0.58F;
    private static final int SCREEN_MARGIN = 8;
    private static final ResourceLocation PANEL = new ResourceLocation(
            "ffapothentropia",
            "textures/gui/entropi_dashboard_panel.png");

    /**
     * Position returned by m_7949_ on the constructor argument. Every scan and hologram call in
     * this class uses it.
     */
    private final BlockPos damperPos;

    /**
     * Empty until a button is pressed. It is redrawn, clipped, on every frame, so it shows the
     * latest text from EntropiHologramClient.statusText().
     */
    private String status = "";

    public EntropiDamperDashboardScreen(BlockPos damperPos) {
        super(Component.m_237113_("Entropi Chamber Dashboard"));
        this.damperPos = damperPos.m_7949_();
    }

    @Override
    protected void m_7856_() {
        // Scale and origin must match the render pass exactly, or the buttons would not line up
        // with the panel art.
        float scale = uiScale();
        int left = panelLeft(scale);
        int top = panelTop(scale);
        int buttonY = 266;
        int gap = 8;
        // 96 + 8 + 96 + 8 + 64 = 272, so x starts at (560 - 272) / 2 = 144, and the buttons sit at
        // virtual x 144, 248 and 352. They are at y 266, below the status strip that ends at 256.
        int totalWidth = 96 + gap + 96 + gap + 64;
        int x = (PANEL_WIDTH - totalWidth) / 2;

        // Sizes are scaled as well as positions. At scale 0.7 a 96x20 button becomes 67x14 pixels.
        m_142416_(new EntropiTexturedButton(screenX(left, x, scale), screenY(top, buttonY, scale), screenSize(96, scale), screenSize(20, scale), Component.m_237113_("Guide"),
                button -> {
                    // status is read back after the call, so it reflects the result of this
                    // action.
                    EntropiHologramClient.showCurrent(damperPos);
                    status = EntropiHologramClient.statusText();
                }));
        x += 96 + gap;
        m_142416_(new EntropiTexturedButton(screenX(left, x, scale), screenY(top, buttonY, scale), screenSize(96, scale), screenSize(20, scale), Component.m_237113_("Next Tier"),
                button -> {
                    EntropiHologramClient.showNext(damperPos);
                    status = EntropiHologramClient.statusText();
                }));
        x += 96 + gap;
        m_142416_(new EntropiTexturedButton(screenX(left, x, scale), screenY(top, buttonY, scale), screenSize(64, scale), screenSize(20, scale), Component.m_237113_("Hide"),
                button -> {
                    EntropiHologramClient.hide();
                    status = EntropiHologramClient.statusText();
                }));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Called before the pose push, so it covers the whole unscaled screen.
        m_280273_(graphics);
        float scale = uiScale();
        int panelLeft = panelLeft(scale);
        int panelTop = panelTop(scale);
        // Inverse of the panel transform. For example, mouseX 300 with panelLeft 104 at scale 0.7
        // gives round(196 / 0.7) = 280 virtual.
        int virtualMouseX = virtualMouse(mouseX, panelLeft, scale);
        int virtualMouseY = virtualMouse(mouseY, panelTop, scale);
        // Stays null unless the mouse is over the Available block. It is drawn last, after the
        // pose is popped, so it sits above the buttons at real mouse coordinates.
        List<Component> tooltip = null;

        // Everything up to the pop at the end is drawn relative to the panel origin and scaled,
        // which is why left and top below are 0.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(panelLeft, panelTop, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);

        int left = 0;
        int top = 0;
        graphics.m_280411_(PANEL, left, top, PANEL_WIDTH, PANEL_HEIGHT, 0, 0, PANEL_WIDTH, PANEL_HEIGHT, PANEL_WIDTH, PANEL_HEIGHT);

        // Wall-clock milliseconds drive every animation. Offsets such as time + 90 stagger the
        // phases of neighbouring elements.
        long time = System.currentTimeMillis();
        renderAmbientPulse(graphics, left, top, time);
        // A new world scan runs every frame, so the dashboard follows block changes live.
        EntropiChamberSnapshot snapshot = scan();
        drawAnimatedHeader(graphics, "ENTROPI CHAMBER", left + 32, top + 31, left + PANEL_WIDTH - 32, snapshot.tierName(), time);

        int leftPanelX = left + 36;
        int leftPanelY = top + 82;
        drawLine(graphics, "Containment", leftPanelX, leftPanelY, 0xffffb070);
        // Power is measured against a fixed maximum of 32, which also gives the bar 31 tick marks.
        renderBar(graphics, leftPanelX, leftPanelY + 16, 174, 10, snapshot.power(), 32, 0xffff5500, 0xffffd18a, time, true);
        drawValueCapsule(graphics, leftPanelX + 184, leftPanelY + 12, 48, snapshot.power() + " / 32", 0xffffd18a);

        // The bar fills completely only when every current placement is CORRECT. An empty
        // placement list leaves max 0, and renderBar then draws only the frame.
        int structureScore = correctPlacements(snapshot);
        int structureTotal = snapshot.currentPlacements().size();
        drawLine(graphics, "Structure", leftPanelX, leftPanelY + 42, 0xffffb070);
        renderBar(graphics, leftPanelX, leftPanelY + 58, 174, 10, structureScore, structureTotal, 0xff55ff77, 0xff9bffb8, time, false);
        drawValueCapsule(graphics, leftPanelX + 184, leftPanelY + 54, 48, structureScore + " / " + structureTotal, 0xffb8ffcb);

        drawLine(graphics, "Counts", leftPanelX, leftPanelY + 76, 0xffffb070);
        drawPill(graphics, leftPanelX, leftPanelY + 91, 68, "Stab", String.valueOf(snapshot.stabilizers()), 0xff55ff77, time);
        drawPill(graphics, leftPanelX + 78, leftPanelY + 91, 68, "Gov", String.valueOf(snapshot.governors()), 0xffffaa55, time + 90);
        drawPill(graphics, leftPanelX + 156, leftPanelY + 91, 76, "Pylon", String.valueOf(snapshot.pylons()), 0xffcf7bff, time + 180);

        int rightX = left + 306;
        int rowY = top + 82;
        drawLine(graphics, "Structure Status", rightX, rowY, 0xffffb070);
        rowY += 13;
        drawState(graphics, "Damper", snapshot.damperOnline(), "online", "offline", rightX, rowY, time);
        rowY += 11;
        drawState(graphics, "Anchor", snapshot.anchorOnline(), "online", "missing", rightX, rowY, time + 120);
        rowY += 11;
        drawState(graphics, "Inner Ring", snapshot.innerRingComplete(), "complete", "missing", rightX, rowY, time + 240);
        rowY += 11;
        drawState(graphics, "Governor Corners", snapshot.governorCornersComplete(), "complete", "missing", rightX, rowY, time + 360);
        rowY += 11;
        drawState(graphics, "Pylon Ring", snapshot.pylonRingComplete(), "aligned", "missing", rightX, rowY, time + 480);
        rowY += 11;
        drawState(graphics, "Lens", snapshot.lensFocused(), "focused", "missing", rightX, rowY, time + 600);
        rowY += 13;
        // Kept as the top of the hover box for the tooltip.
        int availableY = rowY;
        drawLine(graphics, "Available", rightX, availableY, 0xffffb070);
        rowY += 11;
        List<String> functions = snapshot.availableFunctions();
        // Only the first function is listed. For three functions this draws "• first" followed by
        // "+2 more in Codex", and the tooltip shows the full list.
        if (!functions.isEmpty()) {
            drawClipped(graphics, "• " + functions.get(0), rightX, rowY, 222, 0xffcccccc);
            rowY += 10;
        }
        if (functions.size() > 1) {
            drawClipped(graphics, "+" + (functions.size() - 1) + " more in Codex", rightX, rowY, 222, 0xff9a8f88);
        }
        // The box spans 230 x 34 virtual units from just above the heading. That covers the
        // heading and both rows below it, at +11 and +21.
        if (isMouseInside(virtualMouseX, virtualMouseY, rightX, availableY - 3, 230, 34)) {
            tooltip = availableTooltip(functions);
        }

        int nextY = top + 218;
        drawLine(graphics, "Next Step", left + 32, nextY, 0xffffc080);
        drawWrapped(graphics, snapshot.nextStepText(), left + 32, nextY + 12, PANEL_WIDTH - 64, 0xffffe2c0, 2);

        int statusY = top + 244;
        // Alpha oscillates between 37 and 73, keeping the strip faint.
        int pulseAlpha = 55 + (int) (Math.sin(time / 220.0D) * 18.0D);
        // The alpha goes into the top byte and is ORed with the RGB value.
        graphics.m_280509_(left + 32, statusY, left + PANEL_WIDTH - 32, statusY + 12, (pulseAlpha << 24) | 0x2a0b00);
        drawClipped(graphics, status, left + 36, statusY + 2, PANEL_WIDTH - 72, 0xffbbbbbb);
        graphics.m_280168_().m_85849_();

        // Runs after the pop, so the buttons draw in real screen space at the positions computed
        // from the scale.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null) {
            graphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Fails fast without a player. It prefers the client level field and otherwise falls back to
     * the player's own m_9236_ level.
     */
    private EntropiChamberSnapshot scan() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            throw new IllegalStateException("Entropi screen opened without a player");
        }
        return EntropiChamberSnapshot.scan(minecraft.f_91073_ == null ? minecraft.f_91074_.m_9236_() : minecraft.f_91073_, damperPos);
    }

    private int correctPlacements(EntropiChamberSnapshot snapshot) {
        int correct = 0;
        for (EntropiChamberSnapshot.Placement placement : snapshot.currentPlacements()) {
            if (placement.state() == EntropiChamberSnapshot.PlacementState.CORRECT) {
                correct++;
            }
        }
        return correct;
    }

    /**
     * Builds a coloured header, then either a single notice when the list is empty, or one bullet
     * per function plus a grey Codex hint.
     */
    private List<Component> availableTooltip(List<String> functions) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_("Available Chamber Functions").m_130938_(style -> style.m_178520_(0xffffaa55)));
        if (functions.isEmpty()) {
            lines.add(Component.m_237113_("No chamber functions are online yet."));
            return lines;
        }
        for (String function : functions) {
            lines.add(Component.m_237113_("• " + function));
        }
        lines.add(Component.m_237113_("See the Codex for exact rite requirements.").m_130940_(ChatFormatting.GRAY));
        return lines;
    }

    private void renderAmbientPulse(GuiGraphics graphics, int left, int top, long time) {
        // Alpha swings between 12 and 32 around 22.
        int pulse = 22 + (int) (Math.sin(time / 180.0D) * 10.0D);
        graphics.m_280509_(left + 20, top + 57, left + PANEL_WIDTH - 20, top + 58, (pulse << 24) | 0x00ff5500);
        // Advances one pixel every 28 ms and wraps at 508. The 24-wide highlight therefore ends at
        // most at virtual x 557, inside the panel.
        int sweep = (int) ((time / 28L) % 508L);
        graphics.m_280509_(left + 26 + sweep, top + 59, left + 50 + sweep, top + 60, 0x44fff0c0);
    }

    private void drawAnimatedHeader(GuiGraphics graphics, String leftLabel, int x, int y, int rightBound, String rightLabel, long time) {
        drawLine(graphics, leftLabel, x, y, 0xffffd0a0);
        // Dots are spaced 22 apart between the two labels. For example, a 90-wide left label at x
        // 32 gives dotsStart 140. With rightBound 528 and a 40-wide right label, dotsEnd is 466,
        // giving 326 / 22 = 14 dots.
        int dotsStart = x + f_96547_.m_92895_(leftLabel) + 18;
        int dotsEnd = rightBound - f_96547_.m_92895_(rightLabel) - 22;
        int count = Math.max(0, (dotsEnd - dotsStart) / 22);
        for (int i = 0; i < count; i++) {
            // Each dot's alpha runs from 55 to 145, phase-shifted by index so a wave travels along
            // the row.
            int alpha = 100 + (int) (Math.sin(time / 150.0D + i * 0.75D) * 45.0D);
            graphics.m_280509_(dotsStart + i * 22, y + 6, dotsStart + i * 22 + 2, y + 8, (alpha << 24) | 0x00ffb070);
        }
        // Right-aligned so that the label ends exactly at rightBound.
        drawLine(graphics, rightLabel, rightBound - f_96547_.m_92895_(rightLabel), y, 0xffffaa55);
    }

    private void renderBar(GuiGraphics graphics, int x, int y, int width, int height, int value, int max, int fill, int glow, long time, boolean pulseCap) {
        // The three nested frames are drawn before the max check, so a bar with no maximum still
        // shows as an empty track.
        graphics.m_280509_(x - 2, y - 2, x + width + 2, y + height + 2, 0xff120400);
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xff5a2108);
        graphics.m_280509_(x, y, x + width, y + height, 0xff24110c);
        if (max <= 0) {
            return;
        }
        // The fraction is rounded and clamped to 0..width. For value 12, max 32 and width 174, 12
        // / 32 * 174 = 65.25 gives 65 pixels, and a value above max fills the whole width.
        int filled = Math.max(0, Math.min(width, Math.round((float) value / (float) max * width)));
        if (filled > 0) {
            graphics.m_280509_(x + 1, y + 1, x + filled, y + height - 1, fill);
            graphics.m_280509_(x + 1, y + 1, x + Math.min(width, filled), y + 2, glow);
            // The sweep runs from -12 to filled + 5 and is drawn only once it is non-negative. Its
            // right edge is clipped to the filled length, so the shine never spills past the fill.
            int sweep = (int) ((time / 18L) % (filled + 18)) - 12;
            if (sweep >= 0) {
                graphics.m_280509_(x + Math.max(1, sweep), y + 1, x + Math.min(filled, sweep + 8), y + height - 1, 0x44fff6d0);
            }
            if (pulseCap) {
                // Cap alpha ranges from 45 to 115 and marks the current fill end.
                int pulse = 80 + (int) (Math.sin(time / 120.0D) * 35.0D);
                graphics.m_280509_(x + Math.max(1, filled - 2), y - 1, x + filled + 2, y + height + 1, (pulse << 24) | 0x00fff0c0);
            }
        }
        // Segment ticks between each unit of the bar
        for (int i = 1; i < max; i++) {
            // Ticks are spaced width / max apart. A 174-wide bar with max 32 puts one every 5.4375
            // units, rounded per tick.
            int px = x + Math.round(i * ((float) width / max));
            graphics.m_280509_(px, y + 1, px + 1, y + height - 1, 0x33120400);
        }
    }

    private void drawValueCapsule(GuiGraphics graphics, int x, int y, int width, String text, int color) {
        graphics.m_280509_(x, y, x + width, y + 16, 0x662a0b00);
        graphics.m_280509_(x, y, x + 2, y + 16, 0xffff5500);
        // The text is right-aligned 5 units inside the capsule's right edge, whatever its length.
        drawLine(graphics, text, x + width - 5 - f_96547_.m_92895_(text), y + 4, color);
    }

    private void drawPill(GuiGraphics graphics, int x, int y, int width, String label, String value, int accent, long time) {
        graphics.m_280509_(x, y, x + width, y + 16, 0x552a0b00);
        graphics.m_280509_(x, y, x + 12, y + 16, accent);
        // The shimmer loops across the pill. Math.max(8, width) keeps the modulus positive even
        // for a zero or tiny width.
        int shimmer = (int) ((time / 34L) % Math.max(8, width));
        graphics.m_280509_(x + shimmer, y + 1, Math.min(x + width, x + shimmer + 4), y + 15, 0x18fff0c0);
        drawLine(graphics, label, x + 16, y + 3, 0xffecd3b2);
        drawLine(graphics, value, x + width - 6 - f_96547_.m_92895_(value), y + 3, 0xffffffff);
    }

    private void drawState(GuiGraphics graphics, String label, boolean online, String trueText, String falseText, int x, int y, long time) {
        int accent = online ? 0xff55ff77 : 0xffff7733;
        // Online rows pulse faster and stronger (alpha 45 to 155) than offline ones (alpha 50 to
        // 100).
        int pulse = online ? 100 + (int) (Math.sin(time / 100.0D) * 55.0D) : 75 + (int) (Math.sin(time / 160.0D) * 25.0D);
        graphics.m_280509_(x, y + 2, x + 7, y + 9, accent);
        // Masking keeps the accent's RGB and replaces only its alpha with the pulse.
        graphics.m_280509_(x + 7, y + 2, x + 10, y + 9, (pulse << 24) | (accent & 0x00ffffff));
        drawClipped(graphics, label + ": " + (online ? trueText : falseText), x + 14, y, 210, online ? 0xffd8ffe0 : 0xffffc3a2);
    }

    private void drawLine(GuiGraphics graphics, String text, int x, int y, int color) {
        graphics.m_280056_(f_96547_, text, x, y, color, false);
    }

    private void drawClipped(GuiGraphics graphics, String text, int x, int y, int width, int color) {
        // When m_92834_ returns fewer characters than the input and more than three remain, the
        // last three are swapped for "...". Short results are drawn without the ellipsis.
        String clipped = f_96547_.m_92834_(text, width - 2);
        if (clipped.length() < text.length() && clipped.length() > 3) {
            clipped = clipped.substring(0, clipped.length() - 3) + "...";
        }
        graphics.m_280056_(f_96547_, clipped, x, y, color, false);
    }

    private void drawWrapped(GuiGraphics graphics, String text, int x, int y, int width, int color, int maxLines) {
        int line = 0;
        // Lines past maxLines are dropped silently. Each kept line advances 10 units.
        for (FormattedCharSequence split : f_96547_.m_92923_(Component.m_237113_(text).m_130940_(ChatFormatting.GOLD), width)) {
            if (line >= maxLines) {
                return;
            }
            graphics.m_280649_(f_96547_, split, x, y, color, false);
            y += 10;
            line++;
        }
    }

    // Fits the panel inside the screen margins, capped at the target scale and never below 0.35
    private float uiScale() {
        // For an 854x480 screen, fit = min(838 / 560, 464 / 300) = 1.496, which is capped to 0.70.
        // For 320x200, fit = min(0.543, 0.613) = 0.543, which is under 0.58 and is used directly.
        float fit = Math.min((f_96543_ - SCREEN_MARGIN * 2.0F) / PANEL_WIDTH,
                (f_96544_ - SCREEN_MARGIN * 2.0F) / PANEL_HEIGHT);
        // A non-positive fit comes from screens narrower than the margins. Returning the target
        // scale there avoids zero or negative scaling.
        if (fit <= 0.0F) {
            return TARGET_UI_SCALE;
        }
        if (fit < MIN_READABLE_UI_SCALE) {
            return Math.max(0.35F, fit);
        }
        return Math.min(TARGET_UI_SCALE, fit);
    }

    private int panelLeft(float scale) {
        // The panel is centred horizontally. At width 854 and scale 0.7 it is (854 - 392) / 2 =
        // 231, and it never sits closer than the margin to the edge.
        return Math.max(SCREEN_MARGIN, Math.round((f_96543_ - PANEL_WIDTH * scale) / 2.0F));
    }

    private int panelTop(float scale) {
        return Math.max(SCREEN_MARGIN, Math.round((f_96544_ - PANEL_HEIGHT * scale) / 2.0F));
    }

    private int screenX(int left, int virtualX, float scale) {
        return left + Math.round(virtualX * scale);
    }

    private int screenY(int top, int virtualY, float scale) {
        return top + Math.round(virtualY * scale);
    }

    private int screenSize(int virtualSize, float scale) {
        // A floor of 1 keeps scaled widgets from collapsing to zero size.
        return Math.max(1, Math.round(virtualSize * scale));
    }

    private int virtualMouse(int mouse, int origin, float scale) {
        return Math.round((mouse - origin) / scale);
    }

    private boolean isMouseInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Bounds are half-open, so a point exactly at x + width lies outside.
        return mouseX >= x && mouseY >= y
                && mouseX < x + width && mouseY < y + height;
    }
}
