/*
 * Turns a zone and its current run into a one-line status message, with countdowns rounded up to
 * whole seconds.
 */
package com.prilefen.zianmobs.core;

/** Comunica el ciclo sin exponer estados internos ni depender de Minecraft. */
public final class ZoneStatus {
  public static String countdown(long milliseconds) {
    // Rounds up: 1500 ms gives "2 s", zero or negative gives "0 s", and 3725000 ms is 3725 s,
    // shown as "1 h 2 min" with the seconds dropped.
    long seconds = milliseconds <= 0 ? 0 : 1 + (milliseconds - 1) / 1000;
    if (seconds >= 3600) return seconds / 3600 + " h " + seconds % 3600 / 60 + " min";
    if (seconds >= 60) return seconds / 60 + " min " + seconds % 60 + " s";
    return seconds + " s";
  }

  /**
   * The checks run in order, so a disabled zone or paused spawning hides any run. WAITING labels
   * the next stage, wave + 1, and finished runs count down to readyAt.
   */
  public static String text(Definitions.ZoneSpec zone, EncounterLedger.Run run, long now, boolean spawningEnabled) {
    if (!zone.enabled()) return "Zona desactivada";
    if (!spawningEnabled) return "Apariciones pausadas";
    if (run == null) return "Zona lista · entra para comenzar";
    return switch (run.phase()) {
      case ACTIVE -> zone.stageLabel(run.wave()) + " · quedan "
          + run.spawns().stream().filter(spawn -> !spawn.defeated()).count() + " criaturas";
      case WAITING -> zone.stageLabel(run.wave() + 1) + " en " + countdown(run.readyAt() - now);
      case COMPLETE, CANCELLED -> run.readyAt() > now
          ? "Zona lista en " + countdown(run.readyAt() - now)
          : "Zona lista · entra para comenzar";
      case REVIEW -> "Zona en revisión · avisa al administrador";
    };
  }

  private ZoneStatus() {}
}
