// Stand-in for Minecraft 1.20.1's ResourceProvider: only the members this project calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    // open
    InputStream m_215595_(ResourceLocation location) throws IOException;

    /** Resources from the client assets on the classpath: assets/<namespace>/<path>. */
    static ResourceProvider fromClasspath() {
        return location -> {
            String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            return in;
        };
    }
}
