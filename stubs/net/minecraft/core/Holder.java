// Stand-in for Minecraft's Holder: a registry entry's handle; a Reference knows the entry's key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() {
            return key;
        }

        @Override
        public T m_203334_() {
            return value;
        }
    }
}
