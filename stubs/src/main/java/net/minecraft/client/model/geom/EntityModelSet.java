// Stand-in for Minecraft 1.20.1's EntityModelSet: only the members this project calls.
package net.minecraft.client.model.geom;

/** The baked entity models; none are loaded without resources. */
public class EntityModelSet {
}
