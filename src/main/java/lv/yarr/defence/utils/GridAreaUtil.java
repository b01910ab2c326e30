/*
 * Keeps one fixed list of grid offsets per GridArea shape. The lists are built once in the private
 * constructor and served through a single, eagerly created instance.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import lv.yarr.defence.data.GridArea;

public class GridAreaUtil {
    private static GridAreaUtil inst = new GridAreaUtil();

    private final ObjectMap<GridArea, Array<GridPoint2>> adjacentAreas2x2 = new ObjectMap<GridArea, Array<GridPoint2>>();

    private GridAreaUtil() {
        // Offsets are given as flat x, y pairs; the square gets the eight cells around the origin,
        // leaving out (0, 0), while both rectangles list six cells that include it.
        adjacentAreas2x2.put(GridArea.SQUARE_2x2, createPoints(-1, 1, 0, 1, 1, 1, -1, 0, 1, 0, -1, -1, 0, -1, 1, -1));
        adjacentAreas2x2.put(GridArea.RECT_2x1, createPoints(-1, 1, 0, 1, 1, 1, -1, 0, 0, 0, 1, 0));
        adjacentAreas2x2.put(GridArea.RECT_1x2, createPoints(-1, 1, 0, 1, -1, 0, 0, 0, -1, -1, 0, -1));
    }

    public static GridAreaUtil inst() {
        return inst;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes the result for every
     * later caller; unregistered shapes throw.
     */
    public Array<GridPoint2> getAdjacentAreaFor2x2Enemy(final GridArea area) {
        final Array<GridPoint2> gridPoints = adjacentAreas2x2.get(area);
        if (gridPoints == null) {
            throw new IllegalStateException("No points registered for " + area);
        }
        return gridPoints;
    }

    private Array<GridPoint2> createPoints(final int... arr) {
        // An odd count would leave an x without its y.
        if (arr.length % 2 != 0) {
            throw new IllegalStateException();
        }
        final Array<GridPoint2> result = new Array<GridPoint2>();
        for (int i = 0; i < arr.length; i += 2) {
            result.add(new GridPoint2(arr[i], arr[i + 1]));
        }
        return result;
    }
}
