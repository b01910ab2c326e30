/*
 * Compares two pathfinding paths node by node using grid coordinates, not object identity. Two
 * null paths are equal, and a null path never equals a non-null one.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.gdx.ai.pfa.GraphPath;

import lv.yarr.defence.screens.game.data.MapNode;

public class PathUtil {
    public static boolean isEqual(GraphPath<MapNode> path1, GraphPath<MapNode> path2) {
        if (path1 != null && path2 != null) {
            int nodeCount = path1.getCount();
            if (nodeCount != path2.getCount())
                return false;

            for (int i = 0; i < nodeCount; i++) {
                MapNode node1 = path1.get(i);
                MapNode node2 = path2.get(i);

                // Distinct MapNode objects at the same X and Y count as equal, and the first
                // differing node ends the check.
                if (node1.getX() != node2.getX() ||
                        node1.getY() != node2.getY())
                    return false;
            }

            return true;
        } else
            return path1 == path2;
    }
}
