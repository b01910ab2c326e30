/*
 * Base for tutorial parts that act on HUD buttons: it stores the game context and builds one
 * TutorialHelper from the top HUD controller for subclasses to use, passing the part and
 * completion listener up to TutorialPartHandler.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.TutorialHelper;

public abstract class HudButtonsTutorialPartHandler extends TutorialPartHandler{

    protected final GameContext ctx;
    protected final TutorialHelper helper;

    public HudButtonsTutorialPartHandler(GameContext ctx, TopHudViewController topHudController, TutorialPart part,
                                         TutorialPartHandler.Listener completeListener) {
        super(part, completeListener);
        this.ctx = ctx;
        this.helper = new TutorialHelper(topHudController);
    }
}
