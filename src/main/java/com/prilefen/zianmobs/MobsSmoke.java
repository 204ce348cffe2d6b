/*
 * Runs an end-to-end self-test of the mod inside a dedicated server, but only when the JVM system
 * property zianmobs.smoke is true. The server-start handler checks model and animation assets,
 * creates a fake player, checks migration and retired content, runs the other smoke suites and the
 * admin UI round-trips, builds an arena, sets up a zone through chat commands and kills the first
 * wave. The tick handler then checks persisted encounter and reward state at ticks 10, 30, 40 and
 * 80, writes PASS to smoke-result.txt and halts the server. The fields server, player, dyingOni
 * and ticks carry state from start to tick. Any throwable goes to fail, which writes FAIL and
 * halts.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EncounterLedger;
import com.prilefen.zianmobs.reward.RewardClaim;
import com.prilefen.zianmobs.reward.RewardDefinition;
import com.prilefen.zianmobs.reward.RewardJournal;
import com.prilefen.zianmobs.storage.StorageFiles;
import com.mojang.authlib.GameProfile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * One instance is built with the shared Zones; each check throws through require, so the first
 * broken expectation ends the whole run.
 */
public final class MobsSmoke {
/**
 * Set in start and used to ignore tick events from any other server instance.
 */
private MinecraftServer server;
/**
 * Fake player that every check acts through; setting it to null stops all tick processing after
 * pass or fail.
 */
private ServerPlayer player;
/**
 * Oni killed at startup, kept so later ticks can check that its death animation delays removal.
 */
private OniBrute dyingOni;
/**
 * Counts post-tick events since start finished; the checkpoints at 10, 30, 40 and 80 depend on it.
 */
private int ticks;
private final Zones zones;
/**
 * Boolean.getBoolean reads a system property, so without -Dzianmobs.smoke=true no listener is
 * registered and the class does nothing.
 */
public MobsSmoke(Zones zones){this.zones=zones;if(Boolean.getBoolean("zianmobs.smoke")){NeoForge.EVENT_BUS.addListener(this::start);NeoForge.EVENT_BUS.addListener(this::tick);}}
private static void require(boolean ok,String message){if(!ok)throw new IllegalStateException(message);}
/**
 * The world path must contain mobs-smoke, because the test places blocks, runs commands and
 * rewrites config in the world it runs in.
 */
private void start(ServerStartedEvent event){server=event.getServer();try{require(server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().toString().contains("mobs-smoke"),"Smoke test must use isolated world");
// For each of the five mob ids, the geo model is parsed with GeckoLib's GEO_GSON and must hold
// exactly one geometry.
for(String id:List.of("cursed_one_forest","cursed_one_ice","cursed_one_crystal","oni_brute","snowbone")){Gson gson=KeyFramesAdapter.GEO_GSON;try(InputStream input=MobsSmoke.class.getResourceAsStream("/assets/zianmobs/geo/"+id+".geo.json")){require(input!=null,"Missing model");Model model=gson.fromJson(new InputStreamReader(input,StandardCharsets.UTF_8),Model.class);require(model.minecraftGeometry().length==1,"Invalid geometry");}
// The baked animation count is compared with the raw JSON key count, so a parser that silently
// skips one entry fails here; each name is then looked up by key.
try(InputStream input=MobsSmoke.class.getResourceAsStream("/assets/zianmobs/animations/"+id+".animation.json")){require(input!=null,"Missing animation");JsonObject json=JsonParser.parseReader(new InputStreamReader(input,StandardCharsets.UTF_8)).getAsJsonObject();BakedAnimations animations=gson.fromJson(json.getAsJsonObject("animations"),BakedAnimations.class);require(animations!=null&&animations.animations().size()==json.getAsJsonObject("animations").size(),"Animation parser dropped an animation: "+id);for(String animation:json.getAsJsonObject("animations").keySet())require(animations.getAnimation(animation)!=null,"Missing animation "+id+":"+animation);}}
// Placement is 4.5 blocks from world spawn on the top non-leaf surface. The three diamonds in the
// main hand are the baseline for later counts: 3 plus 3 per delivery gives 6 at tick 10 and 9 at
// tick 80.
ServerLevel world=server.overworld();BlockPos spawn=world.getSharedSpawnPos();double x=spawn.getX()+4.5,z=spawn.getZ()+4.5,y=world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,(int)x,(int)z);player=FakePlayerFactory.get(world,new GameProfile(UUID.fromString("12c0467f-81aa-467e-9ee7-23842a624527"),"ZianMobsSmoke"));player.moveTo(x,y,z,0,0);player.setItemSlot(EquipmentSlot.MAINHAND,new ItemStack(Items.DIAMOND,3));

// These migration checks run only when the world already holds retired_zone, so a fresh world
// skips them.
if(zones.config.zones().containsKey("retired_zone")){require(!zones.config.zones().get("retired_zone").enabled(),"Retired zone was not disabled");require(zones.ledger.get("retired_zone").phase()==EncounterLedger.Phase.CANCELLED,"Retired encounter was not cancelled");require(zones.config.zones().get("safe_zone").enabled(),"Unrelated zone was disabled");require(StorageFiles.exists(server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs/config-before-beta4.json")),"Migration backup missing");}
// A claim holding an item tag from retired content is reserved for a fixed owner and then
// reviewed. The first claim must be flagged for review and still hold the exact same tag, so the
// reward is neither dropped nor rewritten.
UUID retiredOwner=UUID.fromString("7c552ef0-4233-4f45-b2b7-8f7faec8d67b");String retiredTag="{id:\"zianmobs:carnivoret_weapon_set_chestplate\",count:1}";zones.rewards.reserveAt(retiredOwner,"retired.smoke",new RewardDefinition("",0L,List.of(retiredTag)),System.currentTimeMillis(),UUID.randomUUID(),false);zones.reviewRetired(retiredOwner);RewardClaim retiredClaim=zones.rewards.forPlayer(retiredOwner).getFirst();require(retiredClaim.review()&&retiredClaim.parts().getFirst().data().equals(retiredTag),"Retired reward was lost or silently replaced");
// The sub-suites run in this order with the same player before the catalog check. Each gear spec
// must be registered under its own id, and shield, bow and helmet kinds must keep their native
// item classes.
WingSmoke.run(player);TitanSmoke.run(player);NpcSmoke.run(player,zones);adminSmoke();CompanionSmoke.run(player);TitanEnchantmentSmoke.run(player);for(Gear.Spec s:Gear.CATALOG){Item item=Gear.ITEMS.get(s.id()).get();require(BuiltInRegistries.ITEM.getKey(item).getPath().equals(s.id()),"Unregistered item "+s.id());if(s.kind().equals("SHIELD"))require(item instanceof ShieldItem,"Shield lost native blocking");
// The arena sits 12 blocks below max build height to keep it away from terrain. Offsets −5..5 give
// an 11×11 stone floor one block below the player, with five layers of air cleared above it.
if(s.kind().equals("BOW"))require(item instanceof BowItem,"Bow lost native use");if(s.kind().equals("HELMET"))require(item instanceof ArmorItem,"Helmet lost native armor");}require(Gear.ITEMS.size()==46,"Catalog count changed unexpectedly");player.moveTo(x,world.getMaxBuildHeight()-12,z,0,0);BlockPos arena=player.blockPosition();world.getChunkAt(arena);for(int ax=-5;ax<=5;ax++)for(int az=-5;az<=5;az++){world.setBlockAndUpdate(arena.offset(ax,-1,az),Blocks.STONE.defaultBlockState());for(int ay=0;ay<5;ay++)world.setBlockAndUpdate(arena.offset(ax,ay,az),Blocks.AIR.defaultBlockState());}
// Commands run with permission level 4 so they pass any operator check. Their order matters,
// because each later one names the loot table or zone created earlier.
for(String command:List.of("zianmobs loot create smoke_loot","zianmobs mob loot cursed_one_forest smoke_loot","zianmobs zone create smoke_zone cursed_one_forest 8","zianmobs zone point smoke_zone","zianmobs zone loot smoke_zone smoke_loot","zianmobs zone times smoke_zone 2 1 10","zianmobs zone enable smoke_zone"))server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(4),command);
// Config and ledger are read fresh from disk, so the check covers what was persisted, not only
// memory. The wave is started after moving the player 3 blocks, and the first recorded spawn must
// resolve to a live CursedOne.
Zones.Config config=AtomicJson.read(server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs/config.json"),Zones.Config.class,null);require(config!=null&&config.zones().get("smoke_zone").enabled(),"Zone command/setup failed");player.moveTo(x+3,player.getY(),z,0,0);zones.smokeWave(player.getUUID());EncounterLedger.Run run=new EncounterLedger(server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs/encounters.json")).get("smoke_zone");Entity entity=world.getEntity(run.spawns().getFirst().uuid());require(entity instanceof CursedOne,"Zone did not spawn registered mob");
// Expects the first-wave text while that wave is alive.
ZonePresentationSmoke.check(server,zones,"Oleada 1 de 2");
// 1000 damage kills the wave mob at once, which moves the encounter on to the checks at tick 10.
entity.hurt(world.damageSources().playerAttack(player),1000);
// The three variants are created only to read their attributes and are discarded without being
// added to the world.
for(EntityType<CursedOne>type:List.of(Mobs.FOREST.get(),Mobs.ICE.get(),Mobs.CRYSTAL.get())){CursedOne mob=type.create(world);require(mob!=null&&mob.getMaxHealth()==25,"Cursed One attributes invalid");mob.discard();}
// The oni must have 50 health and 10 attack damage. It is added to the world and then killed with
// genericKill, and kept in dyingOni so tick 30 can require it still present and tick 80 can
// require it removed.
OniBrute oni=Mobs.ONI.get().create(world);require(oni!=null&&oni.getMaxHealth()==50&&oni.getAttributeValue(Attributes.ATTACK_DAMAGE)==10,"Oni attributes invalid");oni.moveTo(x+12,world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,(int)x+12,(int)z+12),z+12,0,0);world.addFreshEntity(oni);dyingOni=oni;oni.hurt(world.damageSources().genericKill(),1000);
// Retired item and entity ids must be missing from the registries, and the SNBT check must match a
// retired tag but not a vanilla diamond.
for(String id:ContentRetirement.ITEMS)require(!BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("zianmobs",id)),"Retired item remains registered: "+id);for(String id:ContentRetirement.ENTITIES)require(!BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(id)),"Retired mob remains registered: "+id);require(ContentRetirement.itemTag("{id:\"zianmobs:kraber_sniper\",count:1}")&&!ContentRetirement.itemTag("{id:\"minecraft:diamond\",count:1}"),"Retired SNBT detection failed");
}catch(Throwable failure){fail(failure);}}
/**
 * The handler runs only for the server from start and while player is set. ticks counts up before
 * the checks, so the first handled tick is 1.
 */
private void tick(ServerTickEvent.Post event){if(event.getServer()!=server||player==null)return;try{ticks++;
// At tick 30 the oni must still exist, so its removal is delayed past the kill.
if(ticks==30)require(dyingOni!=null&&!dyingOni.isRemoved(),"Oni death animation removed too early");
// Tick 10 checks the second-wave countdown text, a persisted WAITING phase and one recorded claim.
// One delivery must mark that claim complete and bring the diamond count from 3 to 6.
if(ticks==10){ZonePresentationSmoke.check(server,zones,"Oleada 2 de 2 en ");Path path=server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs");require(new EncounterLedger(path.resolve("encounters.json")).get("smoke_zone").phase()==EncounterLedger.Phase.WAITING,"Wave death did not persist");require(RewardJournal.open(path.resolve("claims.json")).forPlayer(player.getUUID()).size()==1,"Personal mob reward not recorded");zones.smokeDeliver(player);require(RewardJournal.open(path.resolve("claims.json")).forPlayer(player.getUUID()).getFirst().complete(),"Inventory delivery not confirmed");require(player.getInventory().countItem(Items.DIAMOND)==6,"Inventory delivery quantity incorrect");}
// At tick 40 the second wave starts. The ledger must record wave 2 and the presentation text must
// change before that wave's first spawn is killed.
if(ticks==40){zones.smokeWave(player.getUUID());EncounterLedger.Run run=new EncounterLedger(server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs/encounters.json")).get("smoke_zone");require(run.wave()==2,"Second wave not persisted");ZonePresentationSmoke.check(server,zones,"Oleada 2 de 2 ·");server.overworld().getEntity(run.spawns().getFirst().uuid()).hurt(server.overworld().damageSources().playerAttack(player),1000);}
// At tick 80 the ready text must return even after the holograms are cleared. The encounter must
// persist as COMPLETE, and the second delivery must bring diamonds from 6 to 9 with both claims
// complete. Delivering a third time must leave the count at 9. PASS is then written, the server
// halted and player cleared so no later tick repeats the checks.
if(ticks==80){ZonePresentationSmoke.check(server,zones,"Zona lista en ");zones.holograms.clear();ZonePresentationSmoke.check(server,zones,"Zona lista en ");require(dyingOni.isRemoved(),"Oni corpse not removed after death animation");Path path=server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs");require(new EncounterLedger(path.resolve("encounters.json")).get("smoke_zone").phase()==EncounterLedger.Phase.COMPLETE,"Encounter completion not persisted");zones.smokeDeliver(player);RewardJournal rewards=RewardJournal.open(path.resolve("claims.json"));require(rewards.forPlayer(player.getUUID()).size()==2&&rewards.forPlayer(player.getUUID()).stream().allMatch(RewardClaim::complete),"Final receipts invalid");require(player.getInventory().countItem(Items.DIAMOND)==9,"Repeated/lost inventory delivery");zones.smokeDeliver(player);require(player.getInventory().countItem(Items.DIAMOND)==9,"Reward duplicated on retry");Files.writeString(server.getWorldPath(LevelResource.ROOT).resolve("smoke-result.txt"),"PASS: 29 companion models, Snowbone ranged attack, native Titan armor, 10 damage sword, paired accepted critical and kill buffs for 30 seconds with persisted 60 second cooldown, offhand consumable native gauntlet totem and blocking, native anvil and table enchantments for all six Titan items and non-OP public commands with protected administration, full armor bonus 45 second buffs and 45 second cooldown, 16 source attack timelines with per-tick release and interruption checks, admin unlock/revoke and optional expiry, armor mitigation, 16/32 block tether, randomized 15 second base supports with chat and 90 second cooldown; all 29 companions use native flying movement, rise from ground, hover, ascend and descend with owner, avoid two-block ceilings, and preserve 16/32 block tether; administrative console grant/revoke/status, active withdrawal without healing or loss of upgrades, timed expiry and rejected non-OP administrative commands; 14 shadow material registrations, item consumption, per-owner per-companion upgrade caps, schema 4 backups and one-time +50% base health/armor migration with unchanged damage, 100 health / 75 armor at level ten and unchanged 2x maximum damage, 30/45 improved support, 10/5 minute resurrection, accepted-hit hostile retaliation and native damage, safe ranged companion attacks and persisted attack cooldown, schema migration, single active companion, blocked capture interactions and forged clone joins, optional Supplementaries allow-all and direct-container compatibility, damage and manual store healing, persistent death and support cooldowns, randomized support pools, admin settings and rejected token replay; retained assets and registrations, all retired IDs absent, editors, seven NPC skins and persisted skills, melee and bow AI, safe special impacts, wing totem and night vision, automatic ID creation and persistence, fixed netherite+2 gear, enhanced native bow firing and enchanted rupee consumption, zone line-preview lifecycle, collection effects and scythe damage, critical healing and rejected damage, persistent cooldowns, original bow weapon attribution, staff use and shield buff gating, grouped editor fixtures, public zone countdown with recreation and no duplicates, commands, two waves, durable rewards and no duplicated retry\n");ZianMobs.LOGGER.info("ZIAN-MOBS-SMOKE PASS");server.halt(false);player=null;}
}catch(Throwable failure){fail(failure);}}
/**
 * Each UI section snapshot, as serialized JSON, must stay under 131072 characters.
 */
private void adminSmoke()throws Exception{MobsAdmin admin=zones.admin;for(String section:List.of("home","mobs","lootlist","zones","gear","attacks","settings","review"))require(admin.snapshot(player,section,"","").toString().length()<131072,"UI payload oversized");
// Health is sent as the string "37" like a form field and must read back as the number 37 in the
// live config.
JsonObject mob=admin.snapshot(player,"mob","","").getAsJsonObject("values");mob.addProperty("id","gui_guard");mob.addProperty("health","37");admin.apply(player,"mob","","save",mob);require(zones.config.mobs().get("gui_guard").health()==37,"UI mob save failed");
JsonObject loot=admin.snapshot(player,"loot","","").getAsJsonObject("fields");loot.addProperty("id","gui_loot");admin.apply(player,"loot","","add",loot);require(zones.config.loot().get("gui_loot").entries().size()==1,"UI loot add failed");
// The zone is saved with one WAVE stage of gui_guard, then point_add records exactly one position.
JsonObject zone=admin.snapshot(player,"zone","","").getAsJsonObject("values");zone.addProperty("id","gui_zone");zone.addProperty("stages",new Gson().toJson(List.of(new Definitions.EncounterStage(Definitions.StageKind.WAVE,List.of("gui_guard")))));admin.apply(player,"zone","","save",zone);admin.apply(player,"zone","gui_zone","point_add",zone);require(zones.config.zones().get("gui_zone").points().size()==1,"UI position capture failed");
// A copy that turns the zone on with an empty stage list must throw IllegalArgumentException and
// leave the stored zone disabled.
JsonObject bad=zone.deepCopy();bad.addProperty("enabled","true");bad.addProperty("stages","[]");boolean rejected=false;try{admin.apply(player,"zone","gui_zone","save",bad);}catch(IllegalArgumentException expected){rejected=true;}require(rejected&&!zones.config.zones().get("gui_zone").enabled(),"Unsafe zone accepted");
// For the first SWORD spec the item screen must hide its save button, and a direct save must still
// be rejected with IllegalArgumentException.
Gear.Spec gear=Gear.CATALOG.stream().filter(g->g.kind().equals("SWORD")).findFirst().orElseThrow();JsonObject equipment=admin.snapshot(player,"item",gear.id(),"");require(!equipment.get("saveButton").getAsBoolean(),"Item stats save still shown");boolean statsRejected=false;try{admin.apply(player,"item",gear.id(),"save",equipment.getAsJsonObject("values"));}catch(IllegalArgumentException expected){statsRejected=true;}require(statsRejected,"Item stats endpoint still editable");GearSmoke.run(player,zones);AbilitySmoke.run(player);
// apply returns the id it stored under, so a boss saved with no id must come back under a
// generated key flagged as boss.
JsonObject boss=admin.snapshot(player,"bossnew","","").getAsJsonObject("values");boss.addProperty("name","Jefe sin identificador");String generatedBoss=admin.apply(player,"mob","","save",boss);require(zones.config.mobs().get(generatedBoss).boss(),"Boss without ID failed to save");
// Saving the same id-less payload twice must give two different ids, both present.
JsonObject auto=admin.snapshot(player,"zone","","").getAsJsonObject("values");auto.addProperty("name","Zona sin identificador");String auto1=admin.apply(player,"zone","","save",auto),auto2=admin.apply(player,"zone","","save",auto);require(!auto1.equals(auto2)&&zones.config.zones().containsKey(auto1)&&zones.config.zones().containsKey(auto2),"Automatic IDs overwrote a zone");
// Reading config.json from disk checks that the generated zone and boss were written out.
Zones.Config stored=AtomicJson.read(player.server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs/config.json"),Zones.Config.class,null);require(stored.zones().containsKey(auto2)&&stored.mobs().containsKey(generatedBoss),"Automatic definitions not persisted");
// The player is opped before the preview, which must switch on and off. The temporary zones and
// boss are then deleted.
player.server.getPlayerList().op(player.getGameProfile());Definitions.ZoneSpec previewZone=zones.config.zones().get(auto1);zones.previews.show(player,previewZone.dimension(),previewZone.first(),previewZone.second(),previewZone.points());require(zones.previews.active(player.getUUID()),"Zone preview not created");zones.previews.hide(player.getUUID());require(!zones.previews.active(player.getUUID()),"Zone preview did not stop");admin.apply(player,"zone",auto1,"delete",auto);admin.apply(player,"zone",auto2,"delete",auto);admin.apply(player,"mob",generatedBoss,"delete",boss);

// Each attack view is saved back unchanged, so its own snapshot must be accepted as valid input.
for(String id:List.of("cursed_one_forest","oni_brute")){JsonObject view=admin.snapshot(player,"attack",id,"");admin.apply(player,"attack",id,"save",view.getAsJsonObject("values"));}
// An empty zianmobs.clientFixtures skips fixture export. A set path must contain mobs-client-smoke
// before any JSON is written there.
String fixtureDir=System.getProperty("zianmobs.clientFixtures","");if(!fixtureDir.isEmpty()){Path out=Path.of(fixtureDir);require(out.toAbsolutePath().normalize().toString().contains("mobs-client-smoke"),"Unsafe client fixture path");Files.createDirectories(out);for(String gearId:List.of("carnivoret_weapon_set_scythe","valentines_animated_weapon_and_tool_set_v1_staff","toffy_master_sword","toffy_hylian_shield"))Files.writeString(out.resolve(gearId+".json"),admin.snapshot(player,"item",gearId,"").toString());
// These snapshots name gui_zone, so they must run before that zone is deleted below.
for(var fixture:Map.of("home",admin.snapshot(player,"home","",""),"mob",admin.snapshot(player,"mob","npc_abyss_guard",""),"zone",admin.snapshot(player,"zone","gui_zone",""),"npc",admin.snapshot(player,"npc","npc_abyss_guard",""),"item",admin.snapshot(player,"item","toffy_rupee","")).entrySet())Files.writeString(out.resolve(fixture.getKey()+".json"),fixture.getValue().toString());}
// Loot removal uses delete_confirmed rather than delete. All three test entries must be gone
// afterwards.
admin.apply(player,"zone","gui_zone","delete",zone);admin.apply(player,"mob","gui_guard","delete",mob);admin.apply(player,"loot","gui_loot","delete_confirmed",loot);require(!zones.config.zones().containsKey("gui_zone")&&!zones.config.mobs().containsKey("gui_guard")&&!zones.config.loot().containsKey("gui_loot"),"UI delete failed");}
/**
 * Errors writing the FAIL file are ignored so the server still halts; clearing player stops the
 * tick checks.
 */
private void fail(Throwable failure){ZianMobs.LOGGER.error("ZIAN-MOBS-SMOKE FAIL",failure);try{Files.writeString(server.getWorldPath(LevelResource.ROOT).resolve("smoke-result.txt"),"FAIL: "+failure);}catch(Exception ignored){}server.halt(false);player=null;}}
