/*
 * Unlock flag with an optional locked description. hasLockedDescription is false for both null and
 * empty text. unlock only ever sets the flag, never clears it.
 */
package lv.yarr.defence.data;

public class MapIslandData {
    private boolean isUnlocked;
    private String lockedDescription;

    public MapIslandData(boolean isUnlocked) {
        this(isUnlocked, null);
    }

    public MapIslandData(boolean isUnlocked, String lockedDescription) {
        this.isUnlocked = isUnlocked;
        this.lockedDescription = lockedDescription;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public boolean hasLockedDescription() {
        return lockedDescription != null && !lockedDescription.isEmpty();
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void unlock() {
        this.isUnlocked = true;
    }
}
