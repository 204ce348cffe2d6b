// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.HoeItem): plain state, no game mechanics.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_HOE, properties);
    }
}
