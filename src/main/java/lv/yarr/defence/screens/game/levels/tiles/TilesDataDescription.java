/*
 * Wraps a flat array of integer tile values from the map data and treats any cell whose value is
 * -1 as a pit.
 */
package lv.yarr.defence.screens.game.levels.tiles;

import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.levels.MapDataDescription;

public class TilesDataDescription extends MapDataDescription {
    private static final int PIT_VALUE = -1;

    public TilesDataDescription(Array<Integer> tiles) {
        super(tiles);
    }

    /**
     * Looks up the cell through the inherited getItemAt and compares it with PIT_VALUE.
     */
    public boolean isPit(int x, int y) {
        return getItemAt(x, y) == PIT_VALUE;
    }

}
