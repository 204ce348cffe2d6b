// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Tier): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * createToolProperties puts the deny-drops rule before the tag rule at the tier speed, with
 * default speed 1 and 1 damage per block.
 */
public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    TagKey<Block> getIncorrectBlocksForDrops();

    int getEnchantmentValue();

    Ingredient getRepairIngredient();

    default Tool createToolProperties(TagKey<Block> minesAndDrops) {
        return new Tool(List.of(Tool.Rule.deniesDrops(getIncorrectBlocksForDrops()), Tool.Rule.minesAndDrops(minesAndDrops, getSpeed())), 1.0F, 1);
    }
}
