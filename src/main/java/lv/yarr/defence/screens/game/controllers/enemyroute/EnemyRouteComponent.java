/*
 * Holds the enemy route as map nodes on an entity and announces each change through
 * mapNodesSignal, which the route actor listens to.
 */
package lv.yarr.defence.screens.game.controllers.enemyroute;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.data.MapNode;

public class EnemyRouteComponent implements Component, Pool.Poolable {
    public static final ComponentMapper<EnemyRouteComponent> mapper = ComponentMapper.getFor(EnemyRouteComponent.class);

    public final Signal<EnemyRouteComponent> mapNodesSignal = new Signal<>();

    private final Array<MapNode> mapNodes = new Array<>(true, 64);;

    public static EnemyRouteComponent get(Entity e) {
        return mapper.get(e);
    }

    @Override
    public void reset() {
        mapNodes.clear();
        // A recycled component starts with no listeners, so it does not notify actors from its
        // earlier use.
        mapNodesSignal.removeAllListeners();
    }

    public void setMapNodes(Array<MapNode> mapNodes) {
        this.mapNodes.clear();
        // Nodes are copied, so later changes to the caller's array do not reach the route.
        this.mapNodes.addAll(mapNodes);

        mapNodesSignal.dispatch(this);
    }

    public Array<MapNode> getMapNodes() {
        return mapNodes;
    }

    public EnemyRouteComponent init() {
        return this;
    }

}
