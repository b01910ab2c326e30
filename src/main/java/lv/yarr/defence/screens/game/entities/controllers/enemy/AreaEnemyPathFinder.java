/*
 * Path finder for enemies that move on area map nodes. It builds a building's approach points from
 * the tiles next to its grid area, looks up buildings by a node's tile and area, and searches the
 * area graph. Each search starts from the enemy position shifted back by half a tile.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.data.AreaMapNode;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.utils.GridAreaUtil;

public class AreaEnemyPathFinder extends EnemyPathFinder<AreaMapNode> {
    private final Vector2 tmpVec2 = new Vector2();

    private final float tileSize;

    public AreaEnemyPathFinder(GameContext ctx) {
        super(ctx);

        // tileSize is read once here, so TileLayerRenderSystem must already be reachable through
        // the context when this finder is built.
        tileSize = ctx.getSystem(TileLayerRenderSystem.class).getTileSize();
    }

    @Override
    public void fillPoints(Array<GridPoint2> out, GridArea area, int tileX, int tileY) {
        // The offsets from GridAreaUtil are relative to the building origin and are shifted into
        // map tiles. For example, offset (-1, 0) with origin (5, 3) gives (4, 3). New points are
        // appended and out is not cleared.
        Array<GridPoint2> adjacentPoints = GridAreaUtil.inst().getAdjacentAreaFor2x2Enemy(area);
        for (GridPoint2 adjacentPoint : adjacentPoints) {
            out.add(new GridPoint2(adjacentPoint.x + tileX, adjacentPoint.y + tileY));
        }
    }

    @Override
    public Entity findBuilding(AreaMapNode node) {
        // The lookup passes the node's area as well as its tile coordinates to the building
        // controller.
        return ctx.getSystem(BuildingController.class).findBuilding(node.x, node.y, node.getArea());
    }

    @Override
    public boolean findPathToPoint(GraphPath<MapNode> outPath, GameMapController mapController, EnemyController.Node node, GridPoint2 point) {
        // The position is copied into the reused tmpVec2, so applying the offset leaves the enemy
        // node's own position unchanged.
        node.getPos().get(tmpVec2);
        applyPosOffset(tmpVec2);
        AreaMapNode fromNode = mapController.getAreaNode(tmpVec2.x, tmpVec2.y);
        AreaMapNode endNode = mapController.getAreaNode(point.x, point.y);
        // Only a missing end node makes this return false before the area search runs.
        if (endNode == null) return false;
        return mapController.evalAreaPath(outPath, fromNode, endNode);
    }

    /**
     * Subtracts half a tile on both axes. For example, with tileSize 32 a position of (100, 80)
     * becomes (84, 64) before the area node lookup.
     */
    private void applyPosOffset(Vector2 out) {
        out.sub(tileSize/2, tileSize/2);
    }
}
