/*
 * Loads and saves the whole game state on top of libGDX Preferences. Common values live in the
 * "data_common.xml" preferences, technologies go through a TechnologiesDataStorage, and each
 * MapType has its own MapDataStorage. load builds a GameData and creates one MapDataStorage per
 * map type in mapsStorage, so every save method needs load to have run first; before that, the map
 * lookups find no storage. save, saveQuests and saveCommonState target the selected map, while
 * saveMapCommonState, saveSpawnState and reset use the type of the MapData passed in.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.shop.ShopDataInitializer;
import lv.yarr.defence.data.skills.SkillsData;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;
import lv.yarr.defence.systems.InterstitialAdsSystem;
import lv.yarr.defence.utils.GameDataUtil;

public class GameDataStorage {
    private static final String KEY_SELECTED_MAP = "selectedMap";
    private static final String KEY_LAST_PLAYED_TIME = "lastPlayedTime";
    private static final String KEY_PREMIUM_CURRENCY = "premiumCurrency";
    private static final String KEY_FREE_BUILDINGS = "freeBuildingsLeft";
    private static final String KEY_INCLUDE_SPAWN_BTN = "includeSpawnBtn";
    private static final String KEY_INTERSTITIAL_MODE = "interstitialMode";

    private final Preferences prefs = Gdx.app.getPreferences("data_common.xml");

    /**
     * Filled only by load, with one entry per MapType; ArrayMap.get returns null for a type that
     * was never put.
     */
    private final ArrayMap<MapType, MapDataStorage> mapsStorage = new ArrayMap<>();
    private final TechnologiesDataStorage techStorage;
    private final BuildingsInfo buildingsInfo;

    public GameDataStorage(BuildingsInfo buildingsInfo) {
        this.buildingsInfo = buildingsInfo;
        this.techStorage = new TechnologiesDataStorage(buildingsInfo);
    }

    /**
     * saveCommonState also writes the selected map's common state, and the full map save that
     * follows writes that part again.
     */
    public void save(GameData data) {
        saveCommonState(data);
        techStorage.save(data.getTechnologiesData());

        getSelectedMapStorage(data).save(data.getSelectedMapData());
    }

    public void saveQuests(GameData data) {
        getSelectedMapStorage(data).getQuestsStorage().save(data.getSelectedMapData());
    }

    public void saveCommonState(GameData data) {
        prefs.putLong(KEY_LAST_PLAYED_TIME, data.lastPlayedTime);
        prefs.putString(KEY_SELECTED_MAP, data.selectedMapType.key);
        // Currency is stored as text so the double goes through Double.toString here and
        // Double.valueOf in load.
        prefs.putString(KEY_PREMIUM_CURRENCY, Double.toString(data.premiumCurrencyAmount));
        prefs.putString(KEY_FREE_BUILDINGS, new Json().toJson(data.freeBuildingsLeft));
        // Commits the common puts before the selected map's storage writes its own part.
        prefs.flush();
        getSelectedMapStorage(data).saveCommonState(data.getSelectedMapData());
    }

    /**
     * Uses the given map's own type, so any loaded map can be saved, not only the selected one.
     */
    public void saveMapCommonState(MapData data){
        mapsStorage.get(data.getType()).saveCommonState(data);
    }

    public void saveSpawnState(MapData data){
        mapsStorage.get(data.getType()).saveEnemySpawn(data.getEnemySpawn(), true);
    }

    private MapDataStorage getSelectedMapStorage(GameData data) {
        return mapsStorage.get(data.selectedMapType);
    }

    public void saveTechnology(TechnologyData data) {
        techStorage.save(data);
    }

    public GameData load() {
        GameData data = new GameData();
        // -1 marks that no play time was ever stored; premium currency starts at 10.0 when nothing
        // is saved.
        data.lastPlayedTime = prefs.getLong(KEY_LAST_PLAYED_TIME, -1L);
        data.selectedMapType = MapType.fromKey(prefs.getString(KEY_SELECTED_MAP, MapType.COMMON.key));
        data.premiumCurrencyAmount = Double.valueOf(prefs.getString(KEY_PREMIUM_CURRENCY, String.valueOf(10.0)));
        data.technologiesData = techStorage.load();
        data.skillsData = new SkillsData();
        // Without a saved list, freeBuildingsLeft keeps whatever value GameData starts with.
        if (prefs.contains(KEY_FREE_BUILDINGS)) {
            data.freeBuildingsLeft = new Json().fromJson(Array.class, prefs.getString(KEY_FREE_BUILDINGS));
        }

        // Each call makes fresh storages, replacing any left from an earlier load.
        for (MapType type : MapType.values()) {
            MapDataStorage storage = new MapDataStorage(type);
            mapsStorage.put(type, storage);
            data.addMapData(storage.load());
        }
        // Migrate coins stored by older versions into the common map
        if (prefs.contains("coins")) {
            double coins = Double.valueOf(prefs.getString("coins"));
            data.getMapData(MapType.COMMON).setCoinsSilent(coins);
            // Removing the key and flushing lets the migration run once; it runs after the map
            // loop so the COMMON map data exists.
            prefs.remove("coins");
            prefs.flush();
        }
        // Research is open only when none is running, checked once technologies and all map data
        // are loaded.
        data.getTechnologiesData().researchAvailable = !GameDataUtil.hasResearchInProgress(data);
        data.shopData = ShopDataInitializer.init();

        HashMap<String, String> attributes = new HashMap<>();
        data.interstitialMode = InterstitialAdsSystem.InterstitialMode.COMMON;

        if (!attributes.isEmpty()) {
            App.inst().getActionResolver().getAnalyticService().identifyUser(attributes);
        }
        return data;
    }

    public void reset(MapData map) {
        mapsStorage.get(map.getType()).reset(map);
    }
}
