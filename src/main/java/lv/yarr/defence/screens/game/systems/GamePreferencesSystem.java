package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GamePreferencesSystem extends EntitySystem {
    private static final String FILE_NAME = "game_screen.xml";

    private final Preferences prefs;

    public GamePreferencesSystem() {
        // Never updated per frame.
        setProcessing(false);

        prefs = Gdx.app.getPreferences(FILE_NAME);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        // Changes made through getPrefs() are written out here when the system leaves the engine.
        prefs.flush();
    }

    /** Returns the game screen {@link Preferences}. They are flushed when the system is removed from the engine. */
    public Preferences getPrefs() {
        return prefs;
    }
}
