/*
 * Builds the entity for a saved damage multiplexer building. It attaches a building component with
 * the constant building HP and a damage multiplexer component. That component is seeded with the
 * base power and one power upgrade restored to its saved level. It then sets a drawable region,
 * the tile position and the buildings render layer. The entity is returned without an
 * engine.addEntity call in this method.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.DamageMultiplexerData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.DamageMultiplexerComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class DamageMultiplexerProducer {
    public static Entity create(GameContext context, DamageMultiplexerData data) {
        PooledEngine engine = context.getEngine();
        Entity entity = engine.createEntity();

        // The node is looked up one column to the right of the saved coordinate; e.g. saved (3, 7)
        // reads node (4, 7).
        TileLayerRenderSystem.TileNode node = engine.getSystem(TileLayerRenderSystem.class).getNode(data.getX() + 1, data.getY());

        entity.add(EntityUtils.component(context, BuildingComponent.class)
                .init(data, Const.BUILDING_HP, Const.BUILDING_HP));
        DamageMultiplexerComponent dm = EntityUtils.component(context, DamageMultiplexerComponent.class);
        {
            dm.init(Const.DamageMultiplexer.BASE_POWER);

            Upgrade powerUpgrade = new Upgrade(Const.UpgradePrices.DamageMultiplexer.POWER_UPGRADE_FIRST_PRICE, Const.UpgradePrices.DamageMultiplexer.POWER_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
            // The saved power level is put onto the new upgrade before the upgrade is handed to
            // the component.
            powerUpgrade.setCurrentLevel(data.getPowerUpgradeLvl());

            dm.initUpgrades(powerUpgrade);
        }
        entity.add(dm);

        DrawableUtils.initRegion(context, entity, "game", "station-harvest");
        PositionComponent.get(entity).set(node.x, node.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        return entity;
    }
}
