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
 * The loaded mods: minecraft, neoforge, geckolib and each [[mods]] entry of META-INF/neoforge.mods.toml on the
 * classpath (its modId, displayName and version; a version that does not parse counts as 0.0.0). Any other id is absent.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        add(new ModContainer("minecraft", "Minecraft", "1.21.1"));
        add(new ModContainer("neoforge", "NeoForge", "21.1.0"));
        add(new ModContainer("geckolib", "GeckoLib 4", "4.7.0"));
        // Only the first such resource found is read, while NeoForge reads the file of every mod.
        try (InputStream in = ModList.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            String toml = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String block : toml.split("\\[\\[")) {
                String id = value(block, "modId");
                if (block.startsWith("mods]]") && id != null) add(new ModContainer(id, Optional.ofNullable(value(block, "displayName")).orElse(id), version(value(block, "version"))));
            }
        } catch (IOException ignored) {
        }
    }

    public static ModList get() { return INSTANCE; }

    private void add(ModContainer container) { mods.put(container.getModId(), container); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    private static String value(String block, String key) {
        // Only double-quoted values on one line are read, so TOML's other string forms give null
        // here, while NeoForge parses full TOML.
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(block);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String version(String version) {
        try {
            java.lang.module.ModuleDescriptor.Version.parse(version);
            return version;
        } catch (RuntimeException notAVersion) {
            return "0.0.0";
        }
    }
}
