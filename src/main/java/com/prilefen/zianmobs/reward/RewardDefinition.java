package com.prilefen.zianmobs.reward;

import java.util.List;

/**
 * What a claim will hold: one ITEM part per item SNBT string and, when coins is positive, one COINS
 * part. The mod always passes "" and 0, so its claims carry items only.
 */
public record RewardDefinition(String currency, long coins, List<String> items) {
	public RewardDefinition {
		currency = currency == null ? "" : currency; items = List.copyOf(items == null ? List.of() : items);
		if (coins < 0) throw new IllegalArgumentException("Cantidad de monedas inválida");
	}
}
