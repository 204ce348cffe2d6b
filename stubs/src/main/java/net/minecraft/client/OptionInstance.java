// Stand-in for Minecraft 1.21.1 (net.minecraft.client.OptionInstance): a named value holder.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) { this.caption = caption; this.value = initialValue; }

    public T get() { return value; }
    /**
     * Stores the value without the validation and change callback vanilla runs.
     */
    public void set(T value) { this.value = value; }
    @Override public String toString() { return caption; }
}
