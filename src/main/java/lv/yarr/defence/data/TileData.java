/*
 * Flags for a single tile, locked and pit, both false until set.
 */
package lv.yarr.defence.data;

public class TileData {
    private boolean locked;
    private boolean isPit;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setPit(boolean isPit) {this.isPit = isPit;}

    public boolean isLocked() {
        return locked;
    }
    public boolean isPit() {return isPit;}
}
