// Stand-in for Jade's tooltip: keeps the lines providers add, with their tags.
package snownee.jade.api.host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.ITooltip;

public class Tooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();
    private final List<ResourceLocation> tags = new ArrayList<>();

    @Override
    public void add(Component component, ResourceLocation tag) {
        lines.add(component);
        tags.add(tag);
    }

    public List<Component> lines() {
        return lines;
    }

    /** The tag each line was added with, index for index. */
    public List<ResourceLocation> tags() {
        return tags;
    }

    /** The text of every line. */
    public List<String> strings() {
        return lines.stream().map(Component::getString).toList();
    }
}
