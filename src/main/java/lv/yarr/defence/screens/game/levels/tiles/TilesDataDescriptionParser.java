/*
 * Loads a JSON array of integers from data/map/<name>.json and wraps it as a tile description. It
 * then builds a TileLayerData whose height is the description height minus pitsOffset, flags every
 * pit cell on it, and finally lets the layer process the finished pit layout.
 */
package lv.yarr.defence.screens.game.levels.tiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import lv.yarr.defence.data.TileLayerData;

public class TilesDataDescriptionParser {

    public TileLayerData parseTileLayerData(String name, int pitsOffset) {
        FileHandle file = Gdx.files.internal("data/map/" + name + ".json");

        Json json = new Json();
        // Json needs both the collection type and the element type to read the array as Integer
        // values.
        Array<Integer> array = json.fromJson(Array.class, Integer.class, file);
        TilesDataDescription description = new TilesDataDescription(array);

        TileLayerData data = new TileLayerData(description.width, description.height - pitsOffset, pitsOffset);
        for (int x = 0; x < description.width; x++) {
            for (int y = 0; y < description.height; y++) {
                if (description.isPit(x, y)) {
                    data.getTile(x,y).setPit(true);
                }
            }
        }
        // Runs once, after the loop has flagged every pit.
        data.processPits();

        return data;
    }
}
