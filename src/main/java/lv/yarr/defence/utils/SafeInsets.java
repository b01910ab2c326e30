/*
 * Singleton that caches the device's top and bottom safe-area insets from Gdx.graphics and
 * converts them to camera units for layout padding. checkInsetsUpdate compares the cached pair
 * with a fresh reading. On a change it re-caches the pair and runs each registered callback in the
 * order added. Changes are seen only when checkInsetsUpdate is called. The getters return the
 * cached values, not live ones.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class SafeInsets {

    private float topInset;
    private float bottomInset;
    /**
     * Stores top in x and bottom in y. It is kept separate from safeAreaTmp, which every reading
     * overwrites, so the comparison has a stable old value.
     */
    private Vector2 safeAreaInsets;
    private Vector2 safeAreaTmp = new Vector2();

    private static SafeInsets instance;
    private Array<Runnable> insetsChangedCallback = new Array<Runnable>();

    private SafeInsets() {
        updateInsetsInternal();
    }

    public static SafeInsets getInstance() {
        if(instance == null) {
            instance = new SafeInsets();
        }
        return instance;
    }

    /**
     * Returns the shared safeAreaTmp, so the result is overwritten by the next call and must be
     * copied before being kept.
     */
    private Vector2 getSafeAreaInsets() {
        return safeAreaTmp.set(Gdx.graphics.getSafeInsetTop(), Gdx.graphics.getSafeInsetBottom());
    }

    public void checkInsetsUpdate() {
        if(!safeAreaInsets.equals(getSafeAreaInsets())) {
            updateInsetsInternal();
            for (Runnable runnable : insetsChangedCallback) {
                runnable.run();
            }
        }
    }

    private void updateInsetsInternal() {
        // A fresh vector is needed because getSafeAreaInsets hands back the shared temporary.
        safeAreaInsets = new Vector2(getSafeAreaInsets());
        topInset = safeAreaInsets.x;
        bottomInset = safeAreaInsets.y;
    }

    private Vector3 tempVec3 = new Vector3();

    /**
     * Unprojects the inset pixel count as a screen y, then takes its distance from viewportHeight,
     * giving the top padding in camera units.
     */
    public float getTopPad(Camera camera) {
        tempVec3.y = topInset;
        tempVec3 = camera.unproject(tempVec3);
        tempVec3.y = camera.viewportHeight - tempVec3.y;
        return tempVec3.y;
    }

    /**
     * Same conversion for the bottom inset, which is passed to unproject as a screen y.
     */
    public float getBottomPad(Camera camera) {
        tempVec3.y = bottomInset;
        tempVec3 = camera.unproject(tempVec3);
        tempVec3.y = camera.viewportHeight - tempVec3.y;
        return tempVec3.y;
    }

    public float getBottomInset() {
        return bottomInset;
    }

    public void addInsetsUpdateCallback(Runnable callback) {
        insetsChangedCallback.add(callback);
    }
}
