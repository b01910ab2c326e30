/*
 * Runs the in-game settings popup. initialize registers this controller for ShowSettingsPopupEvent
 * on the context's event bus, and handle answers it by parsing an LML template into a HUD popup.
 * The template's buttons call the @LmlAction methods here, which toggle audio and vibration
 * settings, step the selected map's level and difficulty, dispatch enemy spawns, grant premium
 * currency, cycle maps and run a two-step progress reset. The non-null root field is the shown
 * state, and show and hide both check it, so repeated opens or closes do nothing. dispose removes
 * the handler before hiding, so no later event can reopen the popup.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.ResetProgressUtil;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.defence.screens.game.events.ShowSettingsPopupEvent;

public class SettingsPopupViewController extends LmlViewController implements EventHandler<EntityEventParams> {

    private final GameContext ctx;
    private final HudController hud;

    /**
     * These fields are filled by LML from actors with matching ids each time the template is
     * parsed, so they are only usable after show has run at least once.
     */
    @LmlActor Actor confirmationBotContent;
    @LmlActor Actor confirmationTopContent;
    @LmlActor Actor resetBotContent;
    @LmlActor Label difficultyLabel;
    @LmlActor Label levelLabel;

    /**
     * show null-checks this field, so the template may leave it out without breaking the popup.
     */
    @LmlActor Actor debugControls;
    @LmlActor Button musicButton;
    @LmlActor Button soundButton;
    @LmlActor Button vibrationsButton;
    @LmlActor Label musicLabel;
    @LmlActor Label soundLabel;
    @LmlActor Label vibrationsLabel;

    /**
     * Holds the parsed popup only while it is on screen; isShown reads its nullness and hide
     * clears it.
     */
    private Actor root;

    public SettingsPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @LmlAction
    void onMusicToggle() {
        // Inverts the current mute flag instead of setting a fixed value, then redraws every
        // button so the visuals follow the new setting.
        ctx.getSounds().setMusicMuted(!ctx.getSounds().isMusicMuted());
        updateButtonsState();
    }

    @LmlAction
    void onSoundToggle() {
        ctx.getSounds().setSoundMuted(!ctx.getSounds().isSoundMuted());
        updateButtonsState();
    }

    @LmlAction
    void onVibrationsToggle() {
        App.inst().getSettings().setVibrationsEnabled(!App.inst().getSettings().isVibrationsEnabled());
        updateButtonsState();
    }

    /**
     * Chooses the skin's "green" button style and "On" text for an enabled setting, and "red" and
     * "Off" otherwise. It writes to injected actors, so it must not run before the template has
     * been parsed.
     */
    private void updateButtonsState() {
        musicButton.setStyle(lmlParser.getData().getDefaultSkin().get(App.inst().getSettings().isMusicEnabled() ? "green" : "red", Button.ButtonStyle.class));
        soundButton.setStyle(lmlParser.getData().getDefaultSkin().get(App.inst().getSettings().isSoundEnabled() ? "green" : "red", Button.ButtonStyle.class));
        vibrationsButton.setStyle(lmlParser.getData().getDefaultSkin().get(App.inst().getSettings().isVibrationsEnabled() ? "green" : "red", Button.ButtonStyle.class));

        musicLabel.setText(App.inst().getSettings().isMusicEnabled() ? "On" : "Off");
        soundLabel.setText(App.inst().getSettings().isSoundEnabled() ? "On" : "Off");
        vibrationsLabel.setText(App.inst().getSettings().isVibrationsEnabled() ? "On" : "Off");
    }

    @Override
    public void initialize(Group root) {
        super.initialize(root);

        // This subscribes to one event type, and handle checks the type again before acting.
        ctx.getEvents().addHandler(this, ShowSettingsPopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EntityEventParams params) {
        if (eventInfo instanceof ShowSettingsPopupEvent) {
            show();
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction
    void hide() {
        // Returning early makes hide safe to call when the popup is closed, which dispose,
        // changeMap and onConfirmClick all rely on.
        if (!isShown()) return;

        hud.removePopup(root);
        root = null;
    }

    @LmlAction
    void onResetClick() {
        // This is the first of two reset steps: it swaps the reset content for the confirmation
        // content. Progress is reset only in onConfirmClick.
        resetBotContent.setVisible(false);
        confirmationTopContent.setVisible(true);
        confirmationBotContent.setVisible(true);
    }

    @LmlAction
    void decreaseDifficulty() {
        // Writes the stepped value straight into the selected map's data, then rebuilds the label
        // from that data, so the label shows whatever setDifficulty stored.
        ctx.getData().getSelectedMapData().setDifficulty(ctx.getData().getSelectedMapData().getDifficulty()-1);
        updateDifficultyLabel();
    }

    @LmlAction
    void increaseDifficulty() {
        ctx.getData().getSelectedMapData().setDifficulty(ctx.getData().getSelectedMapData().getDifficulty()+1);
        updateDifficultyLabel();
    }

    @LmlAction
    void decreaseLevel() {
        ctx.getData().getSelectedMapData().setLevel(ctx.getData().getSelectedMapData().getLevel()-1);
        updateLevelLabel();
    }

    @LmlAction
    void increaseLevel() {
        ctx.getData().getSelectedMapData().setLevel(ctx.getData().getSelectedMapData().getLevel()+1);
        updateLevelLabel();
    }

    @LmlAction
    void spawnMeat() {
        // The enemy is looked up by its description id in MissionPhaseController and spawned
        // through the event bus, not created here.
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("meat0");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);
    }

    @LmlAction
    void spawnFast() {
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("fast0");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);

    }

    @LmlAction
     void spawnHarvest() {
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("harvest0");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);
    }

    @LmlAction
    void spawnCannon() {
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("cannon0");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);
    }

    @LmlAction
    void spawnBoss() {
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("boss_m0");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);
    }

    @LmlAction
    void spawnBoss2() {
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("boss_m1");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);
    }

    @LmlAction
    void spawnBoss3() {
        EnemyDescription desc = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("boss_m2");
        SpawnEnemiesEvent.dispatch(ctx.getEvents(), desc, 1, 1, false);
    }

    @LmlAction
    void getGems() {
        // Grants a fixed 1500 premium currency and passes null as the second argument.
        GameLogicUtil.addPremiumCurrency(1500, null);
    }

    @LmlAction
    void onConfirmClick() {
        // The popup is removed before progress is reset, and root is cleared in the same step.
        hide();
        ResetProgressUtil.resetProgress();
    }

    @Override
    public void dispose() {
        super.dispose();

        // The handler is removed first so nothing can reopen the popup after it is torn down.
        ctx.getEvents().removeHandler(this);
        hide();
    }

    private void show() {
        if (isShown()) return;

        // The argument must be registered before parsing so the template can use resetReward, and
        // the reward is recomputed on every show.
        lmlParser.getData().addArgument("resetReward", FormattingUtils.formatMoney(ResetProgressUtil.evalResetProgressReward()));
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-settings.lml"));
        hud.addPopup(root, false);
        // Gives the popup keyboard focus so key input goes to it and not to the game behind it.
        stage.setKeyboardFocus(root);

        // Debug controls are taken out of the popup
        if (debugControls != null) {
            debugControls.remove();
        }

        // The labels and buttons are refreshed only here, after parsing, because the injected
        // actors are new with each parse.
        updateLevelLabel();
        updateDifficultyLabel();

        updateButtonsState();
    }

    private void updateLevelLabel() {
        levelLabel.setText(ctx.getData().getSelectedMapData().getLevel());
    }

    private void updateDifficultyLabel() {
        difficultyLabel.setText(ctx.getData().getSelectedMapData().getDifficulty());
    }

    @LmlAction
    void debugPrevMap() {
        changeMap(-1);
    }

    @LmlAction
    void debugNextMap() {
        changeMap(1);
    }

    private void changeMap(int direction) {
        // Closes the popup before the map switch so it is not left open over the new map.
        hide();

        MapType selectedMap = ctx.getData().getSelectedMapType();

        Array<MapType> maps = Array.with(MapType.values());
        // indexOf compares by identity. With three map types, moving -1 from index 0 gives -1,
        // which wraps to -1+3=2, the last map. Moving +1 from index 2 gives 3, and 3%3=0, the
        // first map.
        int index = maps.indexOf(selectedMap, true) + direction;
        // Wrap around in both directions
        MapType newMap = maps.get((index < 0 ? index + maps.size : index) % maps.size);

        // A locked target is unlocked before it is selected, so these debug buttons can move onto
        // maps the player has not reached.
        if (ctx.getData().getMapData(newMap).getState() == MapState.LOCKED) {
            ctx.getLogic().unlockMap(newMap);
        }
        ctx.changeSelectedMap(newMap);
    }

}
