// Stand-in for Forge 47's DistExecutor: only the members this project calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    // One process plays both sides, as in single player: the physical side is the client.
    public static final Dist RUNNING = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == RUNNING) {
            toRun.get().run();
        }
    }
}
