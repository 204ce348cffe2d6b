// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ClientInformation): plain state, no game mechanics.
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance, boolean chatColors, int modelCustomisation,
                                boolean textFilteringEnabled, boolean allowsListing) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2, true, 0, false, false); }
}
