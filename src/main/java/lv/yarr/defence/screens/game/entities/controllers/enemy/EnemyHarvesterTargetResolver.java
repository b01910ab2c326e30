/*
 * Returns the harvesters enemies may attack. Each call clears the shared targets array, then walks
 * the HarvesterController's nodes and adds the harvester entity of each node whose building is
 * neither deactivated nor still being built.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;

public class EnemyHarvesterTargetResolver extends EnemyTargetResolver {
    private final HarvesterController harvesterController;

    public EnemyHarvesterTargetResolver(GameContext ctx) {
        super(ctx);

        // The controller is fetched once, so it must be registered in the context before this
        // resolver is created.
        harvesterController = ctx.getSystem(HarvesterController.class);
    }

    @Override
    public Array<Entity> findTargets(EnemyController.Node attackData) {
        targets.clear();
        Array<HarvesterController.HarvesterNode> nodes = harvesterController.getNodes();
        for (int i = 0; i < nodes.size; i++) {
            HarvesterController.HarvesterNode node = nodes.get(i);
            if (!node.getBuildingComponent().isDeactivatedOrBuildingInProcess()) {
                // The building state is checked on the node, but the entity added is the harvester
                // itself.
                targets.add(node.getHarvester());
            }
        }
        return targets;
    }
}
