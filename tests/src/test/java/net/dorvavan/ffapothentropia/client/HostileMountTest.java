/*
 * Spawns mobs and vehicles at one spot beside the rig's base and checks startRiding: a zombie is
 * refused a boat and a minecart, while a cow may board a boat and a zombie may mount a cow.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

/** E12: hostile mobs can't board boats or minecarts; others can, and hostiles may ride anything else. */
class HostileMountTest {
    /**
     * Every spawned entity gets the same position, with 3 added to the base's first coordinate, so
     * each rider and vehicle stand together.
     */
    private static <T extends Entity> T spawn(ClientRig rig, EntityType<T> type) {
        T entity = type.m_20615_(rig.level);
        entity.m_6027_(rig.base.m_123341_() + 3, rig.base.m_123342_(), rig.base.m_123343_());
        rig.level.m_7967_(entity);
        return entity;
    }

    @Test
    void zombieCannotBoardBoatOrMinecart() {
        ClientRig rig = new ClientRig();
        Entity zombie = spawn(rig, EntityType.ZOMBIE);
        assertFalse(zombie.startRiding(spawn(rig, EntityType.BOAT)));
        assertFalse(zombie.startRiding(spawn(rig, EntityType.MINECART)));
        // Checks m_20159_ is false after both refusals, the same check the second test makes after
        // stopRiding.
        assertFalse(zombie.m_20159_());
    }

    @Test
    void peacefulRidersAndOtherVehiclesAreLeftAlone() {
        ClientRig rig = new ClientRig();
        Entity cow = spawn(rig, EntityType.COW);
        assertTrue(cow.startRiding(spawn(rig, EntityType.BOAT)));
        Entity zombie = spawn(rig, EntityType.ZOMBIE);
        // Mounting a mob that is not a boat or minecart succeeds even for a hostile rider, and
        // stopRiding afterwards clears it.
        assertTrue(zombie.startRiding(spawn(rig, EntityType.COW)));
        zombie.stopRiding();
        assertFalse(zombie.m_20159_());
    }
}
