// Stand-in for Forge 47's ForgeRegistries: only the members this project calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidType;

// Forge's names for the game's registries: views of BuiltInRegistries, plus Forge's own fluid types.
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(() -> BuiltInRegistries.f_256975_, () -> Blocks.f_50016_);
    public static final IForgeRegistry<Fluid> FLUIDS = new ForgeRegistry<>(() -> BuiltInRegistries.FLUID, () -> Fluids.f_76191_);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(() -> BuiltInRegistries.f_257033_, () -> ItemStack.f_41583_.m_41720_());
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(() -> BuiltInRegistries.MOB_EFFECT, null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(() -> BuiltInRegistries.SOUND_EVENT, null);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>(() -> BuiltInRegistries.f_256876_, null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(() -> BuiltInRegistries.f_256780_, null);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(() -> BuiltInRegistries.f_257049_, null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(() -> BuiltInRegistries.MENU, null);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = new ForgeRegistry<>(() -> BuiltInRegistries.RECIPE_SERIALIZER, null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(() -> BuiltInRegistries.ATTRIBUTE, null);

    // Forge's own registry of fluid types (forge:fluid_type).
    static final Registry<FluidType> FLUID_TYPE_REGISTRY = new Registry<>(Keys.FLUID_TYPES);

    private ForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = BuiltInRegistries.f_256975_.key();
        public static final ResourceKey<Registry<Item>> ITEMS = BuiltInRegistries.f_257033_.key();
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.m_135788_(new ResourceLocation("forge", "fluid_type"));

        private Keys() {
        }
    }
}
