/*
 * Lists reward entries from a server payload, seven per page. Clicking an entry that is not under
 * review sends a "claim" action with its id and the payload's session token. It then sets pending,
 * which disables every claim and paging button. pending is never cleared here; the reply reaches
 * MobsScreens.accept, which builds a fresh screen with pending false. "Consultar estado" sends a
 * "my_rewards" request and stays usable while a claim is pending.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.MobsNetwork;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lista los premios personales pendientes con botones recolectables
 * y mantiene el intento visible hasta recibir respuesta del servidor.
 */
public final class PersonalRewardsScreen extends ManagerThemedScreen {
    private final Screen parent; private final JsonObject data; private int page; private int left; private int top; private boolean pending;

    /**
     * Read by MobsScreens.accept so a replacement screen keeps this screen's parent.
     */
    public Screen parent() { return parent; }

    public PersonalRewardsScreen(JsonObject data, Screen parent) { super(Component.literal("Mis recompensas")); this.data = data; this.parent = parent; }

    @Override
    protected void init() {
        fitViewport(520, 360);
        left = (width - 460) / 2;
        top = (height - 320) / 2;
        JsonArray entries = data.getAsJsonArray("entries");
        // Keeps the page within the entry count after a refresh: with 8 entries the last page is
        // (8-1)/7 = 1.
        page = Math.min(page, Math.max(0, (entries.size() - 1) / 7));
        for (int n = page * 7; n < Math.min(entries.size(), (page + 1) * 7); n++) {
            JsonObject row = entries.get(n).getAsJsonObject();
            // Entries under review show a disabled button with an explanatory tooltip.
            boolean review = row.get("review").getAsBoolean();
            String label = row.get("reference").getAsString() + " · " + (review ? "En revisión" : "Reclamar");
            Button button = addRenderableWidget(themed(left + 12, top + 57 + (n % 7) * 27, 436, 23, Component.literal(label), b -> {
                // Guards against a second click landing before the rebuild disables the buttons.
                if (pending) return;
                pending = true;
                JsonObject request = new JsonObject();
                request.addProperty("id", row.get("id").getAsString());
                // The token must be a UUID string, otherwise UUID.fromString throws before
                // anything is sent.
                PacketDistributor.sendToServer(new MobsNetwork.Action(UUID.fromString(data.get("token").getAsString()), "claim", request.toString()));
                // Rebuilding applies the new pending state to every button.
                rebuildWidgets();
            }));
            button.active = !pending && !review;
            button.setTooltip(Tooltip.create(Component.literal(row.get("origin").getAsString() + " · " + (review ? "Un administrador debe verificar la entrega" : "Solo se reclamará tu propio premio"))));
        }
        Button previous = addRenderableWidget(themed(left + 12, top + 254, 100, 20, Component.literal("Anterior"), b -> { page--; rebuildWidgets(); }));
        previous.active = page > 0 && !pending;
        Button next = addRenderableWidget(themed(left + 348, top + 254, 100, 20, Component.literal("Siguiente"), b -> { page++; rebuildWidgets(); }));
        // Enabled only when entries remain past this page and no claim is waiting.
        next.active = (page + 1) * 7 < entries.size() && !pending;
        addRenderableWidget(themed(left + 12, top + 286, 130, 20, Component.literal("Consultar estado"), b -> PacketDistributor.sendToServer(new MobsNetwork.Request("my_rewards", ""))));
        addRenderableWidget(themed(left + 318, top + 286, 130, 20, Component.literal("Cerrar"), b -> onClose()));
    }

    @Override
    protected void renderCanvas(GuiGraphics g, int mx, int my, float partial) {
        panel(g, left, top, 460, 320);
        // While a claim is pending, the waiting message replaces the server notice.
        String text = pending ? "Esperando respuesta. Consultar estado no repite la entrega." : data.get("notice").getAsString();
        // A blank notice falls back to one of two hints, depending on whether any entries exist.
        if (text.isBlank()) text = data.getAsJsonArray("entries").isEmpty() ? "No tienes recompensas pendientes." : "Pendientes y entregas en revisión se muestran por separado.";
        int y = top + 34;
        // The text wraps at 436 px, with each line drawn 10 px below the previous one.
        for (var line : font.split(Component.literal(text), 436)) { g.drawString(font, line, left + 12, y, 0xFFBBBBBB); y += 10; }
        renderWidgets(g, mx, my, partial);
    }

    /**
     * With no parent, Screen's default close behaviour is used.
     */
    @Override public void onClose() { if (parent != null) minecraft.setScreen(parent); else super.onClose(); }
}
