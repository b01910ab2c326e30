/*
 * The two phases a game session can be in.
 */
package lv.yarr.defence.screens.game.data;

public enum GamePhase {
    IDLE,
    MISSION,
}
