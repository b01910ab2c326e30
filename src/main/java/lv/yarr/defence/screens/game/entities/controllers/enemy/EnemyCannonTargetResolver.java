/*
 * Returns the cannons enemies may attack. Each call clears the shared targets array, then adds
 * each entity with a GeneralCannonComponent whose building is neither deactivated nor still under
 * construction. The attackData argument is not read.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;

public class EnemyCannonTargetResolver extends EnemyTargetResolver {
    private final Family family;

    public EnemyCannonTargetResolver(GameContext ctx) {
        super(ctx);

        family = Family.all(GeneralCannonComponent.class).get();
    }

    @Override
    public Array<Entity> findTargets(EnemyController.Node attackData) {
        targets.clear();
        // The engine returns entities matching the family built in the constructor.
        ImmutableArray<Entity> buildingTargets = ctx.getEngine().getEntitiesFor(family);
        for (int i = 0; i < buildingTargets.size(); i++) {
            Entity target = buildingTargets.get(i);
            if (!BuildingComponent.get(target).isDeactivatedOrBuildingInProcess()) {
                targets.add(target);
            }
        }
        // The returned array is this resolver's own field and is refilled on the next call.
        return targets;
    }
}
