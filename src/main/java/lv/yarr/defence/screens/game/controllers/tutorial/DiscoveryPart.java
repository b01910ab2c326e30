/*
 * Lists the tutorial's discovery steps in order, each tied to a map level and to the idle phase or
 * battle.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import lv.yarr.defence.screens.game.GameContext;

public enum DiscoveryPart {
    FIRST_IDLE(
            true,
            1),
    FIRST_BATTLE(
            false,
            1),
    SECOND_IDLE(
            true,
            2),
    SECOND_BATTLE(
            false,
            2),
    THIRD_BATTLE(
            false,
            3),
    FOURTH_IDLE(
            true,
            4),
    FOURTH_BATTLE(
            false,
            4),
    FIFTH_IDLE(
            true,
            5),
    QUESTS(
            true,
            10),
    SHOP(
            true,
            12),
    TEN_IDLE(
            true,
            13),
    MAP_UNLOCK(
            true,
            16),
    COMPLETION(
            true,
            20),
    ;

    public final boolean idlePhase;
    public final int level;
    /**
     * Null for every listed constant, since all of them use the level constructor.
     */
    public final CustomClauseChecker customClauseChecker;

    DiscoveryPart(boolean idlePhase, int level) {
        this.idlePhase = idlePhase;
        this.level = level;
        this.customClauseChecker = null;
    }

    /**
     * Builds a step decided only by the custom check, with level set to -1 and idlePhase to false;
     * no listed constant uses it.
     */
    DiscoveryPart(CustomClauseChecker customClauseChecker) {
        this.customClauseChecker = customClauseChecker;
        this.level = -1;
        this.idlePhase = false;
    }

    public interface CustomClauseChecker {
        boolean check(GameContext ctx);
    }
}
