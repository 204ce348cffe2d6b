// Stand-in for NeoForge 21.1 (net.neoforged.neoforgespi.language.IModInfo): plain state, no game mechanics.
package net.neoforged.neoforgespi.language;

import java.lang.module.ModuleDescriptor;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /**
     * The mod version. NeoForge returns Maven's ArtifactVersion, which is not on this classpath;
     * the JDK's comparable version type stands in (toString gives the version text).
     */
    ModuleDescriptor.Version getVersion();
}
