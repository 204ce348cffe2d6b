// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootParams): plain state, no game mechanics.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public LootParams create(LootContextParamSet paramSet) {
            // Only missing required parameters are rejected here, one at a time, while Minecraft
            // also rejects parameters outside the set's allowed ones.
            for (LootContextParam<?> required : paramSet.getRequired())
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required parameters: " + required);
            return new LootParams(level, params, luck);
        }
    }
}
