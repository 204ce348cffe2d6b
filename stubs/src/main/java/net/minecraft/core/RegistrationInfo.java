// Stand-in for Minecraft 1.21.1 (net.minecraft.core.RegistrationInfo): plain state, no game mechanics.
package net.minecraft.core;

public record RegistrationInfo(String knownPackInfo) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo("minecraft:core");
}
