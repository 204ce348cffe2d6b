// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageSource): plain state, no game mechanics.
package net.minecraft.world.damagesource;

import java.util.Set;


import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private static final Set<String> BYPASSES_ARMOR = Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall",
            "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic",
            "fell_out_of_world", "generic_kill", "sonic_boom", "outside_border");
    private static final Set<String> BYPASSES_INVULNERABILITY = Set.of("fell_out_of_world", "generic_kill");
    private static final Set<String> IS_FIRE = Set.of("in_fire", "campfire", "on_fire", "lava", "hot_floor",
            "unattributed_fireball", "fireball");
    private static final Set<String> IS_PROJECTILE = Set.of("arrow", "trident", "mob_projectile", "unattributed_fireball",
            "fireball", "wither_skull", "thrown", "wind_charge");

    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }


    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.getAbilities().instabuild; }

    public boolean is(ResourceKey<DamageType> key) { return key.equals(DamageTypes.Values.keyOf(type.value())); }

    /**
     * Matches on the tag path alone and ignores its namespace. Membership comes from the fixed
     * sets in hasTag, not from the data-driven holder tags that vanilla checks.
     */
    public boolean is(TagKey<DamageType> tag) { return hasTag(tag.location().getPath()); }

    /** Vanilla damage type tag membership for the tags the stand-in uses (by tag path). */
    public boolean hasTag(String tagPath) {
        ResourceKey<DamageType> key = DamageTypes.Values.keyOf(type.value());
        String path = key == null ? "" : key.location().getPath();
        // Any path not listed gives false, so vanilla tags left out here, such as is_lightning,
        // always report false.
        return switch (tagPath) {
            case "bypasses_armor" -> BYPASSES_ARMOR.contains(path);
            case "bypasses_shield" -> BYPASSES_ARMOR.contains(path) || path.equals("falling_anvil") || path.equals("falling_stalactite");
            case "bypasses_invulnerability", "bypasses_resistance" -> BYPASSES_INVULNERABILITY.contains(path);
            case "bypasses_effects" -> path.equals("starve");
            case "bypasses_enchantments" -> path.equals("sonic_boom");
            case "is_fire" -> IS_FIRE.contains(path);
            case "is_projectile" -> IS_PROJECTILE.contains(path);
            case "is_fall" -> path.equals("fall") || path.equals("stalagmite");
            case "is_drowning" -> path.equals("drown");
            case "is_explosion" -> Set.of("fireworks", "explosion", "player_explosion", "bad_respawn_point").contains(path);
            case "no_anger" -> path.equals("mob_attack_no_aggro");
            default -> false;
        };
    }

    public DamageType type() { return type.value(); }

    @Override
    public String toString() { return "DamageSource (" + type().msgId() + ")"; }
}
