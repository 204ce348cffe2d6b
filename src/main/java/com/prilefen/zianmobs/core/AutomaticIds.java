/*
 * Builds a readable id of at most 32 characters from a prefix and a display name, avoiding ids
 * already in use. Accents are removed by NFD decomposition and mark stripping, each run of other
 * characters becomes "_", and numeric suffixes are tried until a free id appears, so "Árbol Viejo"
 * with prefix "mob" and "mob_arbol_viejo" taken gives "mob_arbol_viejo_2".
 */
package com.prilefen.zianmobs.core;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Set;

public final class AutomaticIds {
	public static String create(String prefix, String name, Set<String> used) {
		String normalized = Normalizer.normalize(name == null ? "" : name, Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_")
				.replaceAll("^_+|_+$", "");
		String base = prefix + "_" + (normalized.isEmpty() ? "nuevo" : normalized);
		// Cutting to 32 characters can end on a separator, so trailing underscores are stripped
		// again after the cut.
		base = base.substring(0, Math.min(32, base.length())).replaceAll("_+$", "");
		for (int i = 1; i <= 10000; i++) {
			String suffix = i == 1 ? "" : "_" + i;
			// The stem shrinks by the suffix length, so "_10000" leaves 26 characters of base and
			// the id stays within 32.
			String stem = base.substring(0, Math.min(base.length(), 32 - suffix.length()));
			String id = stem + suffix;
			if (!used.contains(id)) {
				Definitions.id(id);
				return id;
			}
		}
		throw new IllegalArgumentException("No se pudo generar un identificador único");
	}

	private AutomaticIds() {}
}
