/*
 * Puts the map-control widget into the HUD and scrolls the world camera vertically while its up or
 * down arrow is held. initialize parses the template into the mapControlContentHost container and
 * attaches touch listeners that set or clear a pressed flag for each arrow. Each frame, update
 * reads those flags and moves the camera's Y by SCROLL_SPEED times delta. Getters expose the
 * arrows and their pressed state, and dispose detaches the widget from its host.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class MapControlViewController extends LmlViewController implements EventHandler {
    /**
     * Camera Y change per second while an arrow is held; at 60 frames per second, delta is about
     * 0.0167, giving roughly 5 units per frame.
     */
    private static final float SCROLL_SPEED = 300f;

    private final GameContext ctx;
    private Actor root;

    private boolean arrowUpPressed;
    private boolean arrowDownPressed;

    @LmlActor Image arrowUp;
    @LmlActor Image arrowDown;

    public MapControlViewController(GameContext ctx, HudController controller) {
        super(controller.getViewControllers(), controller.getLmlParser());
        this.ctx = ctx;

    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);

        // The group must contain a Container with id mapControlContentHost, otherwise setActor is
        // called on null.
        Container contentHost = (Container) group.findActor("mapControlContentHost");

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/map-control.lml"));
        contentHost.setActor(root);

        arrowUp.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                arrowUpPressed = true;
                // Returning true makes scene2d send the matching touchUp to this listener, which
                // clears the flag; without it, the arrow would stay pressed.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                arrowUpPressed = false;
            }
        });

        arrowDown.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                arrowDownPressed = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                arrowDownPressed = false;
            }
        });

    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Both checks run in the same frame, so holding both arrows moves the camera down and back
        // up, with no net change.
        if (arrowDownPressed) {
            ctx.getSystem(WorldCameraSystem.class).changeY(-SCROLL_SPEED * delta);
        }
        if (arrowUpPressed) {
            ctx.getSystem(WorldCameraSystem.class).changeY(SCROLL_SPEED * delta);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Relies on initialize having run, since root is assigned only there.
        root.remove();
    }

    @Override
    public void handle(EventInfo info, EventParams params) {

    }

    public Image getArrowUp() {
        return arrowUp;
    }

    public Image getArrowDown() {
        return arrowDown;
    }

    public boolean isArrowUpPressed() {
        return arrowUpPressed;
    }

    public boolean isArrowDownPressed() {
        return arrowDownPressed;
    }
}
