/*
 * Save record for a damage multiplexer, adding one power value to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveDamageMultiplexerData extends SaveBuildingData {
    public int power;
}
