/*
 * Fixed grid footprints, each a list of cell offsets from an anchor at (0,0), with x growing right
 * and y going negative downward, so the anchor is the top-left cell. Width and height come from
 * the corner cells, and resolve picks a footprint for a building type.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public enum GridArea {

    SQUARE_2x2(
            0,0,
            0,-1,
            1,0,
            1,-1
    ),

    SQUARE_3x3(
            0,0,
            0,-1,
            0, -2,
            1,0,
            1,-1,
            1,-2,
            2,0,
            2,-1,
            2,-2
    ),

    SQUARE_4x4(
            0,0,
            0,-1,
            0,-2,
            0,-3,

            1,0,
            1,-1,
            1,-2,
            1,-3,

            2,0,
            2,-1,
            2,-2,
            2,-3,

            3,0,
            3,-1,
            3,-2,
            3,-3
    ),

    RECT_1x2(
            0,0,
            0,-1
    ),

    RECT_2x1(
            0,0,
            1,0
    ),

    ;

    private final Array<GridPoint2> points;

    /**
     * Takes flat x,y pairs; an odd count can't form pairs and throws.
     */
    GridArea(int... pXY) {
        if (pXY.length % 2 != 0) throw new IllegalStateException();
        points = new Array<>();
        for (int i = 0; i < pXY.length; i += 2) {
            points.add(new GridPoint2(pXY[i], pXY[i + 1]));
        }
    }

    /**
     * Returns the enum constant's own array, shared by every caller, so changing it changes the
     * footprint everywhere.
     */
    public Array<GridPoint2> getPoints() {
        return points;
    }

    public int getAlign() {
        switch (this) {
            case RECT_1x2:
                return Align.bottomRight;
            default:
                return Align.bottom;
        }
    }

    /**
     * Checks each point against the first point's coordinates, not a running minimum, and keeps
     * the last point at or below and at or left of it; for SQUARE_3x3 the points (0,0), (0,-1) and
     * (0,-2) qualify, and (0,-2) is returned.
     */
    public GridPoint2 getBottomLeftPoint() {
        GridPoint2 bottomLeftPoint = getPoints().get(0);
        int bottomY = bottomLeftPoint.y;
        int leftX = bottomLeftPoint.x;
        for (GridPoint2 p : getPoints()) {
            if (p.y <= bottomY && p.x <= leftX) {
                bottomLeftPoint = p;
            }
        }
        return bottomLeftPoint;
    }

    /**
     * Same scheme mirrored: for SQUARE_3x3 the points (0,0), (1,0) and (2,0) qualify, and (2,0) is
     * returned.
     */
    public GridPoint2 getTopRightPoint() {
        GridPoint2 topRightPoint = getPoints().get(0);
        int topY = topRightPoint.y;
        int rightX = topRightPoint.x;
        for (GridPoint2 p : getPoints()) {
            if (p.y >= topY && p.x >= rightX) {
                topRightPoint = p;
            }
        }
        return topRightPoint;
    }

    /**
     * The +1 counts cells rather than gaps: SQUARE_3x3 gives 2-0+1 = 3, RECT_1x2 gives 0-0+1 = 1.
     */
    public int width() {
        return getTopRightPoint().x - getBottomLeftPoint().x + 1;
    }

    /**
     * RECT_1x2 gives 0-(-1)+1 = 2, RECT_2x1 gives 0-0+1 = 1.
     */
    public int height() {
        return getTopRightPoint().y - getBottomLeftPoint().y + 1;
    }

    /**
     * Building types not listed fall back to SQUARE_2x2.
     */
    public static GridArea resolve(BuildingType type) {
        switch (type) {
            case BASE:
                return SQUARE_2x2;
            case WALL_1x2:
                return RECT_1x2;
            case WALL_2x1:
                return RECT_2x1;
            case ENEMY_SPAWN:
                return SQUARE_4x4;
        }
        return SQUARE_2x2;
    }
}
