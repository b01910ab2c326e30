/*
 * Subclasses the shared LML syntax without adding or overriding anything.
 */
package lv.yarr.defence.screens.game.common.lml;

import com.soldatix.common.lml.CommonLmlSyntax;

public class GameScreenLmlSyntax extends CommonLmlSyntax {
}
