package lv.yarr.defence.screens.game.data;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

/**
 * Path finding node of one map graph, placed at a tile position. The index is unique within its
 * graph and is what IndexedAStarPathFinder uses to store per-node state. Connections are rebuilt
 * by GameMapController whenever the graph changes; subclasses report what occupies the node.
 */
public abstract class MapNode {
    /** Tile coordinates of the node. Read-only; the fields are public for fast access. */
    public final int x;
    public final int y;

    private final int index;
    private final Array<Connection<MapNode>> connections = new Array<>(4);

    protected MapNode(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getIndex() {
        return index;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Outgoing connections. The array is live: the graph owner clears and refills it.
     */
    public Array<Connection<MapNode>> getConnections() {
        return connections;
    }

    /** True when an unlocked tile of the node is an open pit, which walking enemies can't cross. */
    public abstract boolean hasUnlockedPitTile();

    public abstract boolean hasLockedTile();

    public abstract boolean hasObstacleBuilding();

    public abstract boolean hasBuildingPreview();

    /** True for active and deactivated buildings. */
    public abstract boolean hasBuilding();

    /** True only for active buildings. */
    public abstract boolean hasBuildingActive();

    public abstract boolean hasNoBuilding();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + index + ": " + x + ", " + y + "]";
    }
}
