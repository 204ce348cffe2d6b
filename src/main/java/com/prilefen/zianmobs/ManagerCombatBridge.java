/*
 * Copies combat definitions exported by a ManagerRuntime class, reached only by reflection, into
 * this mod's zone configuration in two steps. preview builds a merge plan and a SHA-256 digest of
 * the exported JSON. apply rebuilds the preview and writes only if that digest still equals the
 * one the caller confirmed. A receipt file under the world's data/zianmobs folder stores the
 * phase, the config before and after, and the source digest, so a later preview can spot a
 * finished import, a save whose receipt was never completed, or a pending import whose inputs
 * changed.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.ManagerCombatTransfer;
import com.prilefen.zianmobs.storage.StorageFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import net.minecraft.world.level.storage.LevelResource;

/** Imports legacy combat definitions from Zian Manager, looked up reflectively. */
final class ManagerCombatBridge {
  /**
   * This is either a confirmable import, with a digest and plan and done set to false, or a
   * finished state with an empty digest, a null plan and done set to true.
   */
  record Preview(String digest, ManagerCombatTransfer.Plan plan, String notice, boolean done) {}

  private static Path base(Zones z) {
    return z.server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs");
  }

  /**
   * A missing class or method becomes an IllegalStateException asking for the other mod. Busy
   * legacy encounters stop the export before exportCombat is called.
   */
  private static JsonObject source() throws Exception {
    try {
      Class<?> api = Class.forName("com.prilefen.zianmanager.ManagerRuntime");
      Object rt = api.getMethod("get").invoke(null);
      if ((Boolean) api.getMethod("legacyCombatBusy").invoke(rt))
        throw new IllegalStateException(
            "Finaliza o cancela los encuentros antiguos de Manager antes de importar; sus premios pendientes se conservan allí");
      return (JsonObject) api.getMethod("exportCombat").invoke(rt);
    } catch (ClassNotFoundException | NoSuchMethodException ex) {
      throw new IllegalStateException("Instala también Zian Manager 0.3.0 para importar sus datos",
          ex);
    }
  }

  /**
   * Hashes the compact string form of the JSON, so an identical serialization gives the same
   * 64-character hex digest and any change to the export gives a different one.
   */
  private static String digest(JsonObject v) throws Exception {
    return HexFormat.of()
        .formatHex(MessageDigest.getInstance("SHA-256")
            .digest(v.toString().getBytes(StandardCharsets.UTF_8)));
  }

  static Preview preview(Zones z) throws Exception {
    Path receiptPath = base(z).resolve("manager-combat-transfer.json");
    JsonObject r = AtomicJson.read(receiptPath, JsonObject.class, null);
    // If a receipt exists, an earlier apply got at least as far as its PREPARED write.
    if (r != null) {
      if (r.get("phase").getAsString().equals("COMPLETE"))
        return new Preview("", null,
            "Importación terminada. Las zonas importadas se activan desde Zonas y encuentros.",
            true);
      // The config already equals the saved target, so the save worked but the final COMPLETE
      // write did not. The receipt is completed instead of merging the definitions a second time.
      if (AtomicJson.GSON.toJsonTree(z.config).equals(r.get("target"))) {
        r.addProperty("phase", "COMPLETE");
        AtomicJson.write(receiptPath, r);
        return new Preview("", null,
            "Importación recuperada sin duplicar definiciones.", true);
      }
      // A pending import may resume only from the exact config recorded as before and the same
      // exported source. Otherwise the receipt and the backup stay in place for review.
      if (!AtomicJson.GSON.toJsonTree(z.config).equals(r.get("before")))
        throw new IllegalStateException(
            "Importación pendiente en revisión: la configuración cambió. Se conservan la intención y la copia de seguridad");
      JsonObject current = source();
      if (!digest(current).equals(r.get("sourceDigest").getAsString()))
        throw new IllegalStateException(
            "Manager cambió durante una importación pendiente; revisa la copia antes de continuar");
    }
    JsonObject source = source();
    ManagerCombatTransfer.Plan plan =
        ManagerCombatTransfer.plan(source, z.config.mobs(), z.config.loot(), z.config.zones());
    // Validate the merged result before showing the confirmation.
    z.validateImport(new Zones.Config(7, plan.mobs(), plan.loot(), plan.zones()));
    return new Preview(digest(source), plan,
        "Se copiarán definiciones; las zonas nuevas quedan desactivadas y los cofres no se trasladan.",
        false);
  }

  static void apply(Zones z, String expectedDigest) throws Exception {
    // Running preview again repeats the receipt checks and re-exports the source, so the plan that
    // gets saved is the one whose digest is compared next, not a stale one.
    Preview p = preview(z);
    if (p.done())
      return;
    if (!p.digest().equals(expectedDigest))
      throw new IllegalStateException(
          "Cambió Manager. Vuelve a revisar la vista previa antes de importar");
    Zones.Config next =
        new Zones.Config(7, p.plan().mobs(), p.plan().loot(), p.plan().zones());
    JsonObject receipt = new JsonObject();
    receipt.addProperty("phase", "PREPARED");
    receipt.addProperty("sourceDigest", p.digest());
    receipt.add("before", AtomicJson.GSON.toJsonTree(z.config));
    receipt.add("target", AtomicJson.GSON.toJsonTree(next));
    receipt.add("identifiers", AtomicJson.GSON.toJsonTree(p.plan().identifiers()));
    Path root = base(z), path = root.resolve("manager-combat-transfer.json");
    // The backup is written only once, so a retried import keeps the config from before the first
    // attempt.
    if (!StorageFiles.exists(root.resolve("config-before-manager-combat-import.json")))
      AtomicJson.write(root.resolve("config-before-manager-combat-import.json"), z.config);
    // The order matters: PREPARED is written before the save and COMPLETE after it. A crash
    // between these writes is later recovered by the target comparison in preview.
    AtomicJson.write(path, receipt);
    z.save(next);
    receipt.addProperty("phase", "COMPLETE");
    AtomicJson.write(path, receipt);
  }

  private ManagerCombatBridge() {}
}
