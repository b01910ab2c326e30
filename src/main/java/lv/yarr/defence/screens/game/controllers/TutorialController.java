/*
 * Runs the tutorial as a fixed ordered list of part handlers, with at most one active at a time.
 * The index of the current part is persisted through a small preferences store, so play resumes at
 * the same part. Activation is delayed by two engine updates after the system is added. Each part
 * reports completion through the listener callback, which starts the next index. Moving past the
 * last part marks the tutorial completed, persists that and dispatches a completion event. The
 * tutorial counts as completed from the start when storage already says so or the selected map is
 * not the common one.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.tutorial.BuildCannonTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.CannonUpgradeTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.DiscoveryPart;
import lv.yarr.defence.screens.game.controllers.tutorial.EnemySpawnTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.FightButtonTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.HarvesterFirstUpgradeTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.HarvesterTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.MainHallTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.QuestsTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.RemoveWallTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.ShopTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.SkillsTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.TutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.UnlockLandTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.UnlockTechTutorialPartHandler;
import lv.yarr.defence.screens.game.controllers.tutorial.WallTutorialPartHandler;
import lv.yarr.defence.screens.game.events.TutorialCompletedEvent;

/** Responsible for managing and initialization of tutorial handlers.
 */
public class TutorialController extends EntitySystem implements EventHandler, TutorialPartHandler.Listener {
    private static final String TAG = TutorialController.class.getSimpleName();

    private final Storage storage = new Storage();

    private GameContext ctx;
    private HudController hud;

    private Array<TutorialPartHandler> handlers;
    private TutorialPartHandler activeHandler;

    /** Whether all the tutorial parts are completed. */
    private boolean completed;
    /** Initial tutorial part index to be activated (will be activated after some updates,
     * cause we need to wait for ecs systems to initialize first) */
    private int partIndexToActivate;
    /**
     * Countdown of update calls left before the stored part is activated; zero means no activation
     * is pending.
     */
    private int updatesToActivation;

    public TutorialController(GameContext ctx, HudController hud) {
        this.ctx = ctx;
        this.hud = hud;
        // When completed is true here, addedToEngine returns early and no handlers are built.
        // Update then finds no pending activation and no active handler, so it does nothing.
        completed = storage.isCompleted() || ctx.getData().getSelectedMapType() != MapType.COMMON;
    }

    @Override
    public void addedToEngine(Engine engine) {
        if (completed) return;

        partIndexToActivate = storage.getActivePartIndex();

        createHandlersOrder();

        // The first update brings the countdown to 1 and the second to 0, which activates the
        // stored part on the second update.
        updatesToActivation = 2;
    }

    @Override
    public void update(float deltaTime) {
        if (updatesToActivation > 0) {
            updatesToActivation--;
            if (updatesToActivation == 0) {
                initPartHandler(partIndexToActivate);
            }
        }

        // Only the active part receives updates; the others stay idle until initPartHandler
        // selects them.
        if (activeHandler != null) {
            activeHandler.update(deltaTime);
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        // Only the active part is disposed.
        if (activeHandler != null) {
            activeHandler.dispose();
        }
    }

    private void createHandlersOrder() {
        // The order of this list defines the persisted part indices, so inserting or removing an
        // entry shifts what a stored index resumes. The storage migration hard-codes the skills
        // part at index 3.
        handlers = Array.with(
        // 0: Initial "Fight" button tutorial
        new FightButtonTutorialPartHandler(ctx, hud.getTopHud(), this),
        // 1: Cannon buildings tutorial
        new BuildCannonTutorialPartHandler(ctx, hud, this, new GridPoint2(8, 8), 1, 1, true, true, true),
        // 2:
        new HarvesterTutorialPartHandler(ctx, hud, this, 2),
        // 3:
        new SkillsTutorialPartHandler(ctx, hud, this),
        // 4:
        new UnlockTechTutorialPartHandler(ctx, hud, this, Technology.CANNON, CannonUpgradeType.SPEED, 3),
        // 5:
        new CannonUpgradeTutorialPartHandler(ctx, hud.getTopHud(), this, false, 3, true),
        // 6:
        new BuildCannonTutorialPartHandler(ctx, hud, this, new GridPoint2(4, 8), 2, 4),
        // 7: Remove wall tutorial
        new RemoveWallTutorialPartHandler(ctx, hud.getTopHud(), this, 5),
        // 8:
        new BuildCannonTutorialPartHandler(ctx, hud, this, new GridPoint2(2, 8), 4, 5),
        // 9:
        new UnlockTechTutorialPartHandler(ctx, hud, this, Technology.HARVESTER, HarvesterUpgradeType.PRODUCTION, 6),
        // 10:
        new HarvesterFirstUpgradeTutorialPartHandler(ctx, hud, this, 6),
        // 11:
        new WallTutorialPartHandler(ctx, hud, this, 7),
        // 12:
        new CannonUpgradeTutorialPartHandler(ctx, hud.getTopHud(), this, false, 8, false),
        // 13:
        new QuestsTutorialPartHandler(ctx, hud.getTopHud(), this, DiscoveryPart.QUESTS.level),
        // 14:
        new UnlockLandTutorialPartHandler(ctx, hud, this, 10),
        // 15:
        new EnemySpawnTutorialPartHandler(ctx, hud, this, 10, true),
        // 16:
        new MainHallTutorialPartHandler(ctx, hud, this),
        // 17: Building on the new land
        new BuildCannonTutorialPartHandler(ctx, hud, this, new GridPoint2(10, 5), 6, 13, false, false, false),
        // 18: Shop unlock tutorial
        new ShopTutorialPartHandler(ctx, hud.getTopHud(), this, DiscoveryPart.SHOP.level)
        );
    }

    @Override
    public void partCompleted(TutorialPartHandler handler) {
        // The handler is found by identity, and the next index is activated; a handler not in the
        // list is only logged.
        int index = handlers.indexOf(handler, true);
        if (index < 0) {
            Gdx.app.error(TAG, "Invalid state");
            return;
        }
        initPartHandler(index + 1);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isCurrentPartStarted() {
        if (activeHandler == null) {
            return false;
        } else {
            return activeHandler.isStarted();
        }
    }

    private void initPartHandler(int index) {
        // An index past the end, for example 19 with 19 parts, completes the whole tutorial rather
        // than failing.
        if (index >= handlers.size) {
            storage.setCompleted();
            completed = true;
            activeHandler = null;
            TutorialCompletedEvent.dispatch(ctx.getEvents());
            return;
        }

        // The index is saved before init runs, so a restart resumes this part even if it never
        // finishes.
        storage.setActivePartIndex(index);
        activeHandler = handlers.get(index);
        activeHandler.init();
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
    }


    /**
     * Stores tutorial progress under the "tutorial" preferences, with a completion flag and the
     * active part index, which defaults to 0.
     */
    private class Storage {
        private static final String KEY_COMPLETED = "completed";
        private static final String KEY_TUTORIAL_PART_INDEX = "index";
        private static final String KEY_MIGRATED_TO_SKILLS = "migrationSkills";

        private static final int SKILLS_TUTORIAL_INDEX = 3;

        private final PreferencesHelper prefs = new PreferencesHelper("tutorial");

        public Storage() {
            // Runs once per preferences store, guarded by its flag. For an unfinished tutorial, a
            // stored index of 3 or more is moved one slot later. For example, a stored index of 5
            // becomes 6, while 2 stays 2.
            if (!prefs.getBoolean(KEY_MIGRATED_TO_SKILLS, false)) {
                prefs.putBoolean(KEY_MIGRATED_TO_SKILLS, true);

                if (!isCompleted()) {
                    int activePartIndex = getActivePartIndex();
                    if (activePartIndex >= SKILLS_TUTORIAL_INDEX) {
                        setActivePartIndex(activePartIndex + 1);
                    }
                }
            }
        }

        public void setCompleted() {
            prefs.putBoolean(KEY_COMPLETED, true);
        }

        public boolean isCompleted() {
            return prefs.getBoolean(KEY_COMPLETED, false);
        }

        public void setActivePartIndex(int index) {
            prefs.putInt(KEY_TUTORIAL_PART_INDEX, index);
        }

        public int getActivePartIndex() {
            return prefs.getInt(KEY_TUTORIAL_PART_INDEX, 0);
        }
    }
}
