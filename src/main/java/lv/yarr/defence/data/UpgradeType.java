/*
 * Gives each upgrade kind a string key and an integer index.
 */
package lv.yarr.defence.data;

public interface UpgradeType {

    String getKey();

    int getEnabledIndex();

}
