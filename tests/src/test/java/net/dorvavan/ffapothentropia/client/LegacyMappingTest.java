/*
 * Rewrites a saved chunk as an older world stored it, with the damper under its KubeJS id both as
 * a placed block and as an item held in an anchor, then checks that restoring the chunk yields the
 * mod's damper block and item. The rename helper changes only values equal to the new id, and the
 * test asserts that no new id is left before it restores.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** E13: a chunk saved when the damper was kubejs:entropia_damper loads it as the mod's damper, block and item. */
class LegacyMappingTest {
    private static final String NEW_ID = "ffapothentropia:entropi_damper";
    private static final String LEGACY_ID = "kubejs:entropia_damper";

    @Test
    void legacyKubejsDamperIdsLoadAsTheModsDamper() {
        ClientRig rig = new ClientRig();
        // The damper and the anchor are placed next to each other, so the chunk taken from the
        // damper's position is expected to contain both.
        BlockPos damper = rig.put(1, 0, 2, ModContent.ENTROPI_DAMPER.get());
        BlockPos anchor = rig.put(2, 0, 2, ModContent.ENTROPI_ANCHOR.get());
        ((EntropiAnchorBlockEntity) rig.level.m_7702_(anchor)).setItem(0, new ItemStack(ModContent.ENTROPI_DAMPER_ITEM.get()));

        // The same chunk as an older world saved it: the damper under its KubeJS id, as block and as item.
        LevelChunk chunk = rig.level.m_46745_(damper);
        // Walks the block palette (compound entries, tag type 10) and renames each block name
        // equal to the damper's id.
        CompoundTag legacy = chunk.save();
        ListTag palette = legacy.m_128437_("Palette", 10);
        for (int i = 0; i < palette.size(); i++) {
            rename(palette.m_128728_(i), "Name");
        }
        // Each block entity's Items list is rewritten as well, which is where the anchor's damper
        // item is saved.
        ListTag entities = legacy.m_128437_("block_entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            ListTag items = entities.m_128728_(i).m_128437_("Items", 10);
            for (int j = 0; j < items.size(); j++) {
                rename(items.m_128728_(j), "id");
            }
        }
        // Guards the setup: if any new id survived the rewrite, the restore step would prove
        // nothing about the legacy mapping.
        assertTrue(legacy.toString().contains(LEGACY_ID) && !legacy.toString().contains(NEW_ID), legacy.toString());

        // Restoring the altered tag into the same chunk and reading block and item back is the
        // actual check of the id remapping.
        chunk.restore(legacy);
        assertTrue(rig.level.m_8055_(damper).m_60713_(ModContent.ENTROPI_DAMPER.get()));
        ItemStack stored = ((EntropiAnchorBlockEntity) rig.level.m_7702_(anchor)).getItem(0);
        assertEquals(ModContent.ENTROPI_DAMPER_ITEM.get(), stored.m_41720_());
    }

    /**
     * Only exact matches of the new id change, so every other palette entry and item keeps its
     * name.
     */
    private static void rename(CompoundTag tag, String key) {
        if (tag.m_128461_(key).equals(NEW_ID)) {
            tag.m_128359_(key, LEGACY_ID);
        }
    }
}
