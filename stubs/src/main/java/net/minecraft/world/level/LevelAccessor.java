// Stand-in for Minecraft 1.20.1's LevelAccessor: only the members this project calls.
package net.minecraft.world.level;

/** A level as events hand it out; the project casts it to Level or ServerLevel. */
public interface LevelAccessor extends LevelReader {
}
