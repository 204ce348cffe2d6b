package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.google.gson.JsonParser;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The self-test harnesses read their trigger properties once, when the mod loads (once per JVM), and a triggered
 * MobsSmoke halts every later world that is not its own; so each case runs the console game in its own JVM with
 * the properties given as -D flags, the way the harnesses are started.
 */
class SelfTestHarnessTest {
    @TempDir Path dir;

    /** The console game in a child JVM: opens args[0]; a number ticks, anything else runs as a command. */
    public static final class Game {
        public static void main(String[] args) throws Exception {
            var game = Main.start(Path.of(args[0]), System.out::println);
            for (String step : List.of(args).subList(1, args.length)) if (step.matches("\\d+")) game.tick(Integer.parseInt(step)); else game.command(step);
            System.out.println("server " + game.server.isRunning() + " client " + game.minecraft.isRunning());
            game.stop();
        }
    }

    String play(List<String> properties, Path world, String... steps) throws Exception { return play(Map.of(), properties, world, steps); }

    /** Plays in a child JVM with an empty working directory; returns whether the server and the client still run. */
    String play(Map<String, String> env, List<String> properties, Path world, String... steps) throws Exception {
        var command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        properties.forEach(p -> command.add("-D" + p));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Game.class.getName(), world.toString()));
        command.addAll(List.of(steps));
        Path log = dir.resolve("log.txt");
        Files.createDirectories(dir.resolve("cwd"));
        var builder = new ProcessBuilder(command).directory(dir.resolve("cwd").toFile()).redirectErrorStream(true).redirectOutput(log.toFile());
        builder.environment().putAll(env);
        var process = builder.start();
        if (!process.waitFor(180, TimeUnit.SECONDS)) process.destroyForcibly();
        var lines = Files.readAllLines(log);
        return lines.stream().filter(l -> l.startsWith("server ")).findFirst().orElse(String.join("\n", lines));
    }

    Set<String> files(Path folder) throws Exception {
        try (var list = Files.list(folder)) { return list.map(p -> p.getFileName().toString()).collect(Collectors.toSet()); }
    }

    @Test void mobsSmokeStopsAtTheFirstWingRescueOnTheStandInAndHaltsTheServer() throws Exception {
        // Mixins are not applied on the stand-in, so the wing does not rescue (see the README).
        Path world = dir.resolve("mobs-smoke");
        assertEquals("server false client true", play(List.of("zianmobs.smoke=true", "zianmobs.clientFixtures=" + dir.resolve("mobs-client-smoke/fixtures")), world, "100"));
        assertEquals("FAIL: java.lang.IllegalStateException: Offhand wing did not rescue or consume exactly one item", Files.readString(world.resolve("smoke-result.txt")));
    }

    @Test void withoutTheirPropertiesTheHarnessesStayOff() throws Exception {
        // Every folder condition holds (world "mobs-smoke", game folder "mobs-client-smoke" and "mobs-scene-client"), a screen is open.
        Path world = dir.resolve("mobs-client-smoke-mobs-scene-client/mobs-smoke");
        assertEquals("server true client true", play(List.of(), world, "zianmobs", "100"));
        assertEquals(Set.of("mobs-smoke"), files(world.getParent()));
        assertTrue(!Files.exists(world.resolve("smoke-result.txt")));
        assertEquals(Set.of(), files(dir.resolve("cwd")));
    }

    @Test void triggeredHarnessesRefuseAFolderThatIsNotIsolated() throws Exception {
        Path world = dir.resolve("plain/world");
        assertEquals("server false client true", play(List.of("zianmobs.smoke=true"), world, "5"));
        assertEquals("FAIL: java.lang.IllegalStateException: Smoke test must use isolated world", Files.readString(world.resolve("smoke-result.txt")));
        // The scene refuses at its first tick; ClientSmoke once a screen is open. A stopped client ends the game.
        Path client = dir.resolve("other/world");
        assertEquals("server false client false", play(List.of("zianmobs.scene=true"), client, "1"));
        assertEquals("server false client false", play(List.of("zianmobs.clientSmoke=true"), client, "zianmobs", "1"));
        assertEquals("FAIL: java.lang.IllegalStateException: Wrong scene profile", Files.readString(client.resolveSibling("scene-result.txt")));
        assertEquals("FAIL: java.lang.IllegalStateException: Client smoke requires isolated profile", Files.readString(client.resolveSibling("client-smoke-result.txt")));
    }

    @Test void orderedStageSmokeNeedsALocalhostServerThenPassesBothBootsOfAWorldWithAnOlderConfig() throws Exception {
        Path world = dir.resolve("mobs-stage-smoke"), config = world.resolve("data/zianmobs/config.json");
        String mob = "{\"id\":\"%s\",\"entity\":\"minecraft:%s\",\"health\":20,\"damage\":1,\"boss\":%s}";
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"schema\":5,\"loot\":{},\"mobs\":{\"guard\":" + mob.formatted("guard", "zombie", false) + ",\"chief\":" + mob.formatted("chief", "skeleton", true)
                + "},\"zones\":{\"legacy_test\":{\"id\":\"legacy_test\",\"dimension\":\"minecraft:overworld\",\"first\":{\"x\":0,\"y\":60,\"z\":0},\"second\":{\"x\":9,\"y\":70,\"z\":9},"
                + "\"points\":[],\"team\":[\"guard\",\"guard\"],\"waves\":2,\"pauseSeconds\":5,\"respawnSeconds\":60,\"boss\":\"chief\"}}}");
        var env = Map.of("ZIAN_MOBS_STAGE_SMOKE", "true");
        assertEquals("server false client true", play(env, List.of(), world, "40"));
        assertEquals("java.lang.IllegalStateException: Disposable localhost mobs-stage-smoke world required", Files.readString(world.resolve("ordered-stage-failed.txt")));
        // The console game binds its server to the server-ip of a server.properties beside the world.
        Files.writeString(dir.resolve("server.properties"), "server-ip=127.0.0.1\n");
        for (var restart : List.of(false, true)) {
            assertEquals("server false client true", play(env, List.of(), world, "40"));
            var receipt = JsonParser.parseString(Files.readString(world.resolve("ordered-stage-passed.json"))).getAsJsonObject();
            assertEquals(List.of("PASS", restart), List.of(receipt.get("status").getAsString(), receipt.get("restart").getAsBoolean()));
        }
    }

    @Test void flightSceneSeesFiveCompanionsHoverThenTheArmorFitAndStopsTheClient() throws Exception {
        // Each companion is summoned for 85 ticks and must hover from its 60th; then three armour poses of 45 ticks.
        Path world = dir.resolve("mobs-scene-client/companions-scene");
        assertEquals("server false client false", play(List.of("zianmobs.scene=true", "zianmobs.flightScene=true"), world, "700"));
        assertTrue(Files.readString(world.resolveSibling("flight-scene-result.txt")).startsWith("PASS: five owned previously terrestrial companions visibly hover"));
        assertTrue(Files.readString(world.resolveSibling("armor-fit-result.txt")).startsWith("PASS: native wide and slim armor rendering"));
    }

    @Test void companionScenePassesItsFortyStagesAndStopsTheClient() throws Exception {
        // One tick starts the set-up, then each of the 40 stages is held for 60 ticks.
        Path world = dir.resolve("mobs-scene-client/companions-scene");
        assertEquals("server false client false", play(List.of("zianmobs.scene=true"), world, "2401"));
        assertTrue(Files.readString(world.resolveSibling("scene-result.txt")).startsWith("PASS: all 29 companion models"));
    }
}
