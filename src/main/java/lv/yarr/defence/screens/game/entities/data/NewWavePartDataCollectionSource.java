/*
 * Holds wave-part collections and looks up the one whose inclusive start–end range covers a given
 * wave.
 */
package lv.yarr.defence.screens.game.entities.data;

import com.badlogic.gdx.utils.Array;

public class NewWavePartDataCollectionSource {
    public Array<NewWavePartDataCollection> wavePartDataCollections = new Array<>();

    /**
     * Linear scan that returns the first match, so overlapping ranges are resolved by list order:
     * with 1–5 listed before 5–10, wave 5 gets 1–5; null when no range covers the wave.
     */
    public NewWavePartDataCollection findWavePartDataFor(int wave) {
        for (NewWavePartDataCollection waveData : wavePartDataCollections) {
            if (waveData.start <= wave && wave <= waveData.end) {
                return waveData;
            }
        }
        return null;
    }
}
