/*
 * Pit made of grid tiles plus a fixed startY. Duplicate tiles are allowed. hasTile scans the list
 * comparing by equals, so any GridPoint2 with the same x and y matches.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;

public class PitData {
    private final Array<GridPoint2> tiles = new Array<GridPoint2>();
    public final int startY;

    public PitData(int startY) {
        this.startY = startY;
    }

    public void addTile(int x, int y) {
        tiles.add(new GridPoint2(x, y));
    }

    public boolean hasTile(int x, int y) {
        return tiles.contains(new GridPoint2(x, y), false);
    }

    public Array<GridPoint2> getTiles() {
        return tiles;
    }
}
