// Stand-in for Minecraft 1.20.1's CollisionContext: only the members this project calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    // empty
    static CollisionContext m_82749_() {
        return EMPTY;
    }
}
