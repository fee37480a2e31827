// Stand-in for Minecraft 1.21.1's net.minecraft.world.scores.criteria.ObjectiveCriteria (only DUMMY and RenderType).
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy");

    private final String name;

    public ObjectiveCriteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public enum RenderType {
        INTEGER,
        HEARTS
    }
}
