/*
 * Models a tile grid stored as tiles[y][x], where rows with index below playableHeight start open
 * and every later row starts locked. explore unlocks further rows up to maxPlayableHeight, always
 * leaving a band of four locked rows beyond them, and can announce the newly opened range on the
 * event bus. processPits groups pit-flagged tiles into connected PitData regions through four
 * mutually recursive directional scans. It must run before tryGetPitData or getPits, because pits
 * is null until then.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.TileLayerDataExploredEvent;

public class TileLayerData {

    private static final String TAG = TileLayerData.class.getSimpleName();
    private TileData[][] tiles;
    private Array<PitData> pits;
    private final int width;
    /**
     * Tracks playableHeight plus alwaysLockedHeight and drives tileExist, so allocated rows beyond
     * it count as absent.
     */
    private int height;
    private int playableHeight;
    private final int maxPlayableHeight;
    /** Constant height of the tile layer, that is locked and unexplorable lower that {@link #maxPlayableHeight} */
    public final int alwaysLockedHeight = 4;

    public TileLayerData(int width, int playableHeight, int heightToExplore) {
        this.width = width;
        this.playableHeight = playableHeight;
        this.height = playableHeight + alwaysLockedHeight;
        this.maxPlayableHeight = playableHeight + heightToExplore;

        // The full grid is allocated up front; with playableHeight 10 and heightToExplore 6 there
        // are 20 rows, and rows 10 to 19 start locked.
        tiles = new TileData[maxPlayableHeight + alwaysLockedHeight][width];

        for (int j = 0; j < tiles.length; j++) {
            for (int i = 0; i < tiles[0].length; i++) {
                tiles[j][i] = new TileData();

                // By default all tiles on locked rows will be locked.
                if (j >= playableHeight) {
                    tiles[j][i].setLocked(true);
                }
            }
        }
    }

    public void processPits(){

        // Rebuilt on every call, so running it again reflects the current pit flags.
        pits = new Array<PitData>();

        for (int j = 0; j < tiles.length; j++) {
            for (int i = 0; i < width; i++) {
                // The lookup skips tiles already claimed, so each region is built once, starting
                // from its first tile in row-then-column order, and that tile's row is passed to
                // PitData.
                if (getTile(i,j).isPit() && tryGetPitData(i,j) == null) {
                    PitData pit = new PitData(j);
                    parsePitRight(pit,i,j);
                    pits.add(pit);
                }
            }
        }
    }

    /**
     * Each scan walks a straight run and branches perpendicular from every tile it adds;
     * pit.hasTile stops revisits, which ends the recursion.
     */
    private void parsePitRight(PitData pit, int x, int y) {
        for (int i = x; i < width; i++) {
            if(!getTile(i,y).isPit() || pit.hasTile(i,y)) {
                break;
            }

            pit.addTile(i,y);

            // Neighbour coordinates may lie one past the grid edge; the receiving scan's loop
            // bounds then skip its body, so nothing is read out of range.
            parsePitDown(pit,i,y+1);
            parsePitUp(pit,i ,y-1);
        }
    }

    private void parsePitLeft(PitData pit, int x, int y) {
        for (int i = x; i >= 0; i--) {
            if(!getTile(i,y).isPit() || pit.hasTile(i,y)) {
                break;
            }

            pit.addTile(i,y);

            parsePitDown(pit,i,y+1);
            parsePitUp(pit,i ,y-1);
        }
    }

    private void parsePitDown(PitData pit, int x, int y) {
        for (int j = y; j < tiles.length; j++) {
            if(!getTile(x,j).isPit() || pit.hasTile(x,j)) {
                break;
            }

            pit.addTile(x,j);

            parsePitRight(pit,x+1,j);
            parsePitLeft(pit,x -1,j);
        }
    }

    private void parsePitUp(PitData pit, int x, int y) {
        for (int j = y; j >= 0; j--) {
            if(!getTile(x,j).isPit() || pit.hasTile(x,j)) {
                break;
            }

            pit.addTile(x,j);

            parsePitRight(pit,x+1,j);
            parsePitLeft(pit,x -1,j);
        }
    }

    public PitData tryGetPitData(int x, int y){
        // Linear search that returns the first region containing the tile, or null.
        for (int i = 0; i < pits.size; i++) {
            PitData pit = pits.get(i);
            if(pit.hasTile(x,y)){
                return pit;
            }
        }
        return null;
    }

    public Array<PitData> getPits() {
        return pits;
    }

    /** @return true if explored successfully */
    boolean explore(int height, boolean isRandomExplore) {
        // A request past the allocated rows is clamped; with 20 rows, playable 14 and a request of
        // 5, 20-4-5 is 11, below 14, so height becomes 2. If nothing is left, it returns false
        // with nothing changed.
        if (tiles.length - alwaysLockedHeight - height < playableHeight) {
            Gdx.app.error(TAG, "Excessive explore height");
            height = tiles.length - alwaysLockedHeight - playableHeight;
            if (height <= 0) {
                return false;
            }
        }

        // Unlock tiles
        {
            // Unlocks rows playableHeight through playableHeight+height-1, the first locked rows.
            int startTile = playableHeight;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    tiles[startTile + j][i].setLocked(false);
                }
            }
        }

        playableHeight += height;
        // The min keeps height within the allocated row count.
        this.height = Math.min(this.height + height, maxPlayableHeight + alwaysLockedHeight);

        if (isRandomExplore) {
            // Passes the old and new playable heights, the range just opened; explores that are
            // not random send nothing.
            TileLayerDataExploredEvent.dispatch(App.inst().getEvents(), playableHeight - height, playableHeight);
        }

        return true;
    }

    public TileData getTile(int x, int y) {
        // Row index comes first; out-of-range coordinates throw, so check tileExist beforehand.
        return tiles[y][x];
    }

    public boolean tileExist(int x, int y) {
        // Uses the current height, so the four locked rows past the playable area count as
        // existing.
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * @return Current tile layer height. It might be modified by random explores.
     * Equal to {@link #getPlayableHeight()} + {@link #alwaysLockedHeight}.
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return Full tile layer height, no matter if it is playable or not.
     * Equal to {@link #getMaxPlayableHeight()} + {@link #alwaysLockedHeight}.
     */
    public int getFullHeight() {
        return tiles.length;
    }

    /**
     * @return Amount of tile rows, that are playable (explored).
     */
    public int getPlayableHeight() {
        return playableHeight;
    }

    /**
     * @return The maximum amount of tile rows, that can be explored.
     */
    public int getMaxPlayableHeight() {
        return maxPlayableHeight;
    }

    public boolean isMaxPlayableHeight() {
        return playableHeight == maxPlayableHeight;
    }
}
