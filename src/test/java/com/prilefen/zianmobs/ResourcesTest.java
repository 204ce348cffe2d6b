/*
 * Checks the mod's bundled assets without starting the game. It checks three catalog sizes and
 * that the geo and animation folders each hold exactly one file per expected model. It also checks
 * that every file parses with GeckoLib's own Gson setup. The expected clips are fixed for the five
 * hostile models. For each companion they come from its catalog entry: idle and walk always, death
 * when the pet has one, and its attack profile's clip when a profile exists.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;

class ResourcesTest {
    static Reader open(String path) {
        // Loads from the classpath under the mod's asset root. A missing file fails with its path
        // as the message.
        var in = ResourcesTest.class.getResourceAsStream("/assets/zianmobs/" + path);
        assertNotNull(in, path);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    static Set<String> names(String folder, String suffix) throws Exception {
        // Lists a resource folder as real files, and the stream is closed by the try block.
        try (Stream<Path> files = Files.list(Path.of(ResourcesTest.class.getResource("/assets/zianmobs/" + folder).toURI()))) {
            // Removes the suffix, so snowbone.geo.json becomes snowbone.
            return new HashSet<>(files.map(f -> f.getFileName().toString().replace(suffix, "")).toList());
        }
    }

    @Test void catalogsLoadAndEveryModelAndAnimationParsesWithGeckoLib() throws Exception {
        // Fixed sizes for the gear catalog (46), the companion catalog (29) and the attack
        // profiles (16).
        assertEquals(46, Gear.CATALOG.size()); assertEquals(29, CompanionContent.CATALOG.size()); assertEquals(16, CompanionAttacks.PROFILES.size());
        // Copied into a HashMap because Map.of is immutable and companion entries are added below.
        Map<String, List<String>> clips = new java.util.HashMap<>(Map.of("cursed_one_forest", List.of("idle", "walk", "death", "attack"),
                "cursed_one_ice", List.of("idle", "walk", "death", "attack"), "cursed_one_crystal", List.of("idle", "walk", "death", "attack"),
                "oni_brute", List.of("idle", "walk", "death", "atk", "heavy", "warcry", "blink"), "snowbone", List.of("idle", "walk", "combat_idle", "death", "shoot")));
        for (var pet : CompanionContent.CATALOG) {
            var needed = new java.util.ArrayList<>(List.of("idle", "walk"));
            if (pet.death()) needed.add("death");
            if (CompanionAttacks.PROFILES.containsKey(pet.id())) needed.add(CompanionAttacks.profile(pet.id()).clip());
            // Companion models are looked up under the companion_ prefix plus the pet id.
            clips.put("companion_" + pet.id(), needed);
        }
        // Both folders must match the expected names exactly, so an extra file fails just as a
        // missing one does.
        assertEquals(clips.keySet(), names("geo", ".geo.json"));
        assertEquals(clips.keySet(), names("animations", ".animation.json"));
        var gson = KeyFramesAdapter.GEO_GSON;
        for (var e : clips.entrySet()) {
            try (var geo = open("geo/" + e.getKey() + ".geo.json"); var anim = open("animations/" + e.getKey() + ".animation.json")) {
                // Each geo file must hold exactly one geometry.
                assertEquals(1, gson.fromJson(geo, Model.class).minecraftGeometry().length, e.getKey());
                var raw = JsonParser.parseReader(anim).getAsJsonObject().getAsJsonObject("animations");
                var baked = gson.fromJson(raw, BakedAnimations.class);
                // Baking must keep every raw animation, so the counts must be equal.
                assertEquals(raw.size(), baked.animations().size(), e.getKey());
                // Every expected clip must exist, and a failure names it as model:clip.
                for (var clip : e.getValue()) assertNotNull(baked.getAnimation(clip), e.getKey() + ":" + clip);
            }
        }
    }
}
