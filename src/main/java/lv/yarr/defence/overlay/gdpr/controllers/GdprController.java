/*
 * Lifecycle contract for an overlay controller: one-time setup, an update with elapsed time, and
 * disposal.
 */
package lv.yarr.defence.overlay.gdpr.controllers;

import com.badlogic.gdx.utils.Disposable;

public interface GdprController extends Disposable {

    void initialize();

    void update(float delta);

    @Override
    void dispose();

}
