// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder (only the members CityGuard calls).
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    /** A holder of a value that is in no registry (and so in no tag). */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }
    }

    /** A registry entry: its value, its key once registered and the tags bound to it. */
    class Reference<T> implements Holder<T> {
        private final T value;
        private ResourceKey<T> key;
        private Set<TagKey<T>> tags = Set.of();

        private Reference(T value) {
            this.value = value;
        }

        /** The game also passes the owning registry; the stand-in keeps only the value. */
        public static <T> Reference<T> createIntrusive(T value) {
            return new Reference<>(value);
        }

        void bindKey(ResourceKey<T> key) {
            // Overwrites any earlier key; the game throws when a holder that already has a key is
            // bound to a different one.
            this.key = key;
        }

        void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        public ResourceKey<T> key() {
            if (key == null) {
                throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry");
            }
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
