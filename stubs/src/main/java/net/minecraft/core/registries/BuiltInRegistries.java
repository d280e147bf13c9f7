// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only the members this project calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluid;

/** The game's registries, one per key; lookup(key) finds any of them. */
public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new ConcurrentHashMap<>();

    // BLOCK
    public static final Registry<Block> f_256975_ = create(Registries.BLOCK);
    // ITEM
    public static final Registry<Item> f_257033_ = create(Registries.ITEM);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID);
    // ENTITY_TYPE
    public static final Registry<EntityType<?>> f_256780_ = create(Registries.f_256939_);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    // ENCHANTMENT
    public static final Registry<Enchantment> f_256876_ = create(Registries.ENCHANTMENT);
    // BLOCK_ENTITY_TYPE
    public static final Registry<BlockEntityType<?>> f_257049_ = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.f_256954_);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.f_279569_);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<PaintingVariant> PAINTING_VARIANT = create(Registries.f_256836_);
    // Registries that data fills in the game (worldgen, dimensions), kept here as well.
    public static final Registry<Biome> BIOME = create(Registries.f_256952_);
    public static final Registry<Structure> STRUCTURE = create(Registries.f_256944_);
    public static final Registry<Level> DIMENSION = create(Registries.f_256858_);

    /**
     * Every registry made here is the plain stub Registry, which gives null for an unknown id. In
     * the game BLOCK, ITEM, FLUID and ENTITY_TYPE are defaulted registries that give air, air,
     * empty and pig for an unknown id instead.
     */
    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        BY_KEY.put(key, registry);
        return registry;
    }

    /** The registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }
}
