/*
 * Lifecycle callbacks for an app subsystem: per-frame update, pause, resume and disposal.
 */
package com.soldatix.common.systems;

public interface AppSystem {
    void dispose();

    void update(float delta);

    void onPause();

    void onResume();


}
