// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParamSet): plain state, no game mechanics.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        java.util.Set<LootContextParam<?>> every = new java.util.HashSet<>(required);
        every.addAll(optional);
        // This stub never reads this set, while Minecraft's builder checks parameters against it
        // as the allowed set.
        this.all = Set.copyOf(every);
    }

    public Set<LootContextParam<?>> getRequired() { return required; }
}
