/*
 * Client smoke test enabled by the ZIAN_CONSOLIDATION_CLIENT environment variable, which runs 18
 * stages. For each stage, stage/6 picks GUI scale 2, 3 or 4, and stage%6 picks a view loaded from
 * a JSON fixture under ZIAN_CONSOLIDATION_FIXTURES. open sets the scale, builds and shows the
 * screen, and checks its layout at once. tick waits 25 ticks, then checks the scale, takes a
 * screenshot and opens the next stage. Each passed check raises a counter reported in the pass
 * file, and any throwable writes a failure file and stops the client.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.ZianMobs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A stage of -1 means no screen has been opened yet; checks counts passed requirements.
 */
public final class ConsolidationClientSmoke { private static int stage = -1, ticks, checks;
 static void register(){ if("true".equals(System.getenv("ZIAN_CONSOLIDATION_CLIENT"))) NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick()); }
 /**
  * Increments only after a check passes, so the total counts passed checks.
  */
 private static void require(boolean ok,String message){ if(!ok) throw new IllegalStateException(message); checks++; }
 /**
  * Runs only while a screen is open; the first call checks the profile path and opens stage 0,
  * e.g. stage 7 must then report scale 2+7/6 = 3.
  */
 private static void tick(){ Minecraft mc=Minecraft.getInstance(); if(mc.screen==null||mc.getOverlay()!=null) return; try{ if(stage<0){ require(mc.gameDirectory.toPath().toAbsolutePath().toString().contains("consolidation-client-smoke"),"isolated profile"); stage=0; mc.options.pauseOnLostFocus=false; open(mc); return;} if(++ticks<25) return; ticks=0; require((int)mc.getWindow().getGuiScale()==2+stage/6,"GUI scale"); Screenshot.grab(mc.gameDirectory,"consolidation-"+stage+".png",mc.getMainRenderTarget(),c->{}); if(++stage<18) open(mc); else { Files.writeString(mc.gameDirectory.toPath().resolve("consolidation-client-pass.txt"),
  "PASS: "+checks+" checks; 18 native screenshots at GUI scales 2/3/4, actual Manager root/vault/chest/loot and Mobs import views; no overlapping buttons.\n"); mc.stop();} } catch(Throwable x){ ZianMobs.LOGGER.error("CONSOLIDATION_CLIENT_SMOKE_FAILED",x); try{Files.writeString(mc.gameDirectory.toPath().resolve("consolidation-client-failed.txt"),x.toString());}catch(Exception ignored){} mc.stop(); } }
 /**
  * Stages 1 and 2 both open the vault view so each can run a different tab click; resizeDisplay
  * applies the new scale before the screen is built.
  */
 private static void open(Minecraft mc)throws Exception{ mc.options.guiScale().set(2+stage/6); mc.resizeDisplay(); var type=switch(stage%6){case 0->"root";case 1->"vault";case 2->"vault";case 3->"chests";case 4->"loot";default->"import";};
  var root=Path.of(System.getenv("ZIAN_CONSOLIDATION_FIXTURES"));
  JsonObject data=JsonParser.parseString(Files.readString(root.resolve(type.equals("import")?"mobs-import.json":"manager-"+type+".json"))).getAsJsonObject();
  // Manager screens are created by class name through a JsonObject constructor; a missing class
  // throws and ends the run through the failure path.
  Screen screen=type.equals("import")?new MobsScreen(data):(Screen)Class.forName("com.prilefen.zianmanager.client."+(type.equals("loot")?"LootEditorScreen":"ManagerScreen")).getConstructor(JsonObject.class).newInstance(data);
  mc.setScreen(screen);
  if(stage%6==1){
    Button tab=screen.children().stream().filter(c->c instanceof Button b&&b.getMessage().getString().equals("Ajustes")).map(c->(Button)c).findFirst().orElseThrow();
    // Maps the button position into window coordinates using the 600 by 360 fit, clicking 0.2
    // units inside its top-left corner, and only when the tab is active.
    if(tab.active){ ResponsiveLayout fit=ResponsiveLayout.fit(mc.getWindow().getGuiScaledWidth(),mc.getWindow().getGuiScaledHeight(),600,360); require(screen.mouseClicked(fit.x()+(tab.getX()+0.2)*fit.scale(),fit.y()+(tab.getY()+0.2)*fit.scale(),0),"vault retained tab can return to settings"); }
  }
  // Unlike the settings tab, this click is required on every vault stage, and a missing button
  // throws.
  if(stage%6==2){ Button b=screen.children().stream().filter(c->c instanceof Button bb&&bb.getMessage().getString().equals("Mi espera")).map(c->(Button)c).findFirst().orElseThrow(); ResponsiveLayout fit=ResponsiveLayout.fit(mc.getWindow().getGuiScaledWidth(),mc.getWindow().getGuiScaledHeight(),600,360); require(screen.mouseClicked(fit.x()+(b.getX()+0.2)*fit.scale(),fit.y()+(b.getY()+0.2)*fit.scale(),0),"vault tab edge click"); }
  List<Button> buttons=screen.children().stream().filter(Button.class::isInstance).map(c->(Button)c).toList();
  // Two buttons pass if they are separated on either axis, so shared edges are allowed; n buttons
  // add n(n-1)/2 checks.
  for(int i=0;i<buttons.size();i++) for(int j=i+1;j<buttons.size();j++){ Button a=buttons.get(i), b=buttons.get(j); require(a.getX()>=b.getX()+b.getWidth()||a.getX()+a.getWidth()<=b.getX()||a.getY()>=b.getY()+b.getHeight()||a.getY()+a.getHeight()<=b.getY(),"buttons overlap: "+a.getMessage().getString()+" / "+b.getMessage().getString()); }
  // The root view must not show the old category buttons and must show the vault entry.
  if(type.equals("root")) require(buttons.stream().noneMatch(btn->btn.getMessage().getString().equals("Mobs y jefes")||btn.getMessage().getString().equals("Zonas de dungeon")||btn.getMessage().getString().equals("Tablas de recompensas")),"legacy categories absent");
  if(type.equals("root")) require(buttons.stream().anyMatch(btn->btn.getMessage().getString().equals("Bóvedas vanilla")),"vault menu visible");
 }
}
