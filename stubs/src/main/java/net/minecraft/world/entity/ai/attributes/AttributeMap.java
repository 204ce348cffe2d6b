// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.attributes.AttributeMap): plain state, no game mechanics.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    /**
     * Starts as a no-op; Minecraft's map instead records each changed instance in sets to update
     * and to sync to clients.
     */
    private Consumer<AttributeInstance> onChanged = instance -> {};

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** Stand-in hook: the owning entity learns about changed values (e.g. max health). */
    public void setOnChanged(Consumer<AttributeInstance> onChanged) { this.onChanged = onChanged; }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = supplier.createInstance(i -> onChanged.accept(i), attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute) || supplier.hasAttribute(attribute); }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }
}
