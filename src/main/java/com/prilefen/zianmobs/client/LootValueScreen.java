/*
 * A dialog opened from LootEditorScreen that edits either an item's minimum and maximum quantity
 * plus its drop chance, or, in external mode, one external table id. Text fields write into the
 * string fields through responders. Apply first stores the weight in the parent via
 * selectedWeight(weight), then passes the min and max strings to the apply callback. In external
 * mode only the first field exists, so minValue carries the table id and maxValue is passed back
 * as it came in. Cancel and close return to the parent.
 */
package com.prilefen.zianmobs.client;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class LootValueScreen extends ManagerThemedScreen {
    private final LootEditorScreen parent;
    private final boolean external;
    private final BiConsumer<String, String> apply;
    private String minValue, maxValue, weight;
    private int left, top, w, h;
    public LootValueScreen(LootEditorScreen parent, boolean external, String minValue, String maxValue,
                           BiConsumer<String, String> apply) {
        super(Component.literal(external ? "Tabla externa · Opcional" : "Cantidad del objeto"));
        this.parent = parent; this.external = external; this.minValue=minValue; this.maxValue=maxValue;
        // The weight starts from the parent's currently selected entry, not from the constructor
        // arguments.
        this.weight = parent.selectedWeight();
        this.apply = apply;
    }
    @Override protected void init() {
        fitViewport(600,360);
        w = Math.min(360, width - 24);
        // The external panel is shorter because it has no maximum or chance fields.
        h = external ? 154 : 194;
        left = (width - w) / 2;
        top = (height - h) / 2;
        // The first field spans the full width in external mode and half of it otherwise.
        EditBox first = new EditBox(font,left+12,top+55,
                external ? w-24:(w-30)/2,20,
                Component.literal(external?"Tabla externa":"Mínimo"));
        // Only this field gets the 128-character limit; the other boxes keep the EditBox default.
        first.setMaxLength(128); first.setValue(minValue); first.setResponder(v -> minValue = v);
        addRenderableWidget(first);
        if (!external) {
            EditBox second = new EditBox(font,left+18+(w-30)/2,top+55,
                    (w-30)/2,20,Component.translatableWithFallback("ui.zianmobs.7ceb88690631","Máximo"));
            second.setValue(maxValue); second.setResponder(v -> maxValue = v);
            addRenderableWidget(second);
            EditBox chance = new EditBox(font,left+12,top+98,w-24,20,
                    Component.literal(parent.independent()?"Probabilidad real (%)":"Probabilidad relativa"));
            chance.setValue(weight); chance.setResponder(v -> weight = v);
            addRenderableWidget(chance);
        }
        addRenderableWidget(themed(left+12,top+h-30,(w-30)/2,20,
                Component.translatableWithFallback("ui.zianmobs.4ac3b3110330","Aplicar"), b -> {
                    // The weight reaches the parent before the callback runs, so the callback
                    // already sees it there.
                    if (!external) parent.selectedWeight(weight);
                    apply.accept(minValue,maxValue);
                }));
        addRenderableWidget(themed(left+18+(w-30)/2,top+h-30,(w-30)/2,20,
                Component.translatableWithFallback("ui.zianmobs.c111e0ab9ddb","Cancelar"), b -> onClose()));
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override protected void renderCanvas(GuiGraphics g, int mx, int my, float dt) {
        panel(g,left,top,w,h);
        g.drawString(font,external?"ID de tabla externa":"Cantidad mínima",left+12,top+40,0xFFDDDDDD);
        if (!external) g.drawString(font,"Cantidad máxima",left+18+(w-30)/2,top+40,0xFFDDDDDD);
        if (!external) g.drawString(font,parent.independent()?"Probabilidad real (1–100%)":"Probabilidad relativa (peso)",left+12,top+85,0xFFDDDDDD);
        g.drawWordWrap(font,Component.literal(external
                        ?"Déjalo vacío para usar tus objetos. Una tabla externa sustituye su sorteo."
                        :"El objeto entregará una cantidad al azar entre estos valores."),
                left+12,top+(external?84:125),w-24,0xFFAAAAAA);
        renderWidgets(g,mx,my,dt);
    }
}
