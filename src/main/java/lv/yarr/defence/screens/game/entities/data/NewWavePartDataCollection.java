/*
 * Groups wave parts under a start and end wave, and findWavePartDataFor treats both bounds as
 * inclusive.
 */
package lv.yarr.defence.screens.game.entities.data;

import com.badlogic.gdx.utils.Array;

public class NewWavePartDataCollection {
    public int start;
    public int end;
    public Array<NewWavePartData> waveParts = new Array<>();
}
