/*
 * Lifecycle callbacks a screen receives, with create handed the ScreenManager that will drive it.
 */
package com.soldatix.common.screenmanager;

public interface Screen {

    void create(ScreenManager screenManager);
    void dispose();

    void render(float delta);

    void resize(int width, int height);

    void show();

    void hide();

    void pause();

    void resume();

}
