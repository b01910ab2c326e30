/*
 * Counts down the boost time of the currently selected map every frame, clamping it at zero.
 */
package lv.yarr.defence.systems;

import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;

public class MapBoostSystem extends AppSystemAdapter {
    private final App app;

    public MapBoostSystem() {
        app = App.inst();
    }

    @Override
    public void update(float delta) {
        // Boost duration timer
        MapData selectedMapData = app.getGameData().getSelectedMapData();
        // Only the selected map is updated, so the boost time of any other map does not go down
        // while it is not selected.
        if (selectedMapData.hasBoost()) {
            selectedMapData.setBoostTimeLeft(Math.max(0, selectedMapData.getBoostTimeLeft() - delta));
        }
    }
}
