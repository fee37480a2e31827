// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec (only the members CityGuard calls).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public void correct(CommentedConfig config) {
        List<Object> kept = new ArrayList<>();
        for (ConfigValue<?> value : values) {
            Object raw = config.getRaw(value.path);
            kept.add(raw != null && value.validator.test(raw) ? value.converter.apply(raw) : value.defaultValue);
        }
        // Rebuild in definition order so the file lists every value with its comment, and unknown keys go away.
        config.clear();
        for (int i = 0; i < values.size(); i++) {
            ConfigValue<?> value = values.get(i);
            config.set(value.path, kept.get(i));
            config.setComment(value.path, value.comment);
        }
    }

    @Override
    public void acceptConfig(ILoadedConfig loaded) {
        for (ConfigValue<?> value : values) {
            value.load(loaded == null ? null : loaded.config());
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String path) {
            currentPath.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop past the root of the config");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(null), type::isInstance, type::cast));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max),
                    raw -> (raw instanceof Integer || raw instanceof Long)
                            && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max),
                    raw -> raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return full;
        }

        private String takeComment(String extra) {
            String text = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return text;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private final Function<Object, T> converter;
        private volatile T cached;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator, Function<Object, T> converter) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            this.converter = converter;
        }

        private void load(CommentedConfig config) {
            cached = config == null ? null : converter.apply(config.getRaw(path));
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            T value = cached;
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator, raw -> ((Number) raw).intValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator, raw -> ((Number) raw).doubleValue());
        }
    }
}
