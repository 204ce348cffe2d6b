/*
 * Maps form field keys and action operations to the tab name they belong to for each admin
 * section, and supplies the help line shown for a section and tab. Callers use the same Spanish
 * tab names as keys, so a field, its actions and its help text land in the same tab.
 */
package com.prilefen.zianmobs.core;

import java.util.Set;

public final class AdminSections {
	/**
	 * Sets are checked in order and the first match wins, so each branch's last else is the tab
	 * for every unlisted key; any unknown section puts everything in "Básico". A null section
	 * throws NullPointerException from the switch.
	 */
	public static String field(String section, String key) {
		return switch (section) {
			case "mob" -> Set.of("id","name","entity","boss").contains(key) ? "Básico" : Set.of("health","damage").contains(key) ? "Combate"
					: (key.equals("slot") ? "Equipo" : key.equals("loot") ? "Premios" : "Avanzado");
			case "npc" -> Set.of("skin","slim","hostile").contains(key) ? "Básico" : Set.of("sonic","dragon","wither","blaze").contains(key) ? "Habilidades" : "Combate";
			// "id" is caught before the size and encounter sets; an unlisted zone key such as
			// "foo" falls through every test to "Puntos", while "radiusX" stops at "Tamaño".
			case "zone" -> Set.of("name","enabled","repeatTeam","repeatCount").contains(key) ? "Básico" : key.equals("id") ? "Avanzado"
					: Set.of("radiusX","radiusZ","above","below").contains(key) ? "Tamaño" : Set.of("scalable","extraBoss","pause","respawn").contains(key) ? "Encuentro"
					: key.equals("stages") ? "Avanzado" : key.equals("loot") ? "Premios" : "Puntos";
			case "attack" -> Set.of("enabled","cooldown","multiplier","radius").contains(key) ? "Básico" : "Avanzado";
			default -> "Básico";
		};
	}

	/**
	 * Only mob and zone operations are spread over tabs; every other section sends its actions to
	 * "Básico", as does an unknown operation outside those two sections.
	 */
	public static String action(String section, String operation) {
		return section.equals("mob") ? switch (operation) {
			case "appearance" -> "Combate"; case "equip", "unequip" -> "Equipo"; default -> "Avanzado"; }
			: section.equals("zone") ? switch (operation) { case "center", "preview", "preview_stop" -> "Tamaño";
			case "point_add", "point_move", "point_remove" -> "Puntos"; default -> "Avanzado"; } : "Básico";
	}

	public static String help(String section, String group) {
		// The two companion sections are answered before any group test, so their text ignores the
		// shared tab texts below.
		if (section.equals("companion_name")) return "Solo cambia el nombre de tu compañero. Sus mejoras y tiempos se conservan.";
		if (section.equals("companion_upgrades")) return switch (group) {
			case "Combate" -> "Vida hasta 100 · armadura hasta 75 · daño hasta el doble de la base · 10 niveles.";
			case "Habilidades" -> "Mejora el apoyo y la resurrección. Las esperas ya iniciadas se conservan.";
			default -> "Guarda al compañero y elige un material. Cada uso consume una unidad.";
		};
		if (group.equals("Avanzado")) return "Opciones adicionales. Revisa las confirmaciones antes de eliminar.";
		if (group.equals("Equipo")) return "Sostén el objeto, elige una ranura y pulsa Asignar.";
		if (group.equals("Premios")) return "Selecciona una tabla creada en Recompensas.";
		if (group.equals("Puntos")) return "Elige suelo automático o puntos guardados. Cada criatura necesita espacio seguro.";
		if (group.equals("Tamaño")) return "El centro es tu referencia; los radios se miden en bloques.";
		if (group.equals("Encuentro")) return "El jefe final es opcional. Cantidad automática: 1–3 enemigos +2 por jugador, máximo 8.";
		if (group.equals("Habilidades")) return "Activa los ataques especiales que quieras combinar. No dañan bloques.";
		// "Combate" is the only tab whose text depends on the section: npc gets the tick note,
		// every other section the difficulty note.
		if (group.equals("Combate")) return section.equals("npc")
				? "20 ticks = 1 segundo. Skin y habilidades se guardan por plantilla."
				: "Ajusta la dificultad antes de añadir la criatura a una zona.";
		// Any group not listed above, including "Básico", gets the starting text.
		return "Empieza aquí y continúa por las pestañas. Guardar aplica todo el formulario.";
	}

	private AdminSections() {}
}
