/*
 * Android lifecycle callbacks, each given the Application, that analytics backends implement to
 * receive them.
 */
package tower.defense.game.android.analytics;

import android.app.Application;

public interface AndroidLifecycleListener {
    void onStart(Application application);

    void onPause(Application application);

    void onResume(Application application);

    void onCreate(Application application);
}
