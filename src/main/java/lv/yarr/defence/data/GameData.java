/*
 * Top-level game state: map data keyed by map type, the selected map, premium currency, free
 * building grants, and references to technology, shop, skills and ad settings. Changes to the
 * selected map, the premium currency and free builds are published as events on the app's event
 * bus, and listeners learn of them only through these setters.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.BuildingFreeConsumedEvent;
import lv.yarr.defence.data.events.BuildingFreeObtainedEvent;
import lv.yarr.defence.data.events.PremiumCurrencyAmountChangedEvent;
import lv.yarr.defence.data.events.SelectedMapChangedEvent;
import lv.yarr.defence.data.shop.ShopData;
import lv.yarr.defence.data.skills.SkillsData;
import lv.yarr.defence.systems.InterstitialAdsSystem;

public class GameData {

    /**
     * Final, so the map container itself is never replaced; addMapData inserts each map under its
     * own type, and a second map of the same type replaces the first.
     */
    final ArrayMap<MapType, MapData> mapsData = new ArrayMap<>();
    TechnologiesData technologiesData;
    ShopData shopData;
    InterstitialAdsSystem.InterstitialMode interstitialMode;
    double premiumCurrencyAmount;
    MapType selectedMapType;
    SkillsData skillsData;

    // -1 means the game has not been played before
    long lastPlayedTime;

    /**
     * A multiset of free builds with one entry per grant, so two free cannons are two CANNON
     * entries.
     */
    Array<BuildingType> freeBuildingsLeft = new Array<>();

    void addMapData(MapData mapData) {
        mapsData.put(mapData.getType(), mapData);
    }


    public void setSelectedMapType(MapType selectedMapType) {
        // Skips both the write and the event when the type is unchanged.
        if (this.selectedMapType == selectedMapType) return;
        this.selectedMapType = selectedMapType;
        SelectedMapChangedEvent.dispatch(App.inst().getEvents());
    }

    public void setPremiumCurrencyAmount(double premiumCurrencyAmount) {
        // The old value is captured before the write so the event carries both values; the event
        // fires even when the amount is unchanged.
        double oldValue = this.premiumCurrencyAmount;
        this.premiumCurrencyAmount = premiumCurrencyAmount;
        PremiumCurrencyAmountChangedEvent.dispatch(App.inst().getEvents(), oldValue, this.premiumCurrencyAmount);
    }

    public double getPremiumCurrencyAmount() {
        return premiumCurrencyAmount;
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public TechnologiesData getTechnologiesData() {
        return technologiesData;
    }

    public ArrayMap<MapType, MapData> getMapsData() {
        return mapsData;
    }

    public MapType getSelectedMapType() {
        return selectedMapType;
    }

    public MapData getSelectedMapData() {
        return mapsData.get(selectedMapType);
    }

    public MapData getMapData(MapType mapType) {
        return mapsData.get(mapType);
    }

    public ShopData getShopData() {
        return shopData;
    }

    public InterstitialAdsSystem.InterstitialMode getInterstitialMode() {
        return interstitialMode;
    }

    public boolean isFirstSession() {
        return getLastPlayedTime() == -1L;
    }


    public boolean hasFreeBuildsOf(BuildingType t) {
        return freeBuildingsLeft.contains(t, true);
    }

    public int countFreeBuildsOf(BuildingType t) {
        int count = 0;
        for (BuildingType b : freeBuildingsLeft) {
            if (b == t) count++;
        }
        return count;
    }

    public void consumeFreeBuild(BuildingType t) {
        // removeValue with identity drops only the first matching entry, so each call uses one
        // free build; the event fires even when none was left.
        freeBuildingsLeft.removeValue(t, true);

        BuildingFreeConsumedEvent.dispatch(App.inst().getEvents(), t);
    }

    public void addFreeBuild(BuildingType t) {
        freeBuildingsLeft.add(t);

        BuildingFreeObtainedEvent.dispatch(App.inst().getEvents(), t);
    }

    public SkillsData getSkillsData() {
        return skillsData;
    }
}
