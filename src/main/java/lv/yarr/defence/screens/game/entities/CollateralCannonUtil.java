/*
 * Returns a collateral cannon's base index, which ignores the component and is always 0.
 */
package lv.yarr.defence.screens.game.entities;

import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;

public class CollateralCannonUtil {

    public static int evalCollateralCannonBaseIndex(CollateralCannonComponent component) {
        return 0;
    }

}
