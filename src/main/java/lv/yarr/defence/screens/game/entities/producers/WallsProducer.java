/*
 * Builds a wall entity from saved WallData for the three wall types WALL_2x2, WALL_1x2 and
 * WALL_2x1. Two switch helpers pick, from the building type, the sprite name and the two size
 * values given to the building component; both throw IllegalStateException for any other type. The
 * entity also gets one armor upgrade restored to its saved level, held in a WallComponent. It also
 * gets an HP auto-upgrade component that uses GameMath.getWallMaxHp and depends on that armor
 * upgrade. The entity is returned without being added to the engine.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.WallData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.BuildingHpAutoUpgrader;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingHpAutoUpgradeComponent;
import lv.yarr.defence.screens.game.entities.components.WallComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class WallsProducer {
    /**
     * A single stateless evaluator serves every wall; it delegates to GameMath.getWallMaxHp
     * instead of the cannon formula.
     */
    private static final BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator = new BuildingHpAutoUpgrader.MaxHpEvaluator() {
        @Override
        public float evaluate(BuildingComponent build, int currentHpLvl) {
            return GameMath.getWallMaxHp(build, currentHpLvl);
        }
    };

    public static Entity create(GameContext ctx, WallData data) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        TileLayerRenderSystem tilesRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        // Reads the stored x directly; the horizontal shift is applied to the position below.
        TileLayerRenderSystem.TileNode tile = tilesRenderSystem.getNode(data.getX(), data.getY());

        DrawableUtils.initRegion(ctx, entity, "game", resolveRegionName(ctx, data));
        PositionComponent positionComponent = PositionComponent.get(entity);
        PositionComponent.get(entity).set(tile.x, tile.y);
        // Only WALL_1x2 shifts by half a tile; the other two types shift by a full tile. With a
        // tile size of 16, a 1x2 wall moves 8 right and a 2x2 or 2x1 wall moves 16, y unchanged.
        positionComponent.add(data.getBuildingType() == BuildingType.WALL_1x2 ? tilesRenderSystem.getTileSize() / 2f : tilesRenderSystem.getTileSize(), 0);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        // An unknown type would already have thrown in resolveRegionName at the sprite step above,
        // before this helper's own check runs.
        entity.add(createBuildingComponent(ctx, data));

        // The armor upgrade uses the top-level prices in Const.UpgradePrices, not a per-building
        // group, and is set to the saved level.
        Upgrade armorUpgrade = new Upgrade(Const.UpgradePrices.ARMOR_UPGRADE_FIRST_PRICE, Const.UpgradePrices.ARMOR_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        armorUpgrade.setCurrentLevel(data.getArmorUpgradeLvl());
        entity.add(EntityUtils.component(ctx, WallComponent.class).init(armorUpgrade));

        // The first init argument is 1 here; the armor upgrade is the only dependency.
        BuildingHpAutoUpgradeComponent autoUpgradeComponent = EntityUtils.component(ctx, BuildingHpAutoUpgradeComponent.class).init(1, maxHpEvaluator);
        autoUpgradeComponent.addUpgradeDependency(armorUpgrade);
        entity.add(autoUpgradeComponent);

        return entity;
    }

    /**
     * The 2x2 name is used as is, while the 1x2 and 2x1 names get the selected map type's
     * resourcesPrefix. With no default branch, any other type falls through to the throw, and a
     * null type makes the switch itself throw NullPointerException.
     */
    private static String resolveRegionName(GameContext ctx, WallData data) {
        switch (data.getBuildingType()) {
            case WALL_2x2: return "wall2x2-0";
            case WALL_1x2: return ctx.getData().getSelectedMapType().resourcesPrefix + "wall1x2-0";
            case WALL_2x1: return ctx.getData().getSelectedMapType().resourcesPrefix + "wall2x1-0";
        }
        throw new IllegalStateException("Unknown wall type: " + data.getBuildingType());
    }

    private static PositionOriginComponent createPositionOriginComponent(GameContext ctx) {
        return EntityUtils.component(ctx, PositionOriginComponent.class).init();
    }

    /**
     * Yields 3 for WALL_2x2 and 2 for WALL_1x2 and WALL_2x1 through the shared fall-through case.
     * The value is passed as both numeric init arguments, where the other producers pass
     * Const.BUILDING_HP.
     */
    private static BuildingComponent createBuildingComponent(GameContext ctx, BuildingData data) {
        float size = 0;
        switch (data.getBuildingType()) {
            case WALL_2x2: size = 3f; break;
            case WALL_1x2:
            case WALL_2x1:
                size = 2f;
                break;
        }
        // Zero is left only when no case matched, so it serves as the unknown-type signal.
        if (size == 0) {
            throw new IllegalStateException("Unknown wall type: " + data.getBuildingType());
        }
        return EntityUtils.component(ctx, BuildingComponent.class).init(data, size, size);
    }
}
