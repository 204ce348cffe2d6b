/*
 * Companion management screen rendered from a JSON snapshot sent by the server, which holds a pets
 * array, the selected id, an action token, an admin flag and a notice. init rebuilds everything
 * from the snapshot. It filters pets by ownership and search text, pages them six at a time, and
 * enables action buttons from the selected pet's allowed, active and remaining fields.
 * State-changing actions go through send, which sets pending and posts a PetAction carrying the
 * snapshot token. Lookups go through request, whose reply arrives as a new snapshot in accept,
 * which clears pending and rebuilds. tick polls every 40 ticks, and rendering counts timers down
 * from the moment the snapshot was received.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.MobsNetwork;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CompanionScreen extends ManagerThemedScreen {
	private JsonObject data;
	/**
	 * Always taken from the snapshot's id; clicking a list row only requests a new snapshot rather
	 * than setting this directly.
	 */
	private String selected;
	private int left, top, ticks, page, shownCount;
	/**
	 * While pending is set, send does nothing and most buttons are disabled; only accept clears
	 * it.
	 */
	private boolean pending, onlyOwned = true;
	/**
	 * received is the base for countdowns; submittedAt is used by the poll delay in tick.
	 */
	private long submittedAt, received;
	private String query = "";
	/**
	 * Set by typing so the rebuilt search box takes focus again and typing can continue.
	 */
	private boolean searching;
	public CompanionScreen(JsonObject data) {
		super(Component.translatableWithFallback("ui.zianmobs.66446380b68e", "Compañeros · Refugio"));
		this.data = data; this.selected = data.get("id").getAsString(); this.received = System.nanoTime();
	}
	public void accept(JsonObject replacement) {
		this.data = replacement; this.selected = replacement.get("id").getAsString();
		this.received = System.nanoTime(); pending = false; rebuildWidgets();
	}
	/**
	 * Falls back to the first pet when the selected id is absent, so the pets array must not be
	 * empty.
	 */
	private JsonObject pet() {
		for (JsonElement element : data.getAsJsonArray("pets")) {
			JsonObject object = element.getAsJsonObject();
			if (object.get("id").getAsString().equals(selected)) return object;
		}
		return data.getAsJsonArray("pets").get(0).getAsJsonObject();
	}
	/**
	 * Unlike send, this does not set pending, so read-only lookups never lock the buttons.
	 */
	private void request(String action, String argument) {
		PacketDistributor.sendToServer(new MobsNetwork.Request(action, argument));
	}
	/**
	 * Allows only one action in flight; the action is sent with the snapshot's token and an empty
	 * JSON argument.
	 */
	private void send(String action) {
		if (pending) return;
		pending = true; submittedAt = System.nanoTime();
		PacketDistributor.sendToServer(new MobsNetwork.PetAction(UUID.fromString(data.get("token").getAsString()),
			action, "{}"));
		rebuildWidgets();
	}
	private Button button(int x, int y, int width, String label, Runnable action) {
		return addRenderableWidget(themed(x, y, width, 24, Component.literal(label), b -> action.run()));
	}
	@Override protected void init() {
		// The 580 by 386 panel is centred inside the fitted 620 by 410 viewport.
		fitViewport(620, 410); left = (this.width - 580) / 2; top = (this.height - 386) / 2;
		EditBox search = new EditBox(this.font, left + 12, top + 36, 112, 20,
			Component.translatableWithFallback("ui.zianmobs.461f78d9d5f6", "Buscar compañero"));
		search.setHint(Component.translatableWithFallback("ui.zianmobs.cbb0288a5889", "Buscar compañero..."));
		search.setValue(query);
		// Each keystroke resets to the first page and rebuilds the widgets.
		search.setResponder(value -> { query = value; page = 0; searching = true; rebuildWidgets(); });
		addRenderableWidget(search);
		button(left + 130, top + 34, 72, onlyOwned ? "Ver todos" : "Ver míos", () -> {
			onlyOwned = !onlyOwned; page = 0;
			// Switching back to owned-only while a locked pet is selected requests the first
			// unlocked pet and marks pending until it arrives; with no unlocked pet nothing is
			// requested.
			if (onlyOwned && !pet().get("allowed").getAsBoolean()) for (JsonElement element : data.getAsJsonArray("pets")) {
				JsonObject object = element.getAsJsonObject();
				if (object.get("allowed").getAsBoolean()) { pending = true; request("companions", object.get("id").getAsString()); break; }
			}
			rebuildWidgets();
		});
		if (searching) setInitialFocus(search);
		ArrayList<JsonObject> filtered = new ArrayList<>();
		for (JsonElement element : data.getAsJsonArray("pets")) {
			JsonObject object = element.getAsJsonObject();
			if (onlyOwned && !object.get("allowed").getAsBoolean()) continue;
			// Matches the lower-cased query as a substring of name plus optional typeName; an
			// empty query matches every pet.
			String searchable = (object.get("name").getAsString() + " " +
				(object.has("typeName") ? object.get("typeName").getAsString() : "")).toLowerCase(Locale.ROOT);
			if (searchable.contains(query.toLowerCase(Locale.ROOT))) filtered.add(object);
		}
		// Clamps the page to the last one, e.g. 13 matches give a last page of (13-1)/6 = 2, so a
		// stale page 4 becomes 2; zero matches give page 0.
		shownCount = filtered.size(); page = Math.min(page, Math.max(0, (filtered.size() - 1) / 6));
		for (int i = page * 6; i < Math.min(filtered.size(), page * 6 + 6); i++) {
			JsonObject object = filtered.get(i); String id = object.get("id").getAsString();
			// i % 6 puts each page's rows at the top in 29-pixel steps; a star marks unlocked pets
			// and the label is cut to 178 pixels.
			Button choose = button(left + 12, top + 65 + i % 6 * 29, 190, font.plainSubstrByWidth((object.get("allowed")
				.getAsBoolean() ? "✦ " : "◇ ") + object.get("name").getAsString(), 178),
				() -> request("companions", id));
			choose.active = !pending && !id.equals(selected);
		}
		button(left + 12, top + 243, 88, "Anterior", () -> { page--; rebuildWidgets(); }).active = page > 0;
		// Example: on page 1 with 13 matches, 12 < 13 keeps Next enabled, and on page 2 it turns
		// off.
		button(left + 114, top + 243, 88, "Siguiente", () -> { page++; rebuildWidgets(); }).active = (page + 1) * 6 < filtered.size();
		JsonObject p = pet(); boolean active = p.get("active").getAsBoolean();
		// These use the raw snapshot values, so button states only change on a rebuild, while the
		// drawn countdown uses remaining().
		boolean allowed = p.get("allowed").getAsBoolean(); boolean resting = p.get("remaining").getAsLong() > 0;
		button(left + 224, top + 249, 158, "Invocar", () -> send("summon")).active = !pending && allowed && !active && !resting;
		button(left + 396, top + 249, 168, "Guardar y curar", () -> send("store")).active = !pending && active && !resting;
		button(left + 224, top + 281, 158, "Traer a mi lado", () -> send("bring")).active = !pending && active && allowed && !resting;
		button(left + 396, top + 281, 168, "Cambiar nombre", () -> request("companion_name", selected)).active = !pending && allowed;
		Button upgrade = button(left + 224, top + 313, 340, "Mejorar vínculo", () -> request("companion_upgrades", selected));
		upgrade.active = !pending && allowed && !active && !resting;
		// The tooltip gives the first blocking reason, in the order locked, summoned, then
		// resting.
		upgrade.setTooltip(Tooltip.create(Component.literal(!allowed
			? "Necesitas desbloquear este compañero" : active ? "Guarda al compañero antes de mejorarlo"
			: resting ? "Espera a que termine su descanso" : "Elige un material y revisa la mejora antes de consumirlo")));
		if (data.get("admin").getAsBoolean()) {
			button(left + 12, top + 275, 190, "Ajustes del compañero", () -> request("companion_settings", selected));
			button(left + 12, top + 309, 190, "Permisos y accesos", () -> request("companion_access", ""));
		}
		button(left + 154, top + 350, 130, "Recompensas", () -> request("my_rewards", ""));
		button(left + 12, top + 350, 130, "Actualizar", () -> request("companions", selected));
		button(left + 434, top + 350, 130, "Cerrar", this::onClose);
	}
	@Override public void tick() {
		// Polls every 40 ticks; while an action is pending, polling waits until 5 seconds after
		// submission.
		if (++ticks % 40 == 0 && minecraft.getConnection() != null && (!pending || System.nanoTime() - submittedAt > 5_000_000_000L)) {
			request("companions", selected);
		}
	}
	private long remaining(String field) {
		// Example: a remaining of 90000 ms with 30.5 s since receipt gives 59500.
		JsonObject p = pet(); long elapsed = (System.nanoTime() - received) / 1_000_000;
		return Math.max(0, p.get(field).getAsLong() - elapsed);
	}
	private static String duration(long millis) {
		// Rounds up to whole seconds, so 59500 ms shows 01:00 and 1 ms shows 00:01; minutes are
		// not capped, so 3600 s shows 60:00.
		long seconds = (millis + 999) / 1000;
		return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}
	@Override protected void renderCanvas(GuiGraphics g, int mx, int my, float partial) {
		panel(g, left, top, 580, 386);
		// Counts unlocked pets across the whole snapshot, not just the filtered list.
		int unlocked = 0;
		for (JsonElement element : data.getAsJsonArray("pets"))
			if (element.getAsJsonObject().get("allowed").getAsBoolean()) unlocked++;
		g.drawString(font, "✦ Desbloqueados: " + unlocked + " / " + data.getAsJsonArray("pets").size(),
			left + 12, top + 23, 0xFFF2C14E);
		if (shownCount == 0) for (FormattedCharSequence line : font.split(Component.literal(query.isBlank()
			? "Sin compañeros desbloqueados." : "No hay coincidencias."), 184))
			g.drawString(font, line, left + 12, top + 80, 0xFFBBBBBB);
		JsonObject p = pet(); int x = left + 224, y = top + 62;
		g.drawString(font, font.plainSubstrByWidth(p.get("name").getAsString(), 338), x, y, 0xFFF2C14E); y += 22;
		boolean resting = remaining("remaining") > 0;
		String status = !p.get("allowed").getAsBoolean() ? "Bloqueado · un administrador debe desbloquearlo"
			: resting ? "Descansando · revive en " + duration(remaining("remaining"))
			: p.get("active").getAsBoolean() ? "Invocado · vuela a tu lado" : "En el refugio · listo para invocar";
		for (FormattedCharSequence line : font.split(Component.literal(status), 338)) { g.drawString(font, line, x, y, resting ? 0xFFFFCC77 : 0xFF95D7BC); y += 12; }
		y += 10;
		// Health is formatted with the Spanish locale, which uses a decimal comma, and armour with
		// the root locale, which uses a dot.
		g.drawString(font, String.format(Locale.forLanguageTag("es"),
			"Vida: %.1f / %.1f", p.get("health").getAsDouble(), p.get("maxHealth").getAsDouble()) +
			" · Armadura: " + String.format(Locale.ROOT, "%.1f", p.get("armor").getAsDouble()), x, y, 0xFFDDDDDD); y += 21;
		for (FormattedCharSequence line : font.split(Component.literal(p.get("support").getAsString()), 338)) { g.drawString(font, line, x, y, 0xFFDDD6C4); y += 12; }
		y += 8;
		g.drawString(font, "Apoyo: " + (remaining("supportWait") > 0 ? duration(remaining("supportWait")) : "disponible"), x, y, 0xFF99D6E8);
		y += 18;
		g.drawString(font, p.get("ranged").getAsBoolean()
			? "Ataque a distancia: " + String.format(Locale.ROOT, "%.1f", p.get("attackDamage").getAsDouble()) + " de daño"
			: "Ataque a distancia desactivado", x, y, 0xFF99D6E8);
		y += 18;
		for (FormattedCharSequence line : font.split(Component.translatableWithFallback("ui.zianmobs.4d5e0b4fc892", "Guardar manualmente cura. El guardado automático no cura ni evita el descanso tras morir."), 338)) {
			g.drawString(font, line, x, y, 0xFFAAAAAA); y += 12;
		}
		if (!p.get("allowed").getAsBoolean()) {
			y += 8;
			for (FormattedCharSequence line : font.split(Component.literal(p.get("permission").getAsString()), 338)) { g.drawString(font, line, x, y, 0xFFC7AA75); y += 12; }
		}
		// While pending, the server notice is replaced by a waiting message.
		String notice = pending ? "Esperando al servidor… se consultará el estado sin repetir la acción." : data.get("notice").getAsString();
		if (!notice.isBlank()) g.drawString(font, font.plainSubstrByWidth(notice, 552), left + 12, top + 340, 0xFFFFC777);
		renderWidgets(g, mx, my, partial);
	}
	/**
	 * Closes normally only when GuiReturn.returnToMenu returns false.
	 */
	@Override public void onClose() { if (!GuiReturn.returnToMenu()) super.onClose(); }
}
