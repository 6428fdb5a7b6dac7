// Stand-in for Forge's ForgeConfigSpec: a built list of named, range-checked values read at use time (defaults here; no file is loaded).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        /** A value's comment goes into the config file, which the stand-in does not write. */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException(path + " default " + defaultValue + " is outside " + min + ".." + max);
            }
            IntValue value = new IntValue(defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T value) {
            this.value = value;
        }

        public T get() {
            // This works before any load, unlike Forge, which throws until its config is loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int value, int min, int max) {
            super(value);
            this.min = min;
            this.max = max;
        }

        /** A value outside the range is clamped, as the loaded config corrects it. */
        @Override
        public void set(Integer value) {
            // Forge's set does not clamp.
            super.set(Math.max(min, Math.min(max, value)));
        }
    }
}
