// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.TieredItem): plain state, no game mechanics.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    /** The tier sets the durability (NETHERITE: 2031). */
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    @Override
    public int getEnchantmentValue() { return tier.getEnchantmentValue(); }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return tier.getRepairIngredient().test(repairCandidate) || super.isValidRepairItem(stack, repairCandidate);
    }
}
