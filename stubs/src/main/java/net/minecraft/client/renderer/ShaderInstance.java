// Stand-in for Minecraft 1.20.1's ShaderInstance: only the members this project calls.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Reads the core shader's JSON (shaders/core/<name>.json) for its uniforms and samplers; nothing is
 * compiled. A missing or broken file fails with an IOException, as a failed shader load does.
 */
public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        ResourceLocation json = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        try (InputStream in = resources.m_215595_(json)) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("uniforms")) {
                for (JsonElement element : root.getAsJsonArray("uniforms")) {
                    String uniformName = element.getAsJsonObject().get("name").getAsString();
                    uniforms.put(uniformName, new Uniform(uniformName));
                }
            }
            if (root.has("samplers")) {
                for (JsonElement element : root.getAsJsonArray("samplers")) {
                    samplers.put(element.getAsJsonObject().get("name").getAsString(), null);
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + json + ": " + e.getMessage(), e);
        }
    }

    // getUniform: null when the shader declares no such uniform
    public Uniform m_173348_(String uniformName) {
        return uniforms.get(uniformName);
    }

    // setSampler
    public void m_173350_(String samplerName, Object texture) {
        samplers.put(samplerName, texture);
    }

    /** The texture last bound to a sampler, or null. */
    public Object sampler(String samplerName) {
        return samplers.get(samplerName);
    }

    // apply
    public void m_173362_() {
    }

}
