/*
 * Save record for a multiplexer, adding one power value to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveMultiplexerData extends SaveBuildingData {
    public int power;
}
