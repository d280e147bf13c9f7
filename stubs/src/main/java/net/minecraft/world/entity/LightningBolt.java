// Stand-in for Minecraft 1.20.1's LightningBolt: only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Strikes on its first tick: unless visual only, hurts living entities within 3 blocks with
 * lightning damage and sets them on fire. Gone after a few ticks.
 */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    // setVisualOnly
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        Level level = m_9236_();
        if (f_19797_ == 1 && !visualOnly && level != null && !level.f_46443_) {
            AABB area = new AABB(m_20185_() - 3.0D, m_20186_() - 3.0D, m_20189_() - 3.0D,
                    m_20185_() + 3.0D, m_20186_() + 6.0D, m_20189_() + 3.0D);
            for (Entity entity : level.m_6249_(this, area, Entity::m_6084_)) {
                entity.m_20254_(8);
                entity.m_6469_(m_269291_().lightningBolt(), 5.0F);
            }
        }
        if (--life < 0) {
            m_146870_();
        }
    }
}
