// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event posted per creative tab so mods add items to it; entries keep insertion order. */
public final class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    /**
     * NeoForge keeps entries in ordered sets with insertAfter, insertBefore and remove, and
     * exposes them along with the tab and parameters; here entries are only appended and no getter
     * reads them.
     */
    private final List<ItemStack> parentEntries = new ArrayList<>();
    private final List<ItemStack> searchEntries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    @Override
    public void accept(ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        if (newEntry.getCount() != 1) throw new IllegalArgumentException("The stack count must be 1");
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) add(parentEntries, newEntry);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) add(searchEntries, newEntry);
    }

    private static void add(List<ItemStack> entries, ItemStack stack) {
        for (ItemStack existing : entries)
            if (ItemStack.isSameItemSameComponents(existing, stack))
                throw new IllegalArgumentException("Itemstack " + stack + " already exists in the tab's list");
        entries.add(stack);
    }
}
