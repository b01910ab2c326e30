package lv.yarr.defence.screens.game.data;

import com.badlogic.gdx.ai.pfa.DefaultConnection;

/**
 * Directed graph edge with a traversal cost. GameMapController uses 1 for free tiles and a large
 * cost for tiles under active buildings, so paths avoid them unless there is no other way.
 */
public class MapConnection extends DefaultConnection<MapNode> {
    private final float cost;

    public MapConnection(MapNode fromNode, MapNode toNode, float cost) {
        super(fromNode, toNode);
        this.cost = cost;
    }

    @Override
    public float getCost() {
        return cost;
    }
}
