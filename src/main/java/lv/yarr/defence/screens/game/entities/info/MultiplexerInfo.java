/*
 * Multiplexer balance; multiplexerImproveKoef is set to powerIncPerUpgrade over
 * baseMultiplexPower.
 */
package lv.yarr.defence.screens.game.entities.info;

public class MultiplexerInfo {
    public float baseMultiplexPower;
    public float powerIncPerUpgrade;
    public float multiplexerImproveKoef;
}
