/*
 * No-op AppSystem, so subclasses override only the callbacks they need.
 */
package com.soldatix.common.systems;

public class AppSystemAdapter implements AppSystem {
    @Override
    public void dispose() {

    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
