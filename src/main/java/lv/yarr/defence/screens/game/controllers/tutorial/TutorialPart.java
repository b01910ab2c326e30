/*
 * Names each tutorial step; each handler passes one to its base class, which returns it from
 * getPart.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

public enum TutorialPart {
    FIGHT_BUTTON,
    BUILD_CANNON,
    SKILLS,
    UNLOCK_AND_BUILD_HARVESTER,
    UNLOCK_TECH,
    CANNON_UPGRADE,
    REMOVE_WALL,
    HARVESTER_TECH_UPGRADE,
    WALL_TECH_AND_BUILD,
    QUESTS,
    LAND_UNLOCK,
    ENEMY_SPAWN,
    GAME_FIELD,
    MAIN_HALL,
    LAND_UNLOCK_2,
    SHOP,
}
