// Stand-in for NeoForge 21.1 (net.neoforged.fml.loading.FMLPaths): plain state, no game mechanics.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath().normalize();
    private final String[] relative;

    FMLPaths(String... relative) { this.relative = relative; }

    /** Sets the game directory the other paths are resolved against (default: the working directory). */
    public static void loadAbsolutePaths(Path rootPath) { gameDir = rootPath.toAbsolutePath().normalize(); }

    public Path get() {
        Path p = gameDir;
        for (String part : relative) p = p.resolve(part);
        return p;
    }
}
