// Stand-in for Minecraft's OptionInstance: one settable option value.
package net.minecraft.client;

public class OptionInstance<T> {
    /**
     * The value never changes here; Minecraft's has a setter.
     */
    private final T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    /** get */
    public T m_231551_() {
        return value;
    }
}
