/*
 * Drives the /zianmobs admin commands through the server's command dispatcher as the operator and
 * checks two things: the chat lines each command prints and the config.json it leaves on disk. The
 * helpers ok, refused and syntax compare the whole reply of a command. saved() reads the file back
 * on every call, so assertions see persisted state rather than memory. Each test moves the player
 * to its own coordinates before it creates a zone. The last test makes a running zone spawn mobs
 * and kills them to produce reward claims, then walks those claims through review, pending,
 * rewards and resolve.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.reward.RewardClaim;

import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

/** The /zianmobs commands (all but the companion ones) through the dispatcher, as the operator "Dev" types them. */
class CommandsTest extends GameTest {
    /**
     * The exact chat line a successful command prints; ok compares the whole reply list against a
     * list holding only this line, so any extra line fails the check.
     */
    static final String OK = "[chat] Zian Mobs: operación completada.";

    /**
     * Reaches the live Zones service, so tests can read in-memory state such as the encounter
     * ledger and the reward claims that the commands do not print.
     */
    static Zones zones() { return MobsNetwork.admin.zones(); }
    static Path configFile() { return dir.resolve("world/data/zianmobs/config.json"); }
    /**
     * Parses the file from disk on every call, so a value only counts once the command has written
     * it.
     */
    static Zones.Config saved() throws Exception { return AtomicJson.read(configFile(), Zones.Config.class, null); }
    /**
     * Each command string is passed as the assertion message, so a failure names the command that
     * printed something else.
     */
    static void ok(String... commands) { for (var c : commands) assertEquals(List.of(OK), run(c), c); }
    static void refused(String command, String message) { assertEquals(List.of("[chat] " + message), run(command), command); }
    /** Brigadier refuses the argument before the command runs. */
    static void syntax(String command, String start) { var lines = run(command); assertEquals(1, lines.size(), command); assertTrue(lines.getFirst().startsWith("[chat] " + start), lines + ""); }
    /**
     * A null item empties the main hand, which lets tests reach the "hold an item" refusals.
     */
    static void hold(Item item, int count) { game.player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item, count)); }
    /**
     * Stands the player at y 64 facing yaw 90 with pitch 0; zone point records this yaw as the
     * fourth value of the saved Point.
     */
    static void at(double x, double z) { game.player.moveTo(x, 64, z, 90, 0); }
    /**
     * Deals 1000 damage as a player attack, so the kill is credited to the player. It then runs
     * one tick and returns only the lines printed during that tick, copied because out keeps
     * growing.
     */
    static List<String> killed(UUID mob) { var entity = (LivingEntity) game.server.overworld().getEntity(mob); entity.hurt(entity.damageSources().playerAttack(game.player), 1000); int from = out.size(); game.tick(1); return List.copyOf(out.subList(from, out.size())); }

    /**
     * The finally block re-ops the player, so later tests again run as an operator even if an
     * assertion fails.
     */
    @Test void homeOpensTheAdminPageForAnOperatorAndTheHelpLineForOthers() {
        assertEquals("[pantalla] Zian Mobs · Administración", run("zianmobs").getFirst());
        game.server.getPlayerList().deop(game.player.getGameProfile());
        try {
            assertEquals(List.of("[chat] Zian Mobs · /zianmobs pending · Administración: mob, loot, zone, reload"), run("zianmobs"));
            var lines = run("zianmobs mob list");
            // A non-operator must neither get the success line nor see any mob id in the reply.
            assertFalse(lines.contains(OK) || lines.toString().contains("oni_brute"), lines + "");
        } finally { game.server.getPlayerList().op(game.player.getGameProfile()); }
    }

    @Test void mobCommandsListCreateSetAttributesAndLoot() throws Exception {
        var list = run("zianmobs mob list");
        assertTrue(list.getFirst().contains("cursed_one_forest") && list.getFirst().contains("oni_brute"), list + "");
        ok("zianmobs mob create m1 zianmobs:oni_brute");
        // A new mob takes its id as its second field too, health 25 and an empty loot id.
        assertEquals(new Definitions.MobSpec("m1", "m1", "zianmobs:oni_brute", 25, 3, 0, 0, 0, List.of(), java.util.Map.of(), "", false), saved().mobs().get("m1"));
        assertTrue(run("zianmobs mob list").getFirst().contains("m1"));
        // The three numbers are health, damage and armor, in that order.
        ok("zianmobs mob attributes m1 100 5 10");
        var m1 = saved().mobs().get("m1");
        assertEquals(List.of(100.0, 5.0, 10.0, "zianmobs:oni_brute"), List.of(m1.health(), m1.damage(), m1.armor(), m1.entity()));
        // Loot create takes the held item, so something must be in hand before it.
        hold(Items.DIAMOND, 1);
        ok("zianmobs loot create lm", "zianmobs mob loot m1 lm");
        assertEquals("lm", saved().mobs().get("m1").loot());
    }

    @Test void mobCommandsRefuseTakenIdsUnknownIdsAndValuesOutOfRange() throws Exception {
        // An unnamespaced id is stored as typed ("zombie", checked below), while an unknown one is
        // reported with the minecraft: namespace.
        ok("zianmobs mob create m2 zombie");
        refused("zianmobs mob create m2 zianmobs:snowbone", "Mob ya existente");
        refused("zianmobs mob create m3 nothing_here", "Entidad desconocida: minecraft:nothing_here");
        refused("zianmobs mob attributes nope 20 1 1", "Mob inexistente");
        refused("zianmobs mob loot m2 nope", "Loot de mob inexistente");
        // Health above 1024 and armor above 30 are rejected by the argument parser. The command
        // never runs, so m2 keeps its defaults.
        syntax("zianmobs mob attributes m2 2000 1 1", "Double must not be more than 1024.0");
        syntax("zianmobs mob attributes m2 20 1 31", "Double must not be more than 30.0");
        var m2 = saved().mobs().get("m2");
        assertEquals(List.of("zombie", 25.0, 0.0, ""), List.of(m2.entity(), m2.health(), m2.armor(), m2.loot()));
        // A refused create leaves no entry behind.
        assertNull(saved().mobs().get("m3"));
    }

    @Test void lootCreateAndAddTakeTheHeldItem() throws Exception {
        hold(null, 0);
        refused("zianmobs loot create l1", "Sostén el objeto que quieres entregar");
        // The refusal writes nothing.
        assertNull(saved().loot().get("l1"));
        hold(Items.DIAMOND, 3);
        ok("zianmobs loot create l1");
        refused("zianmobs loot create l1", "Loot ya existente; usa add");
        hold(Items.IRON_INGOT, 2);
        // The number is the entry weight; the count comes from the held stack.
        ok("zianmobs loot add l1 7");
        hold(null, 0);
        refused("zianmobs loot add l1 5", "Sostén un objeto");
        refused("zianmobs loot add nope 5", "Loot inexistente");
        syntax("zianmobs loot add l1 0", "Integer must not be less than 1");
        syntax("zianmobs loot add l1 10001", "Integer must not be more than 10000");
        var l1 = saved().loot().get("l1");
        // Two entries are expected: the created one plus the added one, under category MOB with
        // one roll.
        assertEquals(List.of("l1", "MOB", 1, 2), List.of(l1.id(), l1.category(), l1.rolls(), l1.entries().size()));
        var first = l1.entries().get(0); var second = l1.entries().get(1);
        // The created entry gets weight 100, and min and max both equal the held count of 3. The
        // added entry has weight 7 and min and max of 2, from two held ingots.
        assertEquals(List.of(100, 3, 3, 7, 2, 2), List.of(first.weight(), first.min(), first.max(), second.weight(), second.min(), second.max()));
        assertEquals("minecraft:diamond", TagParser.parseTag(first.item()).getString("id"));
        // The item is saved as SNBT with a count of 1; the stack size lives only in min and max.
        assertEquals(1, TagParser.parseTag(first.item()).getInt("count"));
        assertEquals("minecraft:iron_ingot", TagParser.parseTag(second.item()).getString("id"));
    }

    @Test void zoneCommandsEditAnIdleZone() throws Exception {
        at(20.5, 20.5);
        ok("zianmobs zone create za cursed_one_forest 6");
        var za = saved().zones().get("za");
        // A new zone has one wave, a 5 s pause, a 60 s respawn and no points, and starts disabled.
        // Its team holds just the mob given to create.
        assertEquals(List.of("za", List.of("cursed_one_forest"), 1, 5, 60, false, 6, List.of()), List.of(za.name(), za.team(), za.waves(), za.pauseSeconds(), za.respawnSeconds(), za.enabled(), za.radiusX(), za.points()));
        // With centre x 20.5 and radius 6, x 26.5 and z 14.5 lie exactly on the edge and count as
        // inside. Heights 62 and 67.5 are also inside.
        assertTrue(za.contains("minecraft:overworld", 26.5, 67.5, 14.5) && za.contains("minecraft:overworld", 20.5, 62, 20.5));
        // x 27.5 is one block beyond the radius, and y 68 is above the vertical range, so both
        // points are outside.
        assertFalse(za.contains("minecraft:overworld", 27.5, 64, 20.5) || za.contains("minecraft:overworld", 20.5, 68, 20.5));
        assertEquals(List.of("[chat] za · desactivada · sin encuentro", OK), run("zianmobs zone status za"));
        at(22.5, 19.5);
        ok("zianmobs zone point za", "zianmobs zone enable za");
        // The point stores the player's position and yaw at the moment of the command.
        assertEquals(List.of(new Definitions.Point(22.5, 64, 19.5, 90)), saved().zones().get("za").points());
        assertEquals("[chat] za · activada · sin encuentro", run("zianmobs zone status za").getFirst());
        ok("zianmobs zone disable za");
        assertFalse(saved().zones().get("za").enabled());
        hold(Items.DIAMOND, 1);
        // Times sets the waves to 3 before wave 3 is given its own team, so waveTeams holds three
        // lists with only the last one filled. Team replaces the whole default team.
        ok("zianmobs loot create lz", "zianmobs zone loot za lz", "zianmobs zone times za 3 10 120", "zianmobs zone boss za oni_brute", "zianmobs zone wave za 3 snowbone, cursed_one_ice", "zianmobs zone team za snowbone oni_brute");
        za = saved().zones().get("za");
        assertEquals(List.of("lz", 3, 10, 120, "oni_brute", List.of(List.of(), List.of(), List.of("snowbone", "cursed_one_ice")), List.of("snowbone", "oni_brute")),
            List.of(za.completionLoot(), za.waves(), za.pauseSeconds(), za.respawnSeconds(), za.boss(), za.waveTeams(), za.team()));
        // "none" clears the boss to an empty string, and "default" empties the team of wave 3.
        ok("zianmobs zone boss za none", "zianmobs zone wave za 3 default");
        za = saved().zones().get("za");
        assertEquals(List.of("", List.of(List.of(), List.of(), List.of())), List.of(za.boss(), za.waveTeams()));
    }

    @Test void zoneCommandsRefuseBadIdsPlacesAndRanges() throws Exception {
        at(-20.5, -20.5);
        ok("zianmobs zone create ze cursed_one_forest 4");
        refused("zianmobs zone create ze snowbone 4", "Zona ya existente");
        // An unknown mob, enabling without points, a rejected boss, an unknown team mob and an
        // unknown loot all print the same message.
        refused("zianmobs zone create zf nope 4", "Referencias o puntos de zona inválidos");
        refused("zianmobs zone enable ze", "Referencias o puntos de zona inválidos");
        refused("zianmobs zone boss ze cursed_one_forest", "Referencias o puntos de zona inválidos");
        refused("zianmobs zone team ze nope", "Referencias o puntos de zona inválidos");
        refused("zianmobs zone loot ze nope", "Referencias o puntos de zona inválidos");
        // Every per-zone subcommand checks that the zone exists before anything else.
        for (var command : List.of("status", "enable", "disable", "point", "cancel")) refused("zianmobs zone " + command + " nope", "Zona inexistente");
        at(-10.5, -20.5);
        // The player now stands 10 blocks from the centre of a radius-4 zone.
        refused("zianmobs zone point ze", "El punto debe estar dentro de su zona");
        // The radius must lie in 2..64. Times takes waves (at most 16), then pause, then respawn
        // (at least 10). Wave numbers start at 1.
        syntax("zianmobs zone create zg snowbone 1", "Integer must not be less than 2");
        syntax("zianmobs zone create zg snowbone 65", "Integer must not be more than 64");
        syntax("zianmobs zone times ze 17 5 60", "Integer must not be more than 16");
        syntax("zianmobs zone times ze 1 5 9", "Integer must not be less than 10");
        syntax("zianmobs zone wave ze 0 snowbone", "Integer must not be less than 1");
        var ze = saved().zones().get("ze");
        // None of the refused or rejected commands changed ze.
        assertEquals(List.of(false, List.of(), List.of("cursed_one_forest"), "", 1, 60), List.of(ze.enabled(), ze.points(), ze.team(), ze.boss(), ze.waves(), ze.respawnSeconds()));
        assertFalse(saved().zones().containsKey("zf") || saved().zones().containsKey("zg"));
    }

    @Test void zoneCancelDisablesAZoneThatHasNoRun() throws Exception {
        at(-40.5, 40.5);
        // Cancel on an enabled zone with no encounter running still disables it.
        ok("zianmobs zone create zc snowbone 3", "zianmobs zone point zc", "zianmobs zone enable zc", "zianmobs zone cancel zc");
        assertEquals("[chat] zc · desactivada · sin encuentro", run("zianmobs zone status zc").getFirst());
        assertFalse(saved().zones().get("zc").enabled());
    }

    @Test void aRunningZoneRefusesEditsAndReloadUntilCancelled() throws Exception {
        at(30.5, -29.5);
        ok("zianmobs zone create zr cursed_one_forest 8", "zianmobs zone point zr", "zianmobs zone enable zr");
        // The player waits inside the zone, 3 blocks from its point, while 40 ticks let the
        // encounter start.
        at(33.5, -29.5);
        game.tick(40);
        assertTrue(run("zianmobs zone status zr").getFirst().startsWith("[chat] zr · activada · ACTIVE"));
        // The UUID of the first spawn, used after cancel to check that the mob is gone.
        var mob = zones().ledger.get("zr").spawns().getFirst().uuid();
        // Reload is refused while any encounter runs, and each edit on the running zone is refused
        // too.
        refused("zianmobs reload", "Cancela los encuentros activos antes de recargar");
        for (var command : List.of("point zr", "times zr 2 5 60", "disable zr", "boss zr none", "team zr snowbone"))
            refused("zianmobs zone " + command, "Cancela el encuentro antes de cambiar la zona");
        ok("zianmobs zone cancel zr");
        // After cancel, the ledger keeps a CANCELLED entry with a 0 s wait.
        assertEquals("[chat] zr · desactivada · CANCELLED · espera 0 s", run("zianmobs zone status zr").getFirst());
        var entity = game.server.overworld().getEntity(mob);
        // The mob is either unloaded or marked removed.
        assertTrue(entity == null || entity.isRemoved());
        assertFalse(saved().zones().get("zr").enabled());
        // With nothing running, reload is accepted again.
        ok("zianmobs reload");
    }

    @Test void reloadReadsTheFileAndAStagedZoneKeepsItsStages() throws Exception {
        at(0.5, -40.5);
        ok("zianmobs zone create zs snowbone 4");
        // Edits the file by hand: it copies snowbone as a new mob "fresh" and gives zs two WAVE
        // stages of one snowbone each.
        var good = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        var fresh = good.getAsJsonObject("mobs").getAsJsonObject("snowbone").deepCopy(); fresh.addProperty("id", "fresh");
        good.getAsJsonObject("mobs").add("fresh", fresh);
        var stages = new JsonArray();
        for (var kind : List.of("WAVE", "WAVE")) { var stage = new JsonObject(); stage.addProperty("kind", kind); var team = new JsonArray(); team.add("snowbone"); stage.add("team", team); stage.addProperty("population", "EXACT"); stages.add(stage); }
        good.getAsJsonObject("zones").getAsJsonObject("zs").add("stages", stages);
        Files.writeString(configFile(), good.toString());
        ok("zianmobs reload");
        assertTrue(run("zianmobs mob list").getFirst().contains("fresh"));
        // A staged zone refuses wave-count, boss and team changes from commands.
        refused("zianmobs zone times zs 2 5 60", "Cambia las etapas desde Zonas → Encuentro");
        refused("zianmobs zone boss zs none", "Cambia las etapas desde Zonas → Encuentro");
        refused("zianmobs zone team zs snowbone", "Edita las criaturas de cada etapa desde Zonas → Encuentro");
        // Times with a single wave is accepted and changes only the pause and respawn; both stages
        // stay, and the pause becomes 9.
        ok("zianmobs zone times zs 1 9 90");
        assertEquals(List.of(2, 9), List.of(saved().zones().get("zs").stages().size(), saved().zones().get("zs").pauseSeconds()));

        var bad = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        var broken = fresh.deepCopy(); broken.addProperty("id", "broken"); broken.addProperty("entity", "minecraft:nothing_here");
        bad.getAsJsonObject("mobs").add("broken", broken);
        var text = bad.toString(); Files.writeString(configFile(), text);
        // A reload that fails validation keeps the previous config in memory, so "broken" never
        // appears in the mob list.
        refused("zianmobs reload", "Entidad desconocida: minecraft:nothing_here");
        assertFalse(run("zianmobs mob list").getFirst().contains("broken"));
        // The failed reload leaves the file byte for byte as written.
        assertEquals(text, Files.readString(configFile()));
        ok("zianmobs zone times zs 1 9 90");
        // The next successful command rewrites the file from memory, which drops the broken mob.
        assertFalse(Files.readString(configFile()).contains("broken"));
    }

    @Test void rewardsPendingReviewAndResolveFollowTheClaimsOfZoneKills() throws Exception {
        hold(Items.DIAMOND, 3);
        ok("zianmobs loot create lr", "zianmobs mob create rw zianmobs:snowbone", "zianmobs mob loot rw lr");
        at(-30.5, 30.5);
        // The team names rw twice and two points are added, so two mobs spawn.
        ok("zianmobs zone create zw rw 8", "zianmobs zone team zw rw rw", "zianmobs zone point zw");
        at(-26.5, 30.5);
        ok("zianmobs zone point zw", "zianmobs zone enable zw");
        at(-34.5, 30.5);
        game.tick(40);
        var spawns = zones().ledger.get("zw").spawns();
        assertEquals(2, spawns.size());
        // The first delivery cannot save the player file, so its claim goes to review.
        var file = game.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(game.player.getStringUUID() + ".dat");
        // Turning the player's .dat path into a non-empty directory makes the save fail.
        Files.deleteIfExists(file); Files.createDirectories(file.resolve("blocked"));
        assertEquals(List.of("[chat] Entrega en revisión; no se repetirá automáticamente."), killed(spawns.get(0).uuid()));
        Files.delete(file.resolve("blocked")); Files.delete(file);
        // Full iron stacks in all 36 main inventory slots leave no room, so the second reward
        // waits as pending.
        for (int i = 0; i < 36; i++) game.player.getInventory().setItem(i, new ItemStack(Items.IRON_INGOT, 64));
        assertEquals("[chat] Recompensa pendiente: libera espacio y usa /zianmobs pending.", killed(spawns.get(1).uuid()).getFirst());

        var review = run("zianmobs review Dev");
        assertEquals(3, review.size(), review + "");
        // substring(7) drops the "[chat] " prefix. The fields split on " · " start with the claim
        // reference, then the player name, then the trainer "mob.<uuid>".
        var inReview = review.stream().filter(l -> l.contains("REVIEW_REQUIRED")).findFirst().orElseThrow().substring(7).split(" · ");
        var waiting = review.stream().filter(l -> l.contains("phase=PENDING")).findFirst().orElseThrow().substring(7).split(" · ");
        assertEquals(List.of("Dev", "mob." + spawns.get(0).uuid()), List.of(inReview[1], inReview[2]));
        assertEquals("mob." + spawns.get(1).uuid(), waiting[2]);

        assertEquals("[pantalla] Mis recompensas", run("zianmobs rewards").getFirst());
        var labels = game.minecraft.screen.children().stream().filter(Button.class::isInstance).map(b -> ((Button) b).getMessage().getString()).toList();
        // The rewards screen shows one button per claim, labelled by its reference and state.
        assertTrue(labels.contains(inReview[0] + " · En revisión") && labels.contains(waiting[0] + " · Reclamar"), labels + "");

        // While the inventory is still full, pending only repeats the notice.
        assertTrue(run("zianmobs pending").contains("[chat] Recompensa pendiente: libera espacio y usa /zianmobs pending."));
        game.player.getInventory().clearContent();
        assertTrue(run("zianmobs pending").contains("[chat] Zian Mobs: recompensa entregada."));
        // Clearing the inventory lets pending deliver the three diamonds held when lr was created.
        assertEquals(3, game.player.getInventory().countItem(Items.DIAMOND));

        // Resolve takes a reference, a part number from 1 to 32 and a note. The claim has a single
        // part, so part 2 does not exist, and the pending claim is not awaiting review.
        refused("zianmobs resolve Dev " + waiting[0] + " 1 checked", "Esa parte no espera revisión");
        refused("zianmobs resolve Dev " + inReview[0] + " 2 checked", "Parte inexistente");
        refused("zianmobs resolve Dev NOPE 1 checked", "Referencia de entrega desconocida: NOPE");
        // A name only reaches online players; an offline one needs the UUID.
        refused("zianmobs review Nobody", "Jugador no conectado. Usa su UUID para gestionar un acceso sin conexión.");
        syntax("zianmobs resolve Dev " + inReview[0] + " 33 checked", "Integer must not be more than 32");
        assertEquals(List.of("[chat] Entrega marcada como revisada. Este comando no añade objetos; confirma antes la compensación.", OK),
            run("zianmobs resolve Dev " + inReview[0] + " 1 checked by hand"));
        // Resolving adds no items, so the diamond count stays at 3.
        assertEquals(3, game.player.getInventory().countItem(Items.DIAMOND));
        var part = zones().rewards.forPlayer(game.player.getUUID()).stream().filter(c -> c.trainer().equals("mob." + spawns.get(0).uuid())).findFirst().orElseThrow().parts().getFirst();
        // The note is stored after a "confirmed_compensated: " prefix.
        assertEquals(List.of(RewardClaim.Phase.RESOLVED, "confirmed_compensated: checked by hand"), List.of(part.phase(), part.note()));
        // With one claim delivered and the other resolved, a review looked up by UUID prints only
        // the success line.
        assertEquals(List.of(OK), run("zianmobs review " + game.player.getStringUUID()));
    }
}
