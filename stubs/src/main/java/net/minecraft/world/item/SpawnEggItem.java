// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.SpawnEggItem (only the members CityGuard calls).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    /** The game's constructor also takes the EntityType and egg colours, which the stand-in has no use for. */
    public SpawnEggItem(Item.Properties properties) {
        super(properties);
    }
}
