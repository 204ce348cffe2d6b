/*
 * Loads the companion attack timelines once, when the class initializes, from a bundled JSON map
 * of id to Profile. profile() looks up an id in that map and returns a placeholder timeline for
 * unknown ids. A Pending tracks one attack in progress against one target.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Attack timelines with release markers, loaded from companion-attacks.json. */
public final class CompanionAttacks {
  /**
   * duration is counted in ticks; impacts are the release ticks, must not be empty, and must lie
   * within [0, duration]. A null impacts list or a null entry throws NullPointerException from
   * List.copyOf before the range check.
   */
  public record Profile(String clip, int duration, List<Integer> impacts) {
    public Profile {
      impacts = List.copyOf(impacts);
      if (clip == null || duration < 0 || impacts.isEmpty() || impacts.stream()
          .anyMatch(t -> t < 0 || t > duration)) throw new IllegalArgumentException("Invalid companion attack timeline");
    }
  }

  /**
   * Any load failure becomes ExceptionInInitializerError, so the class cannot be used at all.
   */
  public static final Map<String, Profile> PROFILES = load();

  private static Map<String, Profile> load() {
    try (var in = CompanionAttacks.class.getResourceAsStream("/assets/zianmobs/companion-attacks.json")) {
        Type type = new TypeToken<Map<String, Profile>>() {}.getType();
        // Map.copyOf throws on null keys, null values or a null map (for example, empty JSON), and
        // that error is wrapped in the catch below.
        return Map.copyOf(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type));
    } catch (Exception ex) {
      throw new ExceptionInInitializerError(ex);
    }
  }

  public static Profile profile(String id) {
    // Unknown ids get an empty clip, duration 0 and a single impact at 0, which passes validation;
    // the scene client would turn that into milestones {-10, -1, 1, 2}.
    return PROFILES.getOrDefault(id, new Profile("", 0, List.of(0)));
  }

  static final class Pending {
    final UUID target;
    final int started;
    final Profile profile;
    final float damage;
    /**
     * Counts the impact markers already fired; the smoke test expects it to equal the number of
     * impacts at or before the current elapsed tick.
     */
    int released;

    Pending(UUID target, int started, Profile profile, float damage) {
      this.target = target;
      this.started = started;
      this.profile = profile;
      this.damage = damage;
    }
  }

  private CompanionAttacks() {}
}
