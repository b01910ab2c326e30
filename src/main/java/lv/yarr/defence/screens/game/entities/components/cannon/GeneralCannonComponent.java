/*
 * Records which BuildingType a cannon entity is. init stores the type and returns this. reset
 * nulls it, so a pooled instance reports null from getCannonType until init runs again. get
 * returns null for entities lacking this component.
 */
package lv.yarr.defence.screens.game.entities.components.cannon;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.data.BuildingType;

public class GeneralCannonComponent implements Component, Pool.Poolable {

  public static final ComponentMapper<GeneralCannonComponent> mapper = ComponentMapper.getFor(GeneralCannonComponent.class);

  public static GeneralCannonComponent get(Entity entity) {
    //noinspection unchecked
    return mapper.get(entity);
  }

  private BuildingType cannonType;

  public GeneralCannonComponent() {
  }

  public GeneralCannonComponent init(BuildingType cannonType) {
    this.cannonType = cannonType;
    return this;
  }

  public BuildingType getCannonType() {
    return cannonType;
  }

  @Override
  public void reset() {
    cannonType = null;
  }
}
