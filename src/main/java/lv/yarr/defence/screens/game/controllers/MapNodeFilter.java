package lv.yarr.defence.screens.game.controllers;

import lv.yarr.defence.screens.game.data.MapNode;

/** Provides a way to mark {@link MapNode} as valid for some game object. */
public interface MapNodeFilter {
	/**
	 * Accepts every node. Use it when an object has no placement restriction.
	 */
	MapNodeFilter NONE = new MapNodeFilter() {
		@Override public boolean apply(MapNode node) {
			return true;
		}
	};

	boolean apply(MapNode targetNode);
}
