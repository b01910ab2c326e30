/*
 * Base class for enemy path finders, parameterised by map node type. Subclasses decide which tiles
 * around a building are approach points, how a map node leads back to a building, and how a path
 * is searched from an enemy node to a point. init fills basePoints for the target building, and
 * getBasePoints exposes them.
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
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;

public abstract class EnemyPathFinder<T extends MapNode> {
    protected final GameContext ctx;

    /**
     * basePoints is only appended to, so calling init a second time adds the new points after the
     * old ones.
     */
    private Array<GridPoint2> basePoints = new Array<>();

    protected EnemyPathFinder(GameContext ctx) {
        this.ctx = ctx;
    }

    public void init(Entity targetBuilding) {
        fillPoints(basePoints, BuildingComponent.get(targetBuilding));
    }

    public abstract Entity findBuilding(T targetNode);

    public abstract boolean findPathToPoint(GraphPath<MapNode> outPath, GameMapController mapController, EnemyController.Node root, GridPoint2 target);

    public Array<GridPoint2> getBasePoints() {
        return basePoints;
    }

    public void fillPoints(Array<GridPoint2> out, BuildingComponent buildingComponent) {
        // The building's grid area is resolved from its building type and anchored at the
        // building's tile.
        fillPoints(out, GridArea.resolve(buildingComponent.getBuildingType()), buildingComponent.getTileX(), buildingComponent.getTileY());
    }

    public abstract void fillPoints(Array<GridPoint2> out, GridArea buildingArea, int tileX, int tileY);

}
