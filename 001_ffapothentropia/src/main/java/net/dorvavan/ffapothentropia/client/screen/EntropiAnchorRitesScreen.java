/*
 * Client-side panel for an anchor block that shows chamber power, four stored input slots and a
 * list of rites, and sends run, store, take and auto-fill requests through EntropiNetwork.
 * Everything is laid out on a fixed 560 by 360 virtual panel; buttons are placed once in screen
 * coordinates through the scale helpers, while drawing happens under a pose transform that applies
 * the same scale and offset. Each frame re-reads the stored stacks from the block entity at
 * anchorPos and rescans the chamber at damperPos, so nothing about the chamber is cached except
 * per-slot counts used for flashing. The storageOpen flag is shared state: it decides whether the
 * rite buttons or the storage popup buttons are live, and button handlers write the status line
 * drawn at the bottom.
 */
package net.dorvavan.ffapothentropia.client.screen;

import java.util.List;

import net.dorvavan.ffapothentropia.EntropiChamberSnapshot;
import net.dorvavan.ffapothentropia.EntropiNetwork;
import net.dorvavan.ffapothentropia.client.EntropiHologramClient;
import net.dorvavan.ffapothentropia.client.widget.EntropiTexturedButton;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EntropiAnchorRitesScreen extends Screen {
    private static final int PANEL_WIDTH = 560;
    private static final int PANEL_HEIGHT = 360;
    private static final int RITE_ROW_HEIGHT = 37;
    private static final int STORAGE_POPUP_WIDTH = 430;
    private static final int STORAGE_POPUP_HEIGHT = 202;
    private static final float TARGET_UI_SCALE = 0.7F;
    private static final float MIN_READABLE_UI_SCALE = 0.58F;
    private static final int SCREEN_MARGIN = 8;
    private static final ResourceLocation PANEL = new ResourceLocation("ffapothentropia", "textures/gui/entropi_anchor_rites_panel.png");

    /**
     * Network requests and stored-stack lookups use anchorPos, while chamber scans and hologram
     * calls use damperPos; both are computed once from the constructor argument.
     */
    private final BlockPos anchorPos;
    private final BlockPos damperPos;
    private String status = "Storage locked.";
    private boolean storageOpen = false;
    private long storageAnimStart = 0L;

    private EntropiTexturedButton storageToggleButton;
    private EntropiTexturedButton smartRouteButton;
    private EntropiTexturedButton lockStorageButton;
    private EntropiTexturedButton[] storeButtons = new EntropiTexturedButton[4];
    private EntropiTexturedButton[] takeButtons = new EntropiTexturedButton[4];
    private EntropiTexturedButton[] runButtons = new EntropiTexturedButton[5];

    /**
     * Starts at -1 so the first update sees every slot as changed, making all four slots flash for
     * 600 ms when the screen opens.
     */
    private int[] cachedCounts = {-1, -1, -1, -1};
    /**
     * Per-slot wall-clock time in milliseconds until which the slot is drawn highlighted; compared
     * against System.currentTimeMillis.
     */
    private long[] slotFlashUntil = new long[4];

    public EntropiAnchorRitesScreen(BlockPos anchorPos) {
        super(Component.m_237113_("Entropi Anchor Rites"));
        this.anchorPos = anchorPos.m_7949_();
        this.damperPos = anchorPos.m_7494_();
    }

    @Override
    protected void m_7856_() {
        // Called again whenever the screen is rebuilt, so positions are recomputed from the
        // current window size and scale.
        m_169413_();
        float scale = uiScale();
        int left = panelLeft(scale);
        int top = panelTop(scale);

        // Widgets are laid out in panel coordinates and mapped to the scaled screen position.
        int riteY = 124;
        List<EntropiChamberSnapshot.RiteView> rites = rites();
        for (int i = 0; i < rites.size(); i++) {
            EntropiChamberSnapshot.RiteView rite = rites.get(i);
            int rowY = riteY + i * RITE_ROW_HEIGHT;
            // A copy of the loop variable is needed because the press lambda can only capture
            // effectively final locals.
            int index = i;
            EntropiTexturedButton button = new EntropiTexturedButton(
                    screenX(left, 482, scale), screenY(top, rowY + 8, scale),
                    screenSize(56, scale), screenSize(20, scale), Component.m_237113_("Run"), press -> {
                EntropiNetwork.sendRunRite(anchorPos, rite.id());
                status = "Channeling " + rite.title() + ".";
            });
            // The initial enabled state comes from the rite snapshot at build time;
            // updateDynamicState keeps it current afterwards.
            button.f_93623_ = rite.canRun();
            runButtons[index] = m_142416_(button);
        }

        // These popup offsets must match the ones hard-coded in renderStoragePopup, or the buttons
        // will not line up with the drawn popup.
        int popupLeft = 65;
        int popupTop = 86;

        smartRouteButton = m_142416_(new EntropiTexturedButton(
                screenX(left, popupLeft + 18, scale), screenY(top, popupTop + STORAGE_POPUP_HEIGHT - 30, scale),
                screenSize(90, scale), screenSize(20, scale), Component.m_237113_("Auto Fill"), press -> {
            // Action code 0 with slot -1 is the auto-fill request; code 2 with a slot index is
            // sent by Store and code 1 by Take.
            EntropiNetwork.sendAnchorSlotAction(anchorPos, 0, -1);
            status = "Storage bay is pulling matching inputs.";
        }));

        lockStorageButton = m_142416_(new EntropiTexturedButton(
                screenX(left, popupLeft + STORAGE_POPUP_WIDTH - 110, scale), screenY(top, popupTop + STORAGE_POPUP_HEIGHT - 30, scale),
                screenSize(90, scale), screenSize(20, scale), Component.m_237113_("Lock"), press -> {
            storageOpen = false;
            // Lock only closes the popup locally; no network request is sent.
            storageAnimStart = System.currentTimeMillis();
            status = "Storage locked.";
            refreshStorageButtonVisibility();
        }));

        for (int i = 0; i < 4; i++) {
            int cardX = popupLeft + 18 + i * 100;
            int slot = i;
            storeButtons[i] = m_142416_(new EntropiTexturedButton(
                    screenX(left, cardX - 2, scale), screenY(top, popupTop + 112, scale),
                    screenSize(86, scale), screenSize(18, scale), Component.m_237113_("Store"), press -> {
                EntropiNetwork.sendAnchorSlotAction(anchorPos, 2, slot);
                status = "Searching for " + EntropiAnchorBlockEntity.slotName(slot) + " input.";
            }));

            takeButtons[i] = m_142416_(new EntropiTexturedButton(
                    screenX(left, cardX - 2, scale), screenY(top, popupTop + 134, scale),
                    screenSize(86, scale), screenSize(18, scale), Component.m_237113_("Take"), press -> {
                EntropiNetwork.sendAnchorSlotAction(anchorPos, 1, slot);
                status = "Returning " + EntropiAnchorBlockEntity.slotName(slot) + ".";
            }));
        }

        int buttonY = 332;
        m_142416_(new EntropiTexturedButton(
                screenX(left, 14, scale), screenY(top, buttonY, scale), screenSize(86, scale), screenSize(20, scale),
                Component.m_237113_("Guide"), press -> {
            EntropiHologramClient.showCurrent(damperPos);
            status = EntropiHologramClient.statusText();
        }));
        m_142416_(new EntropiTexturedButton(
                screenX(left, 108, scale), screenY(top, buttonY, scale), screenSize(90, scale), screenSize(20, scale),
                Component.m_237113_("Next Tier"), press -> {
            EntropiHologramClient.showNext(damperPos);
            status = EntropiHologramClient.statusText();
        }));
        m_142416_(new EntropiTexturedButton(
                screenX(left, 206, scale), screenY(top, buttonY, scale), screenSize(72, scale), screenSize(20, scale),
                Component.m_237113_("Hide"), press -> {
            EntropiHologramClient.hide();
            status = EntropiHologramClient.statusText();
        }));
        // The same button toggles both ways, and refreshStorageButtonVisibility relabels it to
        // match the new state.
        storageToggleButton = m_142416_(new EntropiTexturedButton(
                screenX(left, 334, scale), screenY(top, buttonY, scale), screenSize(88, scale), screenSize(20, scale),
                Component.m_237113_("Storage"), press -> {
            storageOpen = !storageOpen;
            storageAnimStart = System.currentTimeMillis();
            status = storageOpen ? "Storage opened." : "Storage locked.";
            refreshStorageButtonVisibility();
        }));

        m_142416_(new EntropiTexturedButton(
                screenX(left, 430, scale), screenY(top, buttonY, scale), screenSize(84, scale), screenSize(20, scale),
                Component.m_237113_("Close"), press -> m_7379_()));
        // Applies the initial storageOpen value, so a rebuild while the popup is open keeps the
        // storage buttons shown.
        refreshStorageButtonVisibility();
    }

    /**
     * Null checks let this run safely before every widget field has been assigned.
     */
    private void refreshStorageButtonVisibility() {
        if (storageToggleButton != null) {
            storageToggleButton.m_93666_(Component.m_237113_(storageOpen ? "Lock Bay" : "Storage"));
        }
        if (smartRouteButton != null) {
            smartRouteButton.f_93624_ = storageOpen;
            smartRouteButton.f_93623_ = storageOpen;
        }
        if (lockStorageButton != null) {
            lockStorageButton.f_93624_ = storageOpen;
            lockStorageButton.f_93623_ = storageOpen;
        }
        for (int i = 0; i < 4; i++) {
            if (storeButtons[i] != null) {
                storeButtons[i].f_93624_ = storageOpen;
                storeButtons[i].f_93623_ = storageOpen;
            }
            if (takeButtons[i] != null) {
                takeButtons[i].f_93624_ = storageOpen;
                takeButtons[i].f_93623_ = storageOpen;
            }
        }
        // Only visibility is set for rite buttons here; their enabled flag depends on the rite
        // list as well and is set in updateDynamicState.
        for (EntropiTexturedButton runButton : runButtons) {
            if (runButton != null) {
                runButton.f_93624_ = !storageOpen;
            }
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Also called from the render method, so button state follows chamber changes between
        // ticks too.
        updateDynamicState();
    }

    private void updateDynamicState() {
        long now = System.currentTimeMillis();
        // Flash a slot briefly whenever its stored count changes.
        for (int i = 0; i < 4; i++) {
            // A missing anchor block entity reads as an empty stack, which counts as 0 and
            // triggers a flash if the slot previously held items.
            ItemStack stack = storedStack(i);
            int count = stack.m_41619_() ? 0 : stack.m_41613_();
            if (count != cachedCounts[i]) {
                cachedCounts[i] = count;
                // For example, a slot going from 3 to 4 items at time t stays highlighted until t
                // + 600.
                slotFlashUntil[i] = now + 600L;
            }
        }
        List<EntropiChamberSnapshot.RiteView> rites = rites();
        for (int i = 0; i < runButtons.length; i++) {
            if (runButtons[i] != null) {
                // The bounds check covers a rite list that has shrunk since the buttons were
                // built; extra buttons are disabled rather than removed.
                boolean canRun = i < rites.size() && rites.get(i).canRun();
                runButtons[i].f_93623_ = canRun && !storageOpen;
                runButtons[i].f_93624_ = !storageOpen;
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        updateDynamicState();
        float scale = uiScale();
        int panelLeft = panelLeft(scale);
        int panelTop = panelTop(scale);
        // Converts the real mouse position into panel coordinates for hit testing; at panel left
        // 104 and scale 0.7, a mouse x of 300 becomes round(196 / 0.7) = 280.
        int virtualMouseX = virtualMouse(mouseX, panelLeft, scale);
        int virtualMouseY = virtualMouse(mouseY, panelTop, scale);
        List<Component> tooltip = null;

        // Everything below is drawn in unscaled panel coordinates.
        graphics.m_280168_().m_85836_();
        // Translate first, then scale, so virtual point (0,0) lands at the panel's screen origin
        // and every virtual unit is scaled around it.
        graphics.m_280168_().m_252880_(panelLeft, panelTop, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);

        int left = 0;
        int top = 0;
        graphics.m_280411_(PANEL, left, top, PANEL_WIDTH, PANEL_HEIGHT, 0.0F, 0.0F, PANEL_WIDTH, PANEL_HEIGHT, PANEL_WIDTH, PANEL_HEIGHT);
        long time = System.currentTimeMillis();
        renderAmbientSweep(graphics, left, top, time);

        EntropiChamberSnapshot snapshot = scan();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        int x = left + 20;
        int y = top + 20;

        drawAnimatedHeader(graphics, "ENTROPI ANCHOR RITES", x, y, left + PANEL_WIDTH - 20, snapshot.tierName(), time);

        drawLine(graphics, "Power", x, top + 32, 0xFFFFC080);
        renderBar(graphics, x + 58, top + 33, 220, 8, snapshot.power(), 32, 0xFFFF5500, 0xFFFFD18A, time);
        drawValueCapsule(graphics, x + 288, top + 28, 58, 17, snapshot.power() + "/32", 0xFFFFD18A);

        ItemStack artifact = storedStack(0);
        ItemStack catalyst = storedStack(1);
        ItemStack seal = storedStack(2);
        ItemStack reagent = storedStack(3);
        int cardY = top + 54;
        drawCompactStorageSummary(graphics, left + 20, cardY, "Artifact", artifact, 0, 0xFFFFAA55, time);
        drawCompactStorageSummary(graphics, left + 153, cardY, "Catalyst", catalyst, 1, 0xFFCF7BFF, time + 100L);
        drawCompactStorageSummary(graphics, left + 286, cardY, "Seal", seal, 2, seal.m_41619_() ? 0xFFFF7733 : 0xFF55FF77, time + 200L);
        drawCompactStorageSummary(graphics, left + 419, cardY, "Reagent", reagent, 3, 0xFFFFC080, time + 300L);

        drawClipped(graphics, storageOpen
                ? "Store pulls matching items from inventory and carried containers."
                : "Open Storage to load ritual inputs.", left + 20, top + 98, 520, 0xFFB8B8B8);

        // Built from the same inputs as rites(), so the rows drawn here agree with the enabled
        // states given to the Run buttons.
        List<EntropiChamberSnapshot.RiteView> rites = EntropiChamberSnapshot.riteViews(snapshot, artifact, catalyst, !seal.m_41619_(), player == null ? 0 : player.f_36078_);
        int riteY = top + 126;
        int rowX = left + 20;
        int rowWidth = 520;
        for (int i = 0; i < rites.size(); i++) {
            EntropiChamberSnapshot.RiteView rite = rites.get(i);
            int rowY = riteY + i * RITE_ROW_HEIGHT;
            List<Component> rowTooltip = drawRiteRow(graphics, rite, rowX, rowY, rowWidth, i, time, virtualMouseX, virtualMouseY);
            // The first row under the cursor wins; later rows cannot replace its tooltip.
            if (tooltip == null && rowTooltip != null) {
                tooltip = rowTooltip;
            }
        }

        int detailY = top + PANEL_HEIGHT - 44;
        // The sine term swings the strip's alpha between 37 and 73, which is shifted into the top
        // byte of the colour.
        int pulseAlpha = 55 + (int) (Math.sin(time / 220.0) * 18.0);
        graphics.m_280509_(left + 18, detailY - 2, left + PANEL_WIDTH - 18, detailY + 13, (pulseAlpha << 24) | 0x2A0B00);
        drawClipped(graphics, status, left + 22, detailY + 3, PANEL_WIDTH - 44, 0xFFBBBBBB);

        // Drawn last inside the transform so it covers the rite rows and the storage summaries.
        if (storageOpen) {
            renderStoragePopup(graphics, left, top, time);
        }

        // The pose must be popped before super renders the widgets, since their positions are
        // already in screen coordinates and would otherwise be scaled and offset twice.
        graphics.m_280168_().m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null) {
            // Tooltip uses the real mouse position because it is drawn after the pose is restored.
            graphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Draws one rite row in panel coordinates and returns the tooltip lines for the cursor
     * position, or null when none applies.
     */
    private List<Component> drawRiteRow(GuiGraphics graphics, EntropiChamberSnapshot.RiteView rite, int x, int y, int width, int index, long time, int mouseX, int mouseY) {
        int color = rite.canRun() ? 0xFF55FF77 : 0xFFFF9966;
        int fill = index % 2 == 0 ? 0x331A0702 : 0x221A0702;
        graphics.m_280509_(x, y, x + width, y + RITE_ROW_HEIGHT - 4, fill);
        graphics.m_280509_(x, y, x + 2, y + RITE_ROW_HEIGHT - 4, color);
        // The index offset staggers the shimmer between rows; the band moves across 150 pixels and
        // is clipped before the Run button column.
        int shimmer = (int) ((time / 24L + index * 8L) % 150L);
        graphics.m_280509_(x + 2 + shimmer, y + 2, Math.min(x + width - 72, x + 12 + shimmer), y + RITE_ROW_HEIGHT - 7, 0x10FFF0C0);
        drawLine(graphics, rite.title(), x + 8, y + 3, color);
        drawStatePill(graphics, x + width - 148, y + 4, rite.canRun() ? "READY" : "BLOCKED", color, time + index * 120L);
        drawClipped(graphics, "Cost: " + rite.cost(), x + 8, y + 14, 204, 0xFFE4D4C0);
        drawClipped(graphics, "Tier: " + rite.requiredTier(), x + 214, y + 14, 170, 0xFFCEB49A);
        drawLine(graphics, "Missing Items", x + 8, y + 24, rite.canRun() ? 0xFFAAAAAA : 0xFFFFC099);
        // While the popup covers the list, rows offer no tooltips.
        if (storageOpen) {
            return null;
        }
        // This small hotspot lies inside the whole-row region below, so it must be tested first to
        // take precedence.
        if (isMouseInside(mouseX, mouseY, x + 8, y + 22, 90, 10)) {
            return List.of(
                    Component.m_237113_("Missing Items").m_130938_(s -> s.m_178520_(0xFFFF5500)),
                    Component.m_237113_(rite.canRun() ? "None" : rite.missingText())
            );
        }
        // Width minus 64 keeps the tooltip area left of the Run button, which starts at virtual x
        // 482 while this region ends at 476.
        if (isMouseInside(mouseX, mouseY, x, y, width - 64, 33)) {
            return List.of(
                    Component.m_237113_(rite.title()).m_130938_(s -> s.m_178520_(0xFFFF5500)),
                    Component.m_237113_("Required: " + rite.requiredTier()),
                    Component.m_237113_("Cost: " + rite.cost()),
                    Component.m_237113_("Risk: " + rite.risk()),
                    Component.m_237113_("Result: " + rite.result())
            );
        }
        return null;
    }

    private void renderStoragePopup(GuiGraphics graphics, int left, int top, long time) {
        int popupLeft = left + 65;
        int popupTop = top + 86;
        // Evaluates to a constant 232 for the popup background alpha.
        int alpha = (int) (232 * 1.0F);
        // Dims the area behind the popup, leaving the header and bottom button row visible.
        graphics.m_280509_(left + 8, top + 46, left + PANEL_WIDTH - 8, top + PANEL_HEIGHT - 36, 0xAA000000);
        graphics.m_280509_(popupLeft, popupTop, popupLeft + STORAGE_POPUP_WIDTH, popupTop + STORAGE_POPUP_HEIGHT, (alpha << 24) | 0x1A0702);
        graphics.m_280509_(popupLeft, popupTop, popupLeft + STORAGE_POPUP_WIDTH, popupTop + 2, 0xFFFF5500);
        graphics.m_280509_(popupLeft, popupTop + STORAGE_POPUP_HEIGHT - 2, popupLeft + STORAGE_POPUP_WIDTH, popupTop + STORAGE_POPUP_HEIGHT, 0xFFFF5500);
        graphics.m_280509_(popupLeft, popupTop, popupLeft + 2, popupTop + STORAGE_POPUP_HEIGHT, 0xFFFF5500);
        graphics.m_280509_(popupLeft + STORAGE_POPUP_WIDTH - 2, popupTop, popupLeft + STORAGE_POPUP_WIDTH, popupTop + STORAGE_POPUP_HEIGHT, 0xFFFF5500);
        drawLine(graphics, "ANCHOR STORAGE BAY", popupLeft + 16, popupTop + 12, 0xFFFFC080);
        drawLine(graphics, "OPEN", popupLeft + STORAGE_POPUP_WIDTH - 58, popupTop + 12, 0xFF55FF77);
        // The sweep position cycles through 0 to 385 pixels, one step every 22 ms.
        int sweep = (int) ((time / 22L) % (STORAGE_POPUP_WIDTH - 44));
        graphics.m_280509_(popupLeft + 18 + sweep, popupTop + 28, Math.min(popupLeft + STORAGE_POPUP_WIDTH - 18, popupLeft + 30 + sweep), popupTop + 30, 0x44FFF0C0);

        drawStorageCard(graphics, popupLeft + 14, popupTop + 44, 0, 0xFFFFAA55, time);
        drawStorageCard(graphics, popupLeft + 116, popupTop + 44, 1, 0xFFCF7BFF, time + 90L);
        drawStorageCard(graphics, popupLeft + 218, popupTop + 44, 2, 0xFFFF7733, time + 180L);
        drawStorageCard(graphics, popupLeft + 320, popupTop + 44, 3, 0xFFFFC080, time + 270L);
        drawClipped(graphics, "Store fills the selected slot. Auto Fill pulls common rite inputs. Lock returns to the rite list.", popupLeft + 18, popupTop + 162, STORAGE_POPUP_WIDTH - 36, 0xFFB8B8B8);
    }

    private void drawStorageCard(GuiGraphics graphics, int x, int y, int slot, int accent, long time) {
        ItemStack stack = storedStack(slot);
        graphics.m_280509_(x, y, x + 84, y + 102, 0x33120400);
        graphics.m_280509_(x, y, x + 84, y + 2, accent);
        // A recent count change raises the shimmer alpha from 20 to 52.
        int alpha = slotFlashUntil[slot] > time ? 52 : 20;
        // Shimmer runs from -16 to 99; it is only drawn between -10 and 83 and clipped to the
        // card's 84-pixel width.
        int shimmer = (int) (time / 20L % 116L) - 16;
        if (shimmer > -10 && shimmer < 84) {
            graphics.m_280509_(x + Math.max(0, shimmer), y + 3, x + Math.min(84, shimmer + 10), y + 64, (alpha << 24) | 0xFFF0C0);
        }
        drawLine(graphics, EntropiAnchorBlockEntity.slotName(slot), x + 6, y + 8, accent);
        drawClipped(graphics, stack.m_41619_() ? "Empty" : stack.m_41786_().getString(), x + 6, y + 20, 72, 0xFFE8D0B8);
        drawValueCapsule(graphics, x + 6, y + 40, 42, 15, stack.m_41619_() ? "0" : "x" + stack.m_41613_(), slotFlashUntil[slot] > time ? 0xFFFFF0D5 : 0xFFBFB0A0);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private List<EntropiChamberSnapshot.RiteView> rites() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        EntropiChamberSnapshot snapshot = scan();
        // Passes 0 in place of the player's f_36078_ value when there is no player.
        return EntropiChamberSnapshot.riteViews(snapshot, storedStack(0), storedStack(1), !storedStack(2).m_41619_(), player == null ? 0 : player.f_36078_);
    }

    private EntropiChamberSnapshot scan() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The chamber scan requires a player; without one the screen fails loudly instead of
        // drawing from missing data.
        if (minecraft.f_91074_ == null) {
            throw new IllegalStateException("Entropi screen opened without a player");
        }
        // Falls back to the player's own level when f_91073_ is null.
        return EntropiChamberSnapshot.scan(minecraft.f_91073_ == null ? minecraft.f_91074_.m_9236_() : minecraft.f_91073_, damperPos);
    }

    private ItemStack storedStack(int slot) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns ItemStack.f_41583_ when there is no world or the block entity at anchorPos is
        // not an anchor, so callers treat a missing anchor as empty slots.
        if (minecraft.f_91073_ != null && minecraft.f_91073_.m_7702_(anchorPos) instanceof EntropiAnchorBlockEntity anchor) {
            return anchor.getItem(slot);
        }
        return ItemStack.f_41583_;
    }

    private void renderAmbientSweep(GuiGraphics graphics, int left, int top, long time) {
        // Alpha oscillates between 10 and 34 for the thin divider line.
        int pulse = 22 + (int) (Math.sin(time / 180.0) * 12.0);
        graphics.m_280509_(left + 12, top + 40, left + PANEL_WIDTH - 12, top + 41, (pulse << 24) | 0xFF5500);
        // The sweep highlight cycles over 0 to 515 pixels, one step every 24 ms.
        int sweep = (int) ((time / 24L) % (PANEL_WIDTH - 44));
        graphics.m_280509_(left + 22 + sweep, top + 42, left + 40 + sweep, top + 44, 0x50FFF0C0);
    }

    private void drawAnimatedHeader(GuiGraphics graphics, String leftLabel, int x, int y, int rightBound, String rightLabel, long time) {
        drawLine(graphics, leftLabel, x, y, 0xFFFFD0A0);
        // Dots fill the gap between both labels every 20 pixels; a 120-pixel left label at x 20
        // starts them at 152, and a 60-pixel right label with bound 540 ends them at 462, giving
        // 310 / 20 = 15 dots.
        int dotsStart = x + f_96547_.m_92895_(leftLabel) + 12;
        int dotsEnd = rightBound - f_96547_.m_92895_(rightLabel) - 18;
        // Clamped to zero when the labels are too close for any dots.
        int count = Math.max(0, (dotsEnd - dotsStart) / 20);
        for (int i = 0; i < count; i++) {
            int alpha = 120 + (int) (Math.sin(time / 140.0 + i * 0.75) * 50.0);
            graphics.m_280509_(dotsStart + i * 20, y + 7, dotsStart + i * 20 + 2, y + 9, (alpha << 24) | 0xFFB070);
        }
        drawLine(graphics, rightLabel, rightBound - f_96547_.m_92895_(rightLabel), y, 0xFFFFAA55);
    }

    private void drawCompactStorageSummary(GuiGraphics graphics, int x, int y, String label, ItemStack stack, int slot, int accent, long time) {
        graphics.m_280509_(x, y, x + 120, y + 30, 0x33120400);
        graphics.m_280509_(x, y, x + 120, y + 2, accent);
        if (slotFlashUntil[slot] > time) {
            graphics.m_280509_(x + 1, y + 2, x + 119, y + 28, 0x18FFF0C0);
        }
        // Shimmer runs from -8 to 131 and is drawn only while it starts inside the 120-pixel card.
        int shimmer = (int) (time / 26L % 140L) - 8;
        if (shimmer < 120) {
            graphics.m_280509_(x + Math.max(0, shimmer), y + 3, x + Math.min(120, shimmer + 8), y + 28, 0x12FFF0C0);
        }
        drawLine(graphics, label, x + 6, y + 5, accent);
        String count = stack.m_41619_() ? "Empty" : stack.m_41613_() + "x";
        drawLine(graphics, count, x + 6, y + 15, slotFlashUntil[slot] > time ? 0xFFFFF0D5 : 0xFFE8D0B8);
        drawClipped(graphics, stack.m_41619_() ? "" : stack.m_41786_().getString(), x + 44, y + 15, 68, 0xFFE8D0B8);
    }

    private void drawStatePill(GuiGraphics graphics, int x, int y, String text, int accent, long time) {
        // Sized to the text plus 10 pixels: 4 for the accent edge and the rest as padding.
        int width = f_96547_.m_92895_(text) + 10;
        graphics.m_280509_(x, y, x + width, y + 12, 0x552A0B00);
        graphics.m_280509_(x, y, x + 4, y + 12, accent);
        int glow = 80 + (int) (Math.sin(time / 120.0) * 40.0);
        // Glow alpha swings between 40 and 120 and is combined with the accent's RGB, discarding
        // the accent's own alpha.
        graphics.m_280509_(x + 4, y, x + width, y + 2, (glow << 24) | (accent & 0x00FFFFFF));
        drawLine(graphics, text, x + 6, y + 2, 0xFFF5E2D0);
    }

    /**
     * Draws a framed horizontal bar whose fill is proportional to value out of max, with a moving
     * highlight over the filled part.
     */
    private void renderBar(GuiGraphics graphics, int x, int y, int width, int height, int value, int max, int fill, int glow, long time) {
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF120400);
        graphics.m_280509_(x, y, x + width, y + height, 0xFF24110C);
        // A non-positive max draws only the empty frame, avoiding a division by zero.
        if (max <= 0) {
            return;
        }
        // Clamped to 0..width so out-of-range values do not overflow the bar; 16 of 32 on a
        // 220-wide bar fills 110 pixels.
        int filled = Math.max(0, Math.min(width, Math.round(value / (float) max * width)));
        if (filled > 0) {
            graphics.m_280509_(x + 1, y + 1, x + filled, y + height - 1, fill);
            graphics.m_280509_(x + 1, y + 1, x + Math.min(width, filled), y + 2, glow);
            // The highlight cycles over filled + 18 positions, offset by -12 so it enters and
            // leaves the bar smoothly.
            int sweep = (int) ((time / 18L % (filled + 18)) - 12);
            if (sweep >= 0 && sweep < filled) {
                graphics.m_280509_(x + Math.max(1, sweep), y + 1, x + Math.min(filled, sweep + 8), y + height - 1, 0x44FFF6D0);
            }
        }
    }

    private void drawValueCapsule(GuiGraphics graphics, int x, int y, int width, int height, String text, int color) {
        graphics.m_280509_(x, y, x + width, y + height, 0x552A0B00);
        graphics.m_280509_(x, y, x + 2, y + height, 0xFFFF5500);
        // Text is right-aligned 6 pixels from the capsule's right edge and vertically centred
        // assuming 8-pixel text; a 17-pixel capsule puts it 4 pixels down.
        drawLine(graphics, text, x + width - 6 - f_96547_.m_92895_(text), y + (height - 8) / 2, color);
    }

    private void drawLine(GuiGraphics graphics, String text, int x, int y, int color) {
        graphics.m_280056_(f_96547_, text, x, y, color, false);
    }

    private void drawClipped(GuiGraphics graphics, String text, int x, int y, int width, int color) {
        // Trims to the width minus 2 pixels of slack.
        String clipped = f_96547_.m_92834_(text, width - 2);
        // Only a shortened string longer than three characters gets its last three characters
        // replaced by "...", so the ellipsis stays within the trimmed width.
        if (clipped.length() < text.length() && clipped.length() > 3) {
            clipped = clipped.substring(0, clipped.length() - 3) + "...";
        }
        graphics.m_280056_(f_96547_, clipped, x, y, color, false);
    }

    // Fits the panel into the window, capped at the target scale and never shrinking below 0.35.
    private float uiScale() {
        // With a 640 by 480 window the fit is min(624/560, 464/360) = 1.114, so the scale caps at
        // 0.7; with 300 by 250 the fit is 0.507, below the readable threshold, and is returned as
        // is.
        float fit = Math.min((float) (f_96543_ - SCREEN_MARGIN * 2) / PANEL_WIDTH, (float) (f_96544_ - SCREEN_MARGIN * 2) / PANEL_HEIGHT);
        // A window no larger than the margins gives a non-positive fit, and the target scale is
        // used instead.
        if (fit <= 0.0F) {
            return TARGET_UI_SCALE;
        }
        return fit < MIN_READABLE_UI_SCALE ? Math.max(0.35F, fit) : Math.min(TARGET_UI_SCALE, fit);
    }

    private int panelLeft(float scale) {
        // Centres the scaled panel horizontally but keeps it at least the margin from the left
        // edge; width 640 at scale 0.7 gives (640 - 392) / 2 = 124.
        return Math.max(SCREEN_MARGIN, Math.round((f_96543_ - PANEL_WIDTH * scale) / 2.0F));
    }

    private int panelTop(float scale) {
        // Same centring and margin rule vertically; height 480 at scale 0.7 gives (480 - 252) / 2
        // = 114.
        return Math.max(SCREEN_MARGIN, Math.round((f_96544_ - PANEL_HEIGHT * scale) / 2.0F));
    }

    private int screenX(int left, int virtualX, float scale) {
        return left + Math.round(virtualX * scale);
    }

    private int screenY(int top, int virtualY, float scale) {
        return top + Math.round(virtualY * scale);
    }

    private int screenSize(int virtualSize, float scale) {
        // At least 1 pixel, so very small scales never produce zero-sized widgets.
        return Math.max(1, Math.round(virtualSize * scale));
    }

    private int virtualMouse(int mouse, int origin, float scale) {
        // Inverse of screenX and screenY, rounded, so a hit test can be off by one virtual pixel
        // at the edges.
        return Math.round((mouse - origin) / scale);
    }

    private boolean isMouseInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Half-open bounds: the left and top edges are inside, the right and bottom edges are not.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
