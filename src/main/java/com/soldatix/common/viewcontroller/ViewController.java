/*
 * Controller bound to a scene2d root Group at initialize, then updated per frame and disposed.
 */
package com.soldatix.common.viewcontroller;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public interface ViewController extends Disposable {
    void initialize(Group viewRoot);

    void update(float delta);

    @Override
    void dispose();
}
