// Stand-in for Minecraft 1.21.1 (net.minecraft.server.ReloadableServerRegistries): plain state, no game mechanics.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** Loot tables by key; none are loaded in the stand-in, so every lookup gives LootTable.EMPTY. */
    public static class Holder {
        private final HolderLookup.Provider registries;
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();

        public Holder(HolderLookup.Provider registries) { this.registries = registries; }

        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }
    }
}
