/*
 * Singleton that removes temporary spotlight blocks whose positions are recorded in
 * NemesisOrbitSavedData. update does nothing and activeLightCount always returns 0, so only clear
 * and recoverAndClear change the world, with synchronized methods serializing their calls.
 */
package net.dorvavan.ffbox.common.nemesis;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class NemesisSpotlightLightingManager {
  public static final NemesisSpotlightLightingManager INSTANCE = new NemesisSpotlightLightingManager();

  private NemesisSpotlightLightingManager() {
  }

  public synchronized void recoverAndClear(MinecraftServer server) {
    // Retire les blocs de lumière temporaires encore référencés dans les données sauvegardées.
    clear(server);
  }

  public synchronized void update(MinecraftServer server, long sequenceId, boolean enabled,
                                  Vec3 focus, float strength, long gameTime) {
    // Volontairement sans effet : aucun bloc n'est placé côté serveur.
  }

  /**
   * Skips each recorded position that falls outside the level's height bounds, fetches the chunk
   * of every other one, and resets a block only if it still matches Blocks.f_152480_. The stored
   * list is emptied afterwards, skipped positions included, so a second call does nothing.
   */
  public synchronized void clear(MinecraftServer server) {
    if (server == null) {
      return;
    }
    NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
    ServerLevel level = server.m_129783_();
    for (long packed : data.temporarySpotlightLights()) {
      BlockPos pos = BlockPos.m_122022_(packed);
      if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
        continue;
      }
      level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
      if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
      }
    }
    data.setTemporarySpotlightLights(new long[0]);
  }

  public synchronized int activeLightCount() {
    // Aucune lumière n'est jamais active côté serveur.
    return 0;
  }
}
