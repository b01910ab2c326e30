/*
 * Path finder that works on single-tile simple map nodes. Approach points are the building's own
 * grid area points moved to its tile. A building is found from a node's x and y alone. Paths are
 * searched on the graph chosen by graphType, which is Normal unless setGraphType changes it.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.data.SimpleMapNode;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;

public class SimpleEnemyPathFinder extends EnemyPathFinder<SimpleMapNode> {
    private GameMapController.GraphType graphType = GameMapController.GraphType.Normal;

    public SimpleEnemyPathFinder(GameContext ctx) {
        super(ctx);
    }

    /**
     * Returns this, so the call can be chained right after construction.
     */
    public SimpleEnemyPathFinder setGraphType(GameMapController.GraphType graphType) {
        this.graphType = graphType;
        return this;
    }

    @Override
    public void fillPoints(Array<GridPoint2> out, GridArea buildingArea, int tileX, int tileY) {
        // The building area's own points are used rather than the tiles around it. For example,
        // point (1, 0) at tile (4, 4) gives (5, 4).
        for (GridPoint2 point : buildingArea.getPoints()) {
            out.add(new GridPoint2(point.x + tileX, point.y + tileY));
        }
    }

    @Override
    public Entity findBuilding(SimpleMapNode targetNode) {
        return ctx.getSystem(BuildingController.class).findBuilding(targetNode.x, targetNode.y);
    }

    @Override
    public boolean findPathToPoint(GraphPath<MapNode> outPath, GameMapController mapController, EnemyController.Node attackData, GridPoint2 target) {
        // The enemy position is used without any half-tile offset. Both lookups and the search use
        // the same graphType, so all nodes come from one graph.
        SimpleMapNode fromNode = mapController.getSimpleNode(attackData.getPos().getX(), attackData.getPos().getY(), graphType);
        SimpleMapNode endNode = mapController.getSimpleNode(target.x, target.y, graphType);

        // The map controller fills outPath, and its boolean result is returned unchanged.
        return mapController.evalSimplePath(outPath, fromNode, endNode, graphType);
    }
}
