/*
 * Summary of one map type for display: unlock state, progress bounds and portal counts. Only the
 * unlock flag and lockedDescription can change after construction. The constructor's maxLevel and
 * currentLevel are stored as maxProgress and currentProgress.
 */
package lv.yarr.defence.data;

public class MapLandData {
    public final MapType type;
    private boolean isUnlocked;
    public final int maxProgress;
    private int currentProgress;

    private String lockedDescription;

    private int portalsCurrent;
    private int portalsMax;
    private int portalsToUnlockLand;

    public MapLandData(MapType type, boolean isUnlocked, int maxLevel, int currentLevel, int portalsCurrent, int portalsMax, int portalsToUnlockLand) {
        this.type = type;
        this.isUnlocked = isUnlocked;
        this.maxProgress = maxLevel;
        this.currentProgress = currentLevel;
        this.portalsCurrent = portalsCurrent;
        this.portalsMax = portalsMax;
        this.portalsToUnlockLand = portalsToUnlockLand;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setLockedDescription(String lockedDescription) {
        this.lockedDescription = lockedDescription;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    /**
     * False for both null and empty text.
     */
    public boolean hasLockedDescription() {
        return lockedDescription != null && !lockedDescription.isEmpty();
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void unlock() {
        this.isUnlocked = true;
    }

    public int getPortalsCurrent() {
        return portalsCurrent;
    }

    public int getPortalsMax() {
        return portalsMax;
    }

    public int getPortalsToUnlockLand() {
        return portalsToUnlockLand;
    }
}
