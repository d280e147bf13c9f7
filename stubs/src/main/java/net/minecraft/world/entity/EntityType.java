// Stand-in for Minecraft 1.20.1's EntityType: only the members this project calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // PLAYER: players are made by the player list, never by create
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player",
            new EntityType<net.minecraft.world.entity.player.Player>((type, level) -> null, MobCategory.MISC, 0.6F, 1.8F)
                    .livingDefaults()
                    .addDefaultAttribute(Attributes.f_22281_, 1.0D)
                    .addDefaultAttribute(Attributes.MOVEMENT_SPEED, 0.1D)
                    .addDefaultAttribute(Attributes.ATTACK_SPEED, Attributes.ATTACK_SPEED.getDefaultValue())
                    .addDefaultAttribute(Attributes.LUCK, 0.0D));
    // LIGHTNING_BOLT
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt",
            new EntityType<>(LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<Monster> ZOMBIE = register("zombie",
            new EntityType<Monster>((type, level) -> new Monster(type, level) {
            }, MobCategory.MONSTER, 0.6F, 1.95F).livingDefaults().addDefaultAttribute(Attributes.f_22281_, 3.0D)
                    .addDefaultAttribute(Attributes.f_22284_, 2.0D));
    public static final EntityType<PathfinderMob> COW = register("cow",
            new EntityType<PathfinderMob>((type, level) -> new PathfinderMob(type, level) {
            }, MobCategory.CREATURE, 0.9F, 1.4F).livingDefaults().addDefaultAttribute(Attributes.MAX_HEALTH, 10.0D));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon",
            new EntityType<>(EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F).livingDefaults()
                    .addDefaultAttribute(Attributes.MAX_HEALTH, 200.0D));
    public static final EntityType<WitherBoss> WITHER = register("wither",
            new EntityType<>(WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F).livingDefaults()
                    .addDefaultAttribute(Attributes.MAX_HEALTH, 300.0D).addDefaultAttribute(Attributes.f_22284_, 4.0D));
    public static final EntityType<Boat> BOAT = register("boat",
            new EntityType<>(Boat::new, MobCategory.MISC, 1.375F, 0.5625F));
    public static final EntityType<AbstractMinecart> MINECART = register("minecart",
            new EntityType<AbstractMinecart>((type, level) -> new AbstractMinecart(type, level) {
            }, MobCategory.MISC, 0.98F, 0.7F));

    static {
        // the vanilla effects join their registry together with the vanilla entity types
        MobEffects.f_19605_.getClass();
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    /**
     * Vanilla keeps default attributes in DefaultAttributes and Forge's
     * EntityAttributeCreationEvent, not on the type; in this stub each type carries its own map,
     * which LivingEntity's constructor reads.
     */
    private final Map<Attribute, Double> defaultAttributes = new LinkedHashMap<>();

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation(name), type);
    }

    private EntityType<T> livingDefaults() {
        addDefaultAttribute(Attributes.MAX_HEALTH, Attributes.MAX_HEALTH.getDefaultValue());
        addDefaultAttribute(Attributes.MOVEMENT_SPEED, 0.25D);
        addDefaultAttribute(Attributes.f_22278_, 0.0D);
        addDefaultAttribute(Attributes.f_22284_, 0.0D);
        addDefaultAttribute(Attributes.f_22285_, 0.0D);
        return this;
    }

    /** Gives entities of this type the attribute (what EntityAttributeModificationEvent.add does). */
    public EntityType<T> addDefaultAttribute(Attribute attribute, double value) {
        defaultAttributes.put(attribute, value);
        return this;
    }

    public Map<Attribute, Double> defaultAttributes() {
        return defaultAttributes;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public ResourceLocation id() {
        return BuiltInRegistries.f_256780_.m_7981_(this);
    }

    // create
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    // getCategory
    public MobCategory m_20674_() {
        return category;
    }

    // is(tag)
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.f_256780_.isInTag(tag, this);
    }

    public String getDescriptionId() {
        ResourceLocation id = id();
        // An unregistered type gives "entity.unregistered" here, while vanilla's description id
        // ends in "unregistered_sadface".
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component getDescription() {
        return Component.m_237115_(getDescriptionId());
    }

    // byString
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null || !BuiltInRegistries.f_256780_.m_7804_(location)) {
            return Optional.empty();
        }
        return Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(location));
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
