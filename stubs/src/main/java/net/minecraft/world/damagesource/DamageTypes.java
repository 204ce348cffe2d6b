// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageTypes): plain state, no game mechanics.
package net.minecraft.world.damagesource;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Damage type keys; the stand-in keeps one DamageType value per key (no data-driven registry). */
public interface DamageTypes {
    /**
     * Only these keys exist. Vanilla defines more, such as lightning_bolt and sting, and
     * Values.get throws IllegalArgumentException for any key not made here.
     */
    ResourceKey<DamageType> IN_FIRE = Values.key("in_fire", "inFire");
    ResourceKey<DamageType> CAMPFIRE = Values.key("campfire", "inFire");
    ResourceKey<DamageType> ON_FIRE = Values.key("on_fire", "onFire");
    ResourceKey<DamageType> LAVA = Values.key("lava", "lava");
    ResourceKey<DamageType> HOT_FLOOR = Values.key("hot_floor", "hotFloor");
    ResourceKey<DamageType> IN_WALL = Values.key("in_wall", "inWall");
    ResourceKey<DamageType> CRAMMING = Values.key("cramming", "cramming");
    ResourceKey<DamageType> DROWN = Values.key("drown", "drown");
    ResourceKey<DamageType> STARVE = Values.key("starve", "starve");
    ResourceKey<DamageType> CACTUS = Values.key("cactus", "cactus");
    ResourceKey<DamageType> FALL = Values.key("fall", "fall");
    ResourceKey<DamageType> FLY_INTO_WALL = Values.key("fly_into_wall", "flyIntoWall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = Values.key("fell_out_of_world", "outOfWorld");
    ResourceKey<DamageType> GENERIC = Values.key("generic", "generic");
    ResourceKey<DamageType> MAGIC = Values.key("magic", "magic");
    ResourceKey<DamageType> WITHER = Values.key("wither", "wither");
    ResourceKey<DamageType> DRAGON_BREATH = Values.key("dragon_breath", "dragonBreath");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = Values.key("sweet_berry_bush", "sweetBerryBush");
    ResourceKey<DamageType> FREEZE = Values.key("freeze", "freeze");
    ResourceKey<DamageType> STALAGMITE = Values.key("stalagmite", "stalagmite");
    ResourceKey<DamageType> FALLING_ANVIL = Values.key("falling_anvil", "anvil");
    ResourceKey<DamageType> FALLING_STALACTITE = Values.key("falling_stalactite", "fallingStalactite");
    ResourceKey<DamageType> MOB_ATTACK = Values.key("mob_attack", "mob");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = Values.key("mob_attack_no_aggro", "mob");
    ResourceKey<DamageType> PLAYER_ATTACK = Values.key("player_attack", "player");
    ResourceKey<DamageType> ARROW = Values.key("arrow", "arrow");
    ResourceKey<DamageType> TRIDENT = Values.key("trident", "trident");
    ResourceKey<DamageType> MOB_PROJECTILE = Values.key("mob_projectile", "mob");
    ResourceKey<DamageType> WIND_CHARGE = Values.key("wind_charge", "mob");
    ResourceKey<DamageType> FIREWORKS = Values.key("fireworks", "fireworks");
    ResourceKey<DamageType> FIREBALL = Values.key("fireball", "fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = Values.key("unattributed_fireball", "onFire");
    ResourceKey<DamageType> WITHER_SKULL = Values.key("wither_skull", "witherSkull");
    ResourceKey<DamageType> THROWN = Values.key("thrown", "thrown");
    ResourceKey<DamageType> INDIRECT_MAGIC = Values.key("indirect_magic", "indirectMagic");
    ResourceKey<DamageType> EXPLOSION = Values.key("explosion", "explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = Values.key("player_explosion", "explosion.player");
    ResourceKey<DamageType> SONIC_BOOM = Values.key("sonic_boom", "sonic_boom");
    ResourceKey<DamageType> BAD_RESPAWN_POINT = Values.key("bad_respawn_point", "badRespawnPoint");
    ResourceKey<DamageType> OUTSIDE_BORDER = Values.key("outside_border", "outsideBorder");
    ResourceKey<DamageType> GENERIC_KILL = Values.key("generic_kill", "genericKill");

    /** Stand-in bookkeeping: key to value and back. */
    final class Values {
        private static final Map<ResourceKey<DamageType>, DamageType> BY_KEY = new LinkedHashMap<>();
        /**
         * This stands in for the registry lookup and must stay identity-based. in_fire and
         * campfire, and the four "mob" keys, build equal records, so an equality map would send
         * them all to one key.
         */
        private static final Map<DamageType, ResourceKey<DamageType>> KEYS = new IdentityHashMap<>();

        private static ResourceKey<DamageType> key(String path, String msgId) {
            ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
            // Exhaustion is 0.1 for every type except starve, which gets 0. Vanilla's scaling,
            // effects and death-message type are not modelled.
            DamageType type = new DamageType(msgId, path.equals("starve") ? 0.0F : 0.1F);
            BY_KEY.put(key, type);
            KEYS.put(type, key);
            return key;
        }

        public static DamageType get(ResourceKey<DamageType> key) {
            DamageType type = BY_KEY.get(key);
            if (type == null) throw new IllegalArgumentException("Unknown damage type " + key);
            return type;
        }

        public static ResourceKey<DamageType> keyOf(DamageType type) { return KEYS.get(type); }

        private Values() {}
    }
}
