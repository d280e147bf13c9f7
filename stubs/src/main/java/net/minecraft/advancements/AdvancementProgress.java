// Stand-in for Minecraft 1.20.1's AdvancementProgress: only the members this project calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One player's progress on one advancement: which criteria are obtained. */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    // isDone: every requirement group has an obtained criterion
    public boolean m_8193_() {
        if (advancement.getRequirements().isEmpty()) {
            return false;
        }
        for (List<String> group : advancement.getRequirements()) {
            if (group.stream().noneMatch(obtained::contains)) {
                return false;
            }
        }
        return true;
    }

    // getRemainingCriteria
    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>();
        for (String criterion : advancement.getCriteria()) {
            if (!obtained.contains(criterion)) {
                remaining.add(criterion);
            }
        }
        return remaining;
    }

    /** Marks a criterion obtained; false if it is unknown or already obtained. */
    public boolean grant(String criterion) {
        return advancement.getCriteria().contains(criterion) && obtained.add(criterion);
    }
}
