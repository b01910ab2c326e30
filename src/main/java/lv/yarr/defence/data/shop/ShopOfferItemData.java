/*
 * Describes a special-offer bundle tied to a purchase key: art names, coin, premium and element
 * amounts, free buildings, and bonus elements per technology. The constructor copies the varargs
 * building types into its own array. addAdditionalElement returns this, so bonuses can be chained
 * onto construction. Most fields have setters, but the elements amount and purchase key stay fixed
 * after construction, and the getters return the live collections.
 */
package lv.yarr.defence.data.shop;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.purchases.PurchaseKey;

public class ShopOfferItemData {
    /**
     * Null until a store price is set, which is what hasLocalPrice checks.
     */
    private String localPrice;

    /**
     * Duplicates are kept, so the same building type can be granted more than once.
     */
    private Array<BuildingType> freeBuildings = new Array<>();
    /**
     * Maps each technology to an element amount; putting the same technology again replaces the
     * earlier amount rather than adding to it.
     */
    private ObjectIntMap<Technology> additionalElements = new ObjectIntMap<>();

    private PurchaseKey purchaseKey;

    private String artSmall;
    private String artBig;

    private int coinAmount;
    private int premiumAmount;
    private int elementsAmount;

    public ShopOfferItemData(PurchaseKey purchaseKey, String artSmall, String artBig, int coinAmount, int premiumAmount, int elementsAmount, BuildingType ... freeBuildingTypes) {
        this.purchaseKey = purchaseKey;
        this.artSmall = artSmall;
        this.artBig = artBig;
        this.coinAmount = coinAmount;
        this.premiumAmount = premiumAmount;
        this.elementsAmount = elementsAmount;
        // With no building types passed, the array stays empty.
        freeBuildings.addAll(freeBuildingTypes);
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public boolean hasLocalPrice() {
        return localPrice != null;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public int getCoinAmount() {
        return coinAmount;
    }

    public void setCoinAmount(int coinAmount) {
        this.coinAmount = coinAmount;
    }

    public int getPremiumAmount() {
        return premiumAmount;
    }

    public void setPremiumAmount(int premiumAmount) {
        this.premiumAmount = premiumAmount;
    }

    public Array<BuildingType> getFreeBuildings() {
        return freeBuildings;
    }

    /**
     * Appends even when the type is already present, so it is granted again.
     */
    public void addFreeBuilding(BuildingType type) {
        freeBuildings.add(type);
    }

    public String getArtSmall() {
        return artSmall;
    }

    public void setArtSmall(String artSmall) {
        this.artSmall = artSmall;
    }

    public String getArtBig() {
        return artBig;
    }

    public void setArtBig(String artBig) {
        this.artBig = artBig;
    }

    /**
     * Sets both art names in one call, using the single setters.
     */
    public void setArt(String artSmall, String artBig) {
        setArtSmall(artSmall);
        setArtBig(artBig);
    }

    /**
     * Returns this so calls can chain straight after the constructor.
     */
    public ShopOfferItemData addAdditionalElement(Technology technology, int amount) {
        additionalElements.put(technology, amount);
        return this;
    }

    public int getElementsAmount() {
        return elementsAmount;
    }

    public ObjectIntMap<Technology> getAdditionalElements() {
        return additionalElements;
    }

    public PurchaseKey getPurchaseKey() {
        return purchaseKey;
    }
}
