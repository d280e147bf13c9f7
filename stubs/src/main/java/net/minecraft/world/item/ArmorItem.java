// Stand-in for Minecraft 1.20.1's ArmorItem: only the members this project calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Item.Properties properties) {
        super(properties);
    }
}
