/*
 * Owns the prioritized input multiplexer that other systems register their processors with. It is
 * limited to one pointer, and processing is off. A built-in overlay processor plays a click sound
 * on every touch down.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.InputAdapter;
import com.soldatix.common.PrioritizedInputMultiplexer;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.InputPriorities;

public class InputMultiplexerSystem extends EntitySystem {

    private final PrioritizedInputMultiplexer multiplexer;

    public InputMultiplexerSystem(final GameContext ctx) {
        setProcessing(false);

        multiplexer = new PrioritizedInputMultiplexer();
        multiplexer.setMaxPointers(1);

        // Add useful universal processor
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Play click sound on any touch.
                ctx.getSounds().playClick();
                // Returning false leaves the touch unconsumed, so lower-priority processors still
                // receive it.
                return false;
            }
        }, InputPriorities.TOUCH_OVERLAY);
    }

    public PrioritizedInputMultiplexer getMultiplexer() {
        return multiplexer;
    }
}
