/*
 * Gives game-screen code one access point to the Ashley engine, its systems, the event manager,
 * game logic, session and game data, sounds, building info and map selection. DrawableUtils and
 * EntityUtils reach assets, parsers and component pools only through it.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.PooledEngine;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;

import lv.yarr.defence.Sounds;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.logic.GameLogic;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;

public interface GameContext {
    EntityEventManager getEvents();

    <T extends EntitySystem> T getSystem(Class<T> systemType);

    GameLogic getLogic();

    GameSessionData getSessionData();

    GameData getData();

    PooledEngine getEngine();

    SystemManager getSystemManager();

    void changeSelectedMap(MapType mapType);

    BuildingsInfo getBuildingsInfo();

    Sounds getSounds();

}
