package lv.yarr.defence.data;

/**
 * Holds a harvester's production and capacity upgrade levels; each setter stores the level and
 * then calls onChange.
 */
public class HarvesterData extends BuildingData {

    /**
     * Package-private, so same-package code can set these directly without triggering onChange.
     */
    int productionUpgradeLvl;
    int capacityUpgradeLvl;

    public HarvesterData() {
        super(BuildingType.HARVESTER);
    }

    public void setCapacityUpgradeLvl(int capacityUpgradeLvl) {
        this.capacityUpgradeLvl = capacityUpgradeLvl;
        onChange();
    }

    public void setProductionUpgradeLvl(int productionUpgradeLvl) {
        this.productionUpgradeLvl = productionUpgradeLvl;
        onChange();
    }

    public int getCapacityUpgradeLvl() {
        return capacityUpgradeLvl;
    }

    public int getProductionUpgradeLvl() {
        return productionUpgradeLvl;
    }
}
