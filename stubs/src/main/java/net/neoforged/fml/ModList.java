// Stand-in for NeoForge 21.1 (net.neoforged.fml.ModList): plain state, no game mechanics.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The loaded mods: minecraft, neoforge, geckolib and zianmobs (version read from
 * META-INF/neoforge.mods.toml on the classpath when present). Any other id is absent.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        add(new ModContainer("minecraft", "Minecraft", "1.21.1"));
        add(new ModContainer("neoforge", "NeoForge", "21.1.0"));
        add(new ModContainer("geckolib", "GeckoLib 4", "4.7.0"));
        add(new ModContainer("zianmobs", "Zian Mobs", modVersion("zianmobs")));
    }

    public static ModList get() { return INSTANCE; }

    private void add(ModContainer container) { mods.put(container.getModId(), container); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** The version of the [[mods]] entry with this modId in the classpath's mods.toml, else 0.0.0. */
    private static String modVersion(String modId) {
        try (InputStream in = ModList.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (in == null) return "0.0.0";
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String block : toml.split("\\[\\[")) {
                if (!block.startsWith("mods]]")) continue;
                Matcher id = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]*)\"").matcher(block);
                Matcher version = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"").matcher(block);
                if (id.find() && id.group(1).equals(modId) && version.find()) {
                    java.lang.module.ModuleDescriptor.Version.parse(version.group(1));
                    return version.group(1);
                }
            }
        } catch (IOException | IllegalArgumentException ignored) {
        }
        return "0.0.0";
    }
}
