// Stand-in for Minecraft 1.20.1's DamageSource: only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    public DamageType type() {
        return type;
    }

    // getEntity: the entity responsible (the shooter, the attacker)
    public Entity m_7639_() {
        return causingEntity;
    }

    // getDirectEntity: the entity that hit (the arrow, the attacker)
    public Entity m_7640_() {
        return directEntity;
    }

    public float getFoodExhaustion() {
        return type.exhaustion();
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
