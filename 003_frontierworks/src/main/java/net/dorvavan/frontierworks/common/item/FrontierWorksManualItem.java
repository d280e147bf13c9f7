/*
 * An item that opens a Patchouli book without depending on Patchouli at compile time. The use and
 * inventory callbacks first make sure the stack's tag names the book under "patchouli:book". Then,
 * only when level.m_5776_() is true, openPatchouliBook finds PatchouliAPI by reflection and tries
 * openBookGUI, by book id and by stack, on several receiver types until one call returns normally.
 * If every attempt fails, the player gets a red message instead.
 */
package net.dorvavan.frontierworks.common.item;

import java.lang.reflect.Method;
import java.util.List;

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

public class FrontierWorksManualItem extends Item {
    /**
     * The same id is written into the stack tag and passed to openBookGUI(ResourceLocation), so
     * both open paths name one book.
     */
    private static final ResourceLocation BOOK_ID = new ResourceLocation("frontierworks", "frontierworks_manual");

    public FrontierWorksManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The tag is set before any open attempt so the stack-based openBookGUI overload receives
        // a stack that already names the book.
        ensureBookTag(stack);
        if (level.m_5776_()) {
            if (!openPatchouliBook(stack)) {
                player.m_5661_(Component.m_237113_("The Frontier Works Manual could not open. Make sure Patchouli is loaded.")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        // The result depends on the same level check that gated the open attempt.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Keeps the tag present on stacks that sit in an inventory without ever being used.
        ensureBookTag(stack);
        super.m_6883_(stack, level, entity, slotId, isSelected);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Opens the Frontier Works machine and multiblock manual.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right-click to open.")
                .m_130940_(ChatFormatting.BLUE));
    }

    /**
     * Fetches or creates the stack's tag and writes the id only when the stored string differs, so
     * repeat calls leave an already-correct stack untouched.
     */
    private static void ensureBookTag(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        String id = BOOK_ID.toString();
        if (!id.equals(tag.m_128461_("patchouli:book"))) {
            tag.m_128359_("patchouli:book", id);
        }
    }

    /**
     * Any Throwable ends in false, including ClassNotFoundException when Patchouli is absent, and
     * the caller then shows the red message.
     */
    private static boolean openPatchouliBook(ItemStack stack) {
        ensureBookTag(stack);
        try {
            Class<?> apiClass = Class.forName("vazkii.patchouli.api.PatchouliAPI");
            // get is static, hence the null receiver.
            Object api = apiClass.getMethod("get").invoke(null);
            // The concrete class is tried first. If that class is not public, its Method can throw
            // IllegalAccessException on invoke, so the same lookups are retried below on interface
            // types.
            if (invokePatchouliOpen(api.getClass(), api)) {
                return true;
            }
            if (invokePatchouliOpenWithStack(api.getClass(), api, stack)) {
                return true;
            }
            try {
                Class<?> apiInterface = Class.forName("vazkii.patchouli.api.PatchouliAPI$IPatchouliAPI");
                if (invokePatchouliOpen(apiInterface, api)) {
                    return true;
                }
                if (invokePatchouliOpenWithStack(apiInterface, api, stack)) {
                    return true;
                }
                if (invokePatchouliOpenWithStack(apiInterface, api, stack)) {
                    return true;
                }
            } catch (Throwable ignored) {
                // The nested interface may be missing; fall back to the implemented interfaces below.
            }

            // getInterfaces lists only interfaces declared directly on the runtime class, not ones
            // inherited through superclasses or superinterfaces.
            for (Class<?> apiInterface : api.getClass().getInterfaces()) {
                if (invokePatchouliOpen(apiInterface, api)) {
                    return true;
                }
                if (invokePatchouliOpenWithStack(apiInterface, api, stack)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Counts as success as soon as invoke returns, ignoring whatever openBookGUI returns. A
     * missing overload or any thrown error gives false, so the caller moves on to the next
     * attempt.
     */
    private static boolean invokePatchouliOpen(Class<?> apiType, Object api) {
        try {
            Method openById = apiType.getMethod("openBookGUI", ResourceLocation.class);
            openById.invoke(api, BOOK_ID);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Works like invokePatchouliOpen but uses the ItemStack overload, which relies on the tag that
     * ensureBookTag wrote.
     */
    private static boolean invokePatchouliOpenWithStack(Class<?> apiType, Object api, ItemStack stack) {
        try {
            Method openByStack = apiType.getMethod("openBookGUI", ItemStack.class);
            openByStack.invoke(api, stack);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
