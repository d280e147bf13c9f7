/*
 * Gives an item that opens the Patchouli book ffapothentropia:entropi_codex. Each use and each
 * inventory callback first writes the book id into the stack's tag under "patchouli:book". Use
 * then tries to open the book through reflection, so this class never refers to Patchouli types
 * directly. When level.m_5776_() holds and every open attempt fails, the player gets a red status
 * message instead. The tooltip is built by EntropiTooltipItem from three translation keys.
 */
package net.dorvavan.ffapothentropia.common.item;

import java.util.List;

import net.dorvavan.ffapothentropia.EntropiTooltipItem;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EntropiCodexItem extends Item {
    /**
     * Serves both as the tag value and as the argument passed to openBookGUI, so the two always
     * name the same book.
     */
    private static final ResourceLocation BOOK_ID =
            new ResourceLocation("ffapothentropia", "entropi_codex");

    public EntropiCodexItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ensureBookTag(stack);

        if (level.m_5776_() && !openPatchouliBook(stack)) {
            player.m_5661_(Component.m_237113_("The Entropi Codex could not open. Make sure Patchouli is loaded.")
                    .m_130940_(ChatFormatting.RED), true);
        }
        // The success flag of the result follows the same level.m_5776_() check that decides
        // whether opening is tried.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Writing the tag in this callback as well means stacks that were never used still carry
        // the book id.
        ensureBookTag(stack);
        super.m_6883_(stack, level, entity, slotId, isSelected);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        EntropiTooltipItem.addShiftTooltip(tooltip,
                "item.ffapothentropia.entropi_codex.desc",
                "item.ffapothentropia.entropi_codex.detail1",
                "item.ffapothentropia.entropi_codex.detail2");
    }

    private static void ensureBookTag(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        String id = BOOK_ID.toString();
        // Writes only when the stored value differs from the id, so a tag that already matches is
        // left as it is.
        if (!id.equals(tag.m_128461_("patchouli:book"))) {
            tag.m_128359_("patchouli:book", id);
        }
    }

    // Patchouli is optional, so its API is reached through reflection.
    private static boolean openPatchouliBook(ItemStack stack) {
        ensureBookTag(stack);
        try {
            Class<?> apiClass = Class.forName("vazkii.patchouli.api.PatchouliAPI");
            Object api = apiClass.getMethod("get").invoke(null);

            // Tries three lookups in order and stops at the first one that opens the book: the
            // returned object's own class, then the nested IPatchouliAPI interface, then each
            // interface that class implements. A failure in the nested lookup is swallowed so the
            // interface scan still runs. Any other throwable, such as the API class being absent,
            // returns false.
            if (invokePatchouliOpen(api.getClass(), api)) return true;

            try {
                Class<?> apiInterface = Class.forName("vazkii.patchouli.api.PatchouliAPI$IPatchouliAPI");
                if (invokePatchouliOpen(apiInterface, api)) return true;
            } catch (Throwable ignored) {
            }

            for (Class<?> apiInterface : api.getClass().getInterfaces()) {
                if (invokePatchouliOpen(apiInterface, api)) return true;
            }
        } catch (Throwable ignored) {
            return false;
        }

        return false;
    }

    private static boolean invokePatchouliOpen(Class<?> apiType, Object api) {
        try {
            // Any throwable counts as a failed attempt, whether the method is missing or opening
            // the book throws, so the caller can move on to the next type.
            java.lang.reflect.Method openById = apiType.getMethod("openBookGUI", ResourceLocation.class);
            openById.invoke(api, BOOK_ID);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
