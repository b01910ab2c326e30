/*
 * Wraps a flat row-major tile array as a grid fixed at 14 columns, where a 0 cell is empty.
 */
package lv.yarr.defence.screens.game.levels;

import com.badlogic.gdx.utils.Array;

public abstract class MapDataDescription {
    protected static final int TILE_EMPTY = 0;

    private final Array<Integer> data;
    public final int width;
    public final int height;

    protected MapDataDescription(Array<Integer> data) {
        this.data = data;
        this.width = 14;
        // Integer division, so 42 values give a height of 3.
        this.height = data.size / width;
    }

    protected int getItemAt(int x, int y) {
        return data.get(y * width + x);
    }

    public boolean isEmpty(int x, int y) {
        return getItemAt(x, y) == TILE_EMPTY;
    }
}
