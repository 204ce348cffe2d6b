// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.Attribute): plain state, no game mechanics.
package net.minecraft.world.entity.ai.attributes;

/**
 * Stores a default value and a sync flag, and sanitizeValue gives back every value unchanged.
 */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double getDefaultValue() { return defaultValue; }
    public Attribute setSyncable(boolean syncable) { this.syncable = syncable; return this; }
    public double sanitizeValue(double value) { return value; }
}
