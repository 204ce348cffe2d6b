/*
 * Stores the display names players give their companions, keyed by owner UUID and then companion
 * id. The constructor validates and copies whatever map it is given into immutable maps, and
 * rename builds a new instance through that constructor, so every instance passes the same limits
 * and normalization.
 */
package com.prilefen.zianmobs.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record CompanionNames(int schema, Map<UUID, Map<String, String>> owners) {
	public CompanionNames {
		// Rules: schema must be 1, at most 100000 owners and 64 names per owner, and every id must
		// pass Definitions.id. Names that normalize to empty are dropped, and owners left with no
		// names are dropped too.
		if (schema != 1 || owners == null || owners.size() > 100000) throw new IllegalArgumentException("Nombres de compañeros inválidos");
		LinkedHashMap<UUID, Map<String, String>> copy = new LinkedHashMap<>();
		owners.forEach((owner, rows) -> { Objects.requireNonNull(owner);
			if (rows == null || rows.size() > 64) throw new IllegalArgumentException("Demasiados nombres");
			LinkedHashMap<String, String> names = new LinkedHashMap<>(); rows.forEach((id, name) -> {
				Definitions.id(id); String value = normalize(name); if (!value.isEmpty()) names.put(id, value); });
			if (!names.isEmpty()) copy.put(owner, Map.copyOf(names)); });
		owners = Map.copyOf(copy);
	}

	public static CompanionNames empty() { return new CompanionNames(1, Map.of()); }

	/**
	 * Returns "" when the owner or the id has no name stored.
	 */
	public String name(UUID owner, String id) { return owners.getOrDefault(owner, Map.of()).getOrDefault(id, ""); }

	public CompanionNames rename(UUID owner, String id, String raw) {
		Definitions.id(id);
		String value = normalize(raw);
		LinkedHashMap<UUID, Map<String, String>> all = new LinkedHashMap<>(owners);
		LinkedHashMap<String, String> names = new LinkedHashMap<>(all.getOrDefault(owner, Map.of()));
		// A blank or whitespace-only name removes the entry, and removing an owner's last name
		// removes the owner, matching what the constructor would drop anyway.
		if (value.isEmpty()) names.remove(id); else names.put(id, value);
		if (names.isEmpty()) all.remove(owner); else all.put(owner, names);
		return new CompanionNames(1, all);
	}

	public static String normalize(String raw) {
		if (raw == null) throw new IllegalArgumentException("Escribe un nombre");
		// Rejects control, format, line and paragraph separator characters, lone surrogates, and
		// code point 167 ('§', the prefix of Minecraft formatting codes, hence the message about
		// colors). The test runs before strip, so these characters are refused even at the ends.
		if (raw.codePoints().anyMatch(c -> Character.isISOControl(c) || Character.getType(c) == Character.FORMAT
				|| Character.getType(c) == Character.SURROGATE
				|| Character.getType(c) == Character.LINE_SEPARATOR || Character.getType(c) == Character.PARAGRAPH_SEPARATOR || c == 167))
			throw new IllegalArgumentException("El nombre no admite colores, saltos de línea ni caracteres de control");
		// The 32 limit counts code points after stripping, so an emoji made of a surrogate pair
		// counts once.
		String value = raw.strip(); if (value.codePointCount(0, value.length()) > 32) throw new IllegalArgumentException("El nombre admite hasta 32 caracteres");
		return value;
	}
}
