/*
 * Checks the screen lifecycle in StackScreenManager using a log of show, hide, render and dispose
 * calls for each screen.
 */
package com.soldatix.common.screenmanager;

import com.badlogic.gdx.utils.Array;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StackScreenManagerTest {
    private final Array<String> log = new Array<>();

    private Screen screen(String name) {
        return new ScreenAdapter() {
            @Override
            public void show() {
                log.add(name + ".show");
            }

            @Override
            public void hide() {
                log.add(name + ".hide");
            }

            @Override
            public void render(float delta) {
                log.add(name + ".render");
            }

            @Override
            public void dispose() {
                log.add(name + ".dispose");
            }
        };
    }

    @Test
    public void screensStackAndCloseBackToThePreviousOne() {
        StackScreenManager manager = new StackScreenManager();
        Screen splash = screen("splash");
        Screen game = screen("game");
        Screen popup = screen("popup");

        manager.showScreen(splash);
        manager.showScreen(game);
        // The true flag keeps game on the stack beneath popup. splash was shown without the flag,
        // so it is hidden and disposed when game replaces it.
        manager.showScreen(popup, true);
        manager.render(0f);
        assertSame(popup, manager.getCurrentScreen());

        // Closing pops popup, which is hidden and disposed, and game is shown again without being
        // disposed.
        manager.closeCurrentScreen();
        manager.render(0f);

        assertSame(game, manager.getCurrentScreen());
        // Only the current screen renders, so splash and game never render before the close. game
        // gets hide but no dispose when popup is stacked on top of it.
        assertEquals("[splash.show, splash.hide, splash.dispose, game.show, game.hide, popup.show, popup.render,"
                + " popup.hide, popup.dispose, game.show, game.render]", log.toString());
    }
}
