/*
 * Converts a center point and radii into the two corner points of a block box. Coordinates are
 * floored first; center (10.7, 64.2, -3.5) with radii 2 and 3, above 4 and below 1 gives corners
 * (8, 63, -7) and (12, 67, -1), five blocks tall.
 */
package com.prilefen.zianmobs.core;

public final class CenteredZone {
	public record Bounds(Definitions.Point first, Definitions.Point second) {}

	public static Bounds bounds(Definitions.Point center, int radiusX, int radiusZ, int above, int below) {
		if (center == null || radiusX < 1 || radiusX > 64 || radiusZ < 1 || radiusZ > 64
				|| above < 1 || below < 0 || above + below > 64)
			throw new IllegalArgumentException("Radio: 1–64; altura/profundidad total: máximo 64");
		int x = (int)Math.floor(center.x());
		int y = (int)Math.floor(center.y());
		int z = (int)Math.floor(center.z());
		return new Bounds(new Definitions.Point(x - radiusX, y - below, z - radiusZ, 0F),
				new Definitions.Point(x + radiusX, y + above - 1, z + radiusZ, 0F));
	}

	private CenteredZone() {}
}
