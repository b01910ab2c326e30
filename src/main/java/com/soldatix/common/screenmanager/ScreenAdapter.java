package com.soldatix.common.screenmanager;

/**
 * A {@link Screen} with empty callbacks, so subclasses override only what they need. Not related
 * to libGDX's ScreenAdapter.
 */
public abstract class ScreenAdapter implements Screen {

    @Override
    public void create(ScreenManager screenManager) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
