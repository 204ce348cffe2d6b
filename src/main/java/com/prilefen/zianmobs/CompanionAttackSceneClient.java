/*
 * Runs a scripted, screenshot-driven check of every companion attack in a live single-player
 * world, enabled only by the zianmobs.attackScene system property. On the client tick, the client
 * opens the world from the title screen and queues setup on the integrated server once. After
 * that, the server tick walks the sorted profile ids: it spawns the pet and a 100 HP cow, waits 25
 * warmup ticks, starts the attack and publishes a Frame every tick. The client reads that Frame,
 * takes screenshots at milestones derived from each profile, and checks that the combat animation
 * is playing and that no damage came early. frame, failure and finished cross the server and
 * client threads; all other fields belong to one thread, and the result file is written before the
 * client stops.
 */
package com.prilefen.zianmobs;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Live capture of each companion's attack phases against a real entity. */
public final class CompanionAttackSceneClient {
  /**
   * Written by the server thread and read by the client thread; null before setup and again after
   * the last case.
   */
  private static volatile Frame frame;
  /**
   * Holds any server-side throwable; the client rethrows it on its next tick and writes a FAIL
   * result.
   */
  private static volatile Throwable failure;
  private static volatile boolean finished;
  /**
   * Client-only flag that makes setup get queued on the server exactly once.
   */
  private static boolean dispatched;
  /**
   * Counts client ticks spent on the title screen; the world opens only on the tick where it
   * reaches 35.
   */
  private static int boot;

  public static void register() {
    if (Boolean.getBoolean("zianmobs.attackScene")) {
      NeoForge.EVENT_BUS.addListener(CompanionAttackSceneClient::client);
      NeoForge.EVENT_BUS.addListener(CompanionAttackSceneClient::serverTick);
    }
  }

  /**
   * elapsed runs from -25 up to -1 during warmup, is 0 on the tick the attack starts, and then
   * counts the pet's ticks since that start.
   */
  private record Frame(String id, int entity, int elapsed, float health) {}

  /**
   * Sorting fixes the case order, because caseIndex walks this list and the scene runs one case
   * per entry.
   */
  private static final List<String> IDS =
      CompanionAttacks.PROFILES.keySet().stream().sorted().toList();
  /**
   * Starts at -1 so that the first prepare() call moves it to 0.
   */
  private static int caseIndex = -1;
  private static int warmup;
  /**
   * A value of -1 means the current case is still warming up; otherwise it is the pet's tickCount
   * at the moment the attack began.
   */
  private static int started = -1;
  private static int shotIndex;
  private static int images;
  private static int endWait;
  /**
   * The last id whose milestones the client computed; a change in the frame's id resets shotIndex
   * and rebuilds milestones.
   */
  private static String shown = "";
  private static List<Integer> milestones = List.of();
  private static MinecraftServer server;
  private static ServerPlayer viewer;
  private static CompanionEntity pet;
  private static Cow victim;

  /**
   * Tears down the previous case by storing its pet and discarding its cow, then advances
   * caseIndex; past the end it sets finished and clears frame. Otherwise it places a no-AI pet at
   * x 51 facing yaw 270 and a no-AI cow at x 55 facing yaw 90, four blocks apart on z 43, so the
   * attack always plays in the same framing.
   */
  private static void prepare() {
    if (pet != null) Companions.current.store(viewer.getUUID(), false);
    if (victim != null) victim.discard();
    if (++caseIndex >= IDS.size()) {
      finished = true;
      frame = null;
      return;
    }
    String id = IDS.get(caseIndex);
    // Clears the player's combat links left over from the previous case before the new pet is
    // summoned.
    viewer.setLastHurtMob(null);
    viewer.setLastHurtByMob(null);
    Companions service = Companions.current;
    service.grant(viewer.getUUID(), id, Long.MAX_VALUE);
    service.summon(viewer, id);
    pet = service.activeEntity(viewer.getUUID());
    pet.moveTo(51.0, viewer.getY(), 43.0, 270.0F, 0.0F);
    pet.setYBodyRot(270.0F);
    pet.setYHeadRot(270.0F);
    pet.setNoAi(true);
    victim = EntityType.COW.create(viewer.serverLevel());
    victim.moveTo(55.0, viewer.getY(), 43.0, 90.0F, 0.0F);
    victim.setNoAi(true);
    // The max health is raised first because setHealth clamps to max health; 100 HP keeps the cow
    // alive through every volley.
    victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
    victim.setHealth(100.0F);
    victim.setCustomNameVisible(true);
    viewer.serverLevel().addFreshEntity(victim);
    warmup = 0;
    started = -1;
    // An elapsed of -25 matches the warmup counter that serverTick starts from 0.
    frame = new Frame(id, pet.getId(), -25, 100.0F);
  }

  private static void setup(MinecraftServer s) {
    // Refuses any other world, because setup discards entities, resets the player and changes the
    // time of day.
    if (!s.getWorldPath(LevelResource.ROOT).toAbsolutePath().toString().contains("mobs-scene-client")) throw new IllegalStateException("Wrong attack scene world");
    server = s;
    CompanionScene.setup(s);
    // getFirst throws on an empty player list, so setup needs the host player to have joined
    // already.
    viewer = s.getPlayerList().getPlayers().getFirst();
    ServerLevel level = s.overworld();
    double floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 48, 48);
    // The box spans x 33 to 99 and z 28 to 70, from 8 below to 12 above the floor found at (48,
    // 48); leftover companions and Snowbones there are removed so only the new pet is in view.
    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(33, floor - 8, 28, 99, floor + 12, 70)))
      if (e instanceof CompanionEntity || e instanceof Snowbone) e.discard();
    viewer.setGameMode(GameType.SURVIVAL);
    viewer.removeAllEffects();
    viewer.setHealth(20);
    // Places the camera at x 52, z 39, between the pet at x 51 and the cow at x 55, facing yaw 0
    // toward +z and pitched 8 degrees down.
    viewer.teleportTo(level, 52.0, floor, 39.0, 0.0F, 8.0F);
    level.setDayTime(6000L);
    prepare();
  }

  /**
   * Runs only for the server captured in setup and stops after the run finishes or fails. Trace of
   * one case: warmup 1 gives elapsed -24; warmup 25 starts the attack with elapsed 0; later ticks
   * report pet.tickCount - started.
   */
  private static void serverTick(ServerTickEvent.Post event) {
    if (server == null || event.getServer() != server || finished || failure != null) return;
    try {
      var id = IDS.get(caseIndex);
      if (started < 0) {
        if (++warmup >= 25) {
          viewer.setLastHurtMob(victim);
          Companions.current.attack(pet, viewer);
          // A missing pendingAttack means the attack never began, which fails the whole run at
          // once.
          if (pet.pendingAttack == null) throw new IllegalStateException("Live scene failed to begin attack " + id);
          started = pet.tickCount;
        }
        frame = new Frame(id, pet.getId(), started < 0 ? warmup - 25 : 0, victim.getHealth());
      } else {
        int elapsed = pet.tickCount - started;
        victim.setCustomName(Component.literal(id + " · " + String.format(Locale.ROOT, "%.1f", victim.getHealth()) + " HP"));
        frame = new Frame(id, pet.getId(), elapsed, victim.getHealth());
        // Adds 7 recovery ticks after the profile ends; with duration 20, the next case starts at
        // elapsed 27, after the client's last milestone at 22.
        if (elapsed >= CompanionAttacks.profile(id).duration() + 7) prepare();
      }
    } catch (Throwable ex) {
      failure = ex;
    }
  }

  /**
   * The client tick does everything on the client side: it opens the world, queues setup, reads
   * frames, takes screenshots, and writes the final PASS or FAIL file.
   */
  private static void client(ClientTickEvent.Post event) {
    var mc = Minecraft.getInstance();
    if (mc.getOverlay() != null) return;
    // ++boot is only reached while the title screen is showing, because of short-circuit
    // evaluation.
    if (mc.screen instanceof TitleScreen && ++boot == 35) {
      mc.createWorldOpenFlows().openWorld("companions-scene", () -> mc.stop());
      return;
    }
    // Waits until a world, a player and the integrated server all exist, with no screen open.
    if (mc.screen != null || mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
    try {
      if (failure != null) throw new IllegalStateException("Attack scene failed", failure);
      // Reapplied every tick so that every screenshot has no HUD, a first-person camera and a 60
      // degree field of view.
      mc.options.hideGui = true;
      mc.options.setCameraType(CameraType.FIRST_PERSON);
      mc.options.fov().set(60);
      if (!dispatched) {
        dispatched = true;
        // setup touches server entities, so it runs on the server thread through execute, and any
        // error is stored in failure.
        mc.getSingleplayerServer().execute(() -> {
          try {
            setup(mc.getSingleplayerServer());
          } catch (Throwable ex) {
            failure = ex;
          }
        });
        return;
      }
      // Reads the volatile field once so that every check below uses the same snapshot.
      Frame f = frame;
      if (f != null) {
        // Milestones for impacts [8, 14] and duration 20 are {-10, 7, 9, 15, 22}. The TreeSet
        // sorts them and drops duplicates, but -10, first-1, first+1 and duration+2 are always
        // distinct, so each id gets at least four shots.
        if (!shown.equals(f.id())) {
          shown = f.id();
          shotIndex = 0;
          var profile = CompanionAttacks.profile(shown);
          var times = new TreeSet<Integer>();
          times.add(-10);
          times.add(profile.impacts().getFirst() - 1);
          for (int t : profile.impacts()) times.add(t + 1);
          times.add(profile.duration() + 2);
          milestones = List.copyOf(times);
        }
        // At most one shot per tick; if frames skip past a milestone, it fires on the first frame
        // at or after it, and the file keeps the milestone value in its name.
        if (shotIndex < milestones.size() && f.elapsed() >= milestones.get(shotIndex)) {
          int expected = milestones.get(shotIndex++);
          if (!(mc.level.getEntity(f.entity()) instanceof CompanionEntity companion)) throw new IllegalStateException("Companion not tracked by client " + f.id());
          // Only milestones inside [0, duration) require the combat controller to be playing a
          // triggered animation, so the -10 and duration+2 shots skip this check.
          if (expected >= 0 && expected < CompanionAttacks.profile(f.id()).duration()) {
            var controller = companion.getAnimatableInstanceCache().getManagerForId(companion.getId()).getAnimationControllers().get("combat");
            if (controller == null || !controller.isPlayingTriggeredAnimation()) throw new IllegalStateException("Attack animation is not active at damage marker " + f.id());
          }
          // At the windup shot, if the frame is still before the first impact, the cow must still
          // be at full health.
          if (expected == CompanionAttacks.profile(f.id()).impacts().getFirst() - 1 && f.elapsed() < CompanionAttacks.profile(f.id()).impacts().getFirst() && f.health() != 100.0F) throw new IllegalStateException("Damage preceded windup");
          Screenshot.grab(mc.gameDirectory, "attack-" + f.id() + "-" + expected + ".png", mc.getMainRenderTarget(), c -> {});
          images++;
        }
      }
      // Waits 20 client ticks after the server finishes before it checks the count and stops.
      if (finished && ++endWait >= 20) {
        // Four shots per id is the guaranteed minimum explained at the milestone set.
        if (images < IDS.size() * 4) throw new IllegalStateException("Some attack phases were not captured");
        Files.writeString(mc.gameDirectory.toPath().resolve("attack-scene-result.txt"),
            "PASS: 16 live owned companions, synced combat controllers active at release markers, windup and recovery, "
                + images + " captured phases; actual server damage timelines tested separately.\n");
        mc.stop();
      }
    } catch (Throwable ex) {
      // Any error is logged and written as FAIL; an error while writing that file is ignored so
      // that the client still stops.
      ZianMobs.LOGGER.error("ATTACK-SCENE FAIL", ex);
      try {
        Files.writeString(mc.gameDirectory.toPath().resolve("attack-scene-result.txt"), "FAIL: " + ex);
      } catch (Exception ignored) {
      }
      mc.stop();
    }
  }

  private CompanionAttackSceneClient() {}
}
