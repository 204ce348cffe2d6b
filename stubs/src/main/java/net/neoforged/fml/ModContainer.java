// Stand-in for NeoForge 21.1 (net.neoforged.fml.ModContainer): plain state, no game mechanics.
package net.neoforged.fml;

import java.lang.module.ModuleDescriptor;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;

    /**
     * NeoForge's ModContainer is abstract and built from an IModInfo; here three plain strings
     * build it.
     */
    public ModContainer(String modId, String displayName, String version) {
        ModuleDescriptor.Version parsed = ModuleDescriptor.Version.parse(version);
        this.info = new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public String getDisplayName() { return displayName; }
            @Override public ModuleDescriptor.Version getVersion() { return parsed; }
        };
    }

    public String getModId() { return info.getModId(); }

    public IModInfo getModInfo() { return info; }
}
