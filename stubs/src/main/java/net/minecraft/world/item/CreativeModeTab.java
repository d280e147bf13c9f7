// Stand-in for Minecraft 1.20.1's CreativeModeTab: only the members this project calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private ItemStack icon;
    private List<ItemStack> displayItems;

    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    // Forge: a builder for mod tabs
    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    // builds the tab's contents once (after registration) by running its generator
    public List<ItemStack> getDisplayItems() {
        // The contents are built once and never rebuilt, with hasPermissions always false; the
        // real tab rebuilds them through buildContents whenever the display parameters change.
        if (displayItems == null) {
            List<ItemStack> items = new ArrayList<>();
            Output output = new Output() {
                @Override
                public void m_246342_(ItemStack stack) {
                    if (stack.m_41613_() != 1) {
                        throw new IllegalArgumentException("Stack size must be exactly 1");
                    }
                    // A stack that is already in the list is added again here, while the real tab
                    // throws an IllegalStateException for the same stack added twice.
                    items.add(stack);
                }
            };
            displayItemsGenerator.accept(new ItemDisplayParameters(false), output);
            displayItems = items;
        }
        return displayItems;
    }

    public static class Builder {
        private Component displayName = Component.m_237113_("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };

        // title
        public CreativeModeTab.Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        // icon
        public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        // displayItems
        public CreativeModeTab.Builder m_257501_(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        // build
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        // accept a prepared stack
        void m_246342_(ItemStack stack);

        // accept an item as a one-item stack
        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }
}
