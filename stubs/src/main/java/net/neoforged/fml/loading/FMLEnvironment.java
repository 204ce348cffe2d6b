// Stand-in for NeoForge 21.1 (net.neoforged.fml.loading.FMLEnvironment): plain state, no game mechanics.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side; final in NeoForge, settable here so a host can pick the side. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
