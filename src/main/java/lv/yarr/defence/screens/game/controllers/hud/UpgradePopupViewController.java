/*
 * Runs the HUD popup that upgrades or removes one building. A ShowUpgradePopupEvent on the game
 * context bus calls show. show subscribes to app-wide coin, building-data, building-removed and
 * research events, parses the popup template, and adds one row per upgrade type of the target that
 * is unlocked or still unlockable, then a remove row. While shown, root is non-null and
 * upgradeHandler and closeListener describe the building. hide undoes this: it disposes the rows,
 * clears those fields and removes the popup, so the fields are only valid between show and hide.
 * Each row is an inner controller that draws one bar per level and sets its buttons and price
 * colour from its module handler and the coin balance.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.lml.LmlUtils;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.events.BuildingDataChangedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.events.BuildingRemoveBtnClickedEvent;
import lv.yarr.defence.screens.game.events.ForceBuildingRemoveConfirmation;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.UpgradePopupClosedEvent;
import lv.yarr.defence.screens.game.upgrades.ModuleUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;
import lv.yarr.defence.screens.game.upgrades.UpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.UpgradeTarget;

/**
 * Listens on two buses. The context bus carries the show event, from initialize, and the
 * forced-remove event, from show. The App bus carries the data events, only between show and hide.
 */
public class UpgradePopupViewController extends LmlViewController implements EventHandler {
    /**
     * Used as the log tag and as the popup id in removeSpecialPopup. It must equal the id passed
     * to addSpecialPopup in show, which uses the same simple class name.
     */
    private static final String TAG = UpgradePopupViewController.class.getSimpleName();

    private final GameContext ctx;
    private final HudController hud;

    /**
     * Non-null exactly while the popup is on screen; isShown and every early return in show and
     * hide depend on this.
     */
    private Actor root;
    /**
     * Taken from the show event and called only when hide runs with callCloseListener set to true.
     */
    private ShowUpgradePopupEvent.CloseListener closeListener;

    /**
     * These actor fields are filled by name when a template is parsed with this controller as its
     * view. They therefore refer to the actors of the most recently built popup.
     */
    @LmlActor Actor btnRemove;
    @LmlActor Actor removeContent;
    @LmlActor Actor removeConfirmationContent;
    @LmlActor Label lblRemoveValue;
    @LmlActor Label lblTitle;
    @LmlActor Table itemHolder;

    /**
     * Building-level handler for the open popup and null otherwise. The App-bus branches of handle
     * read it without a null check because those events are only subscribed while it is set.
     */
    private UpgradeHandler upgradeHandler;

    /**
     * Keyed by the enum constant of each added upgrade type. Rows keep insertion order, which is
     * enum declaration order minus the skipped types, and that order is the order update, handle
     * and updateView visit them.
     */
    private final ArrayMap<Object, UpgradeItemViewController> itemViewControllers = new ArrayMap<Object, UpgradeItemViewController>();

    /**
     * Shares the HUD's view-controller registry and LML parser, so templates parsed here resolve
     * against the same parser data as the rest of the HUD.
     */
    public UpgradePopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group widgetGroup) {
        super.initialize(widgetGroup);
        // Only the show trigger is subscribed for the controller's whole life. Everything else is
        // added in show and removed in hide or dispose.
        ctx.getEvents().addHandler(this, ShowUpgradePopupEvent.class);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (isShown()) {
            // Rows exist only while shown, so the frame delta is forwarded to them only then.
            for (int i = 0; i < itemViewControllers.size; i++) {
                itemViewControllers.getValueAt(i).update(delta);
            }
        }
    }

    @Override
    public void handle(EventInfo event, EventParams params) {
        // Dispatches by the event's runtime class; exactly one branch runs per event.
        if (event instanceof ShowUpgradePopupEvent) {
            show((ShowUpgradePopupEvent) event);

        } else if (event instanceof CoinsAmountChangedEvent) {
            for (int i = 0; i < itemViewControllers.size; i++) {
                itemViewControllers.getValueAt(i).onCoinsChanged();
            }

        } else if (event instanceof BuildingDataChangedEvent) {
            // Compares references, so only events about the exact building data object this popup
            // was opened for trigger a refresh.
            if (((BuildingDataChangedEvent) event).getBuildingData() == upgradeHandler.getBuildingData()) {
                updateView();
            }

        } else if (event instanceof BuildingRemovedEvent) {
            if (((BuildingRemovedEvent) event).getBuildingData() == upgradeHandler.getBuildingData()) {
                // The building is already gone, so the popup closes without the closed event and
                // without calling the close listener.
                hide(false);
            }

        } else if (event instanceof UpgradeResearchStateChangedEvent) {
            UpgradeResearchStateChangedEvent upgEvent = (UpgradeResearchStateChangedEvent) event;
            // Only a change to UNLOCKED refreshes. The refresh updates the lock state of existing
            // rows but never adds rows for types skipped in show.
            if (upgEvent.getData().getResearchState() == ResearchState.UNLOCKED) {
                updateView();
            }

        } else if (event instanceof ForceBuildingRemoveConfirmation) {
            // Needs the null check because the context-bus registration for this event survives
            // hide, so the event can arrive while no building is open.
            if (upgradeHandler != null &&
                    ((ForceBuildingRemoveConfirmation) event).getBuildingData() == upgradeHandler.getBuildingData()) {
                // Goes through the confirm path, so a forced removal closes the popup with the
                // close listener, removes the building and plays the sound.
                onConfirmRemoveClick();
            }
        }

    }

    @Override
    public void dispose() {
        super.dispose();

        // hide returns at once when nothing is shown. Afterwards removeHandler drops the
        // context-bus subscriptions that hide leaves in place.
        hide(false);
        ctx.getEvents().removeHandler(this);
    }

    /**
     * Returns null only when there are no rows. When rows exist, the type must be one of them,
     * because get returns null for an absent key and btnUpgrade is then read from that null.
     */
    public Actor findUpgradeButton(UpgradeType type) {
        if (itemViewControllers.size == 0) return null;
        return itemViewControllers.get(type).btnUpgrade;
    }

    /**
     * Returns null both when there are no rows and when the type has no row.
     */
    public UpgradeItemViewController findUpgradeController(UpgradeType type) {
        if (itemViewControllers.size == 0) return null;
        return itemViewControllers.get(type);
    }

    public Actor findRemoveButton() {
        // btnRemove keeps its last value after hide, so the shown check is what keeps the button
        // of a closed popup from being returned.
        if (!isShown()) {
            return null;
        }
        return btnRemove;
    }

    public boolean isShown() {
        return root != null;
    }

    private void show(ShowUpgradePopupEvent event) {
        // A second show while open is ignored, so the popup stays bound to the first building and
        // listener.
        if (isShown()) {
            return;
        }

        App.inst().getEvents().addHandler(this,
                CoinsAmountChangedEvent.class,
                BuildingDataChangedEvent.class,
                BuildingRemovedEvent.class,
                UpgradeResearchStateChangedEvent.class);
        // Registered on the context bus, unlike the data events above, so hide's App-bus
        // removeHandler leaves this subscription in place.
        ctx.getEvents().addHandler(this, ForceBuildingRemoveConfirmation.class);

        upgradeHandler = event.getUpgradeHandler();
        closeListener = event.getCloseListener();

        // The argument is added to the shared parser before the template is parsed so the parse
        // can use it. A FREEZE_CANNON target gives
        // "lml/game-hud/popup/upgrade/pu-upgrade-character-freeze-cannon.lml".
        lmlParser.getData().addArgument("characterIcon", "lml/game-hud/popup/upgrade/pu-upgrade-character-" + resolveCharacterName(upgradeHandler.getUpgradeTarget()) + ".lml");

        // Create root.
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/upgrade/pu-upgrade.lml"));
        hud.addSpecialPopup(root, UpgradePopupViewController.class.getSimpleName(), false);
        stage.setKeyboardFocus(root);

        // Each init method adds rows to itemHolder, which the template parse above has just bound.
        // The default branch throws for a target this switch does not list.
        switch (upgradeHandler.getUpgradeTarget()) {
            case CANNON: initCannonItems(); break;
            case FREEZE_CANNON: initFreezeCannonItems(); break;
            case HARVESTER: initHarvesterItems(); break;
            case WALL: initWallItems(); break;
            case COLLATERAL_CANNON: initCollateralCannon(); break;
            case MULTIPLEXER: initMultiplexerItems(); break;
            case LASER_CANNON: initLaserItems(); break;
            case ROCKET_CANNON: initRocketItems(); break;
            default: throw new IllegalStateException("Unknown upgrade target: " + upgradeHandler.getUpgradeTarget());
        }

        // No rows can mean a WALL target, or every module locked while the game is outside IDLE
        // with construction mode off. In either case the popup is titled for management only.
        if (itemViewControllers.size == 0) {
            lblTitle.setText("MANAGE");
        }

        // Added after the upgrade rows so it sits at the bottom. Parsing with this controller
        // binds btnRemove, lblRemoveValue and the two remove-content actors used by updateView and
        // toggleRemoveContent.
        Actor removeItem = LmlUtils.parseLmlTemplate(lmlParser, this, true, Gdx.files.internal("lml/game-hud/popup/upgrade/pu-upgrade-remove-item.lml"));
        itemHolder.add(removeItem).fillX();

        // Must run after the remove row is parsed, since it writes lblRemoveValue.
        updateView();
    }

    private void initWallItems() {
        // Nothing for now.
    }

    /**
     * Each init method maps every constant of its enum to an icon name and a title. A constant
     * without a case reaches the default branch and throws, so a new enum constant needs a case
     * here before its popup can open.
     */
    private void initMultiplexerItems() {
        MultiplexerUpgradeType[] types = MultiplexerUpgradeType.values();
        for (MultiplexerUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case POWER:
                    imgName = "ic-upgrade-" + "power";
                    title = "Power";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            addItemIfUnlocked(type, imgName, title);
        }
    }

    /**
     * COOLDOWN reuses the cartridge icon and is titled Reload, as CARTRIDGE is for the plain
     * cannon.
     */
    private void initCollateralCannon() {
        CollateralCannonUpgradeType[] types = CollateralCannonUpgradeType.values();
        for (CollateralCannonUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case DAMAGE:
                    imgName = "ic-upgrade-" + "damage";
                    title = "Damage";
                    break;
                case RANGE:
                    imgName = "ic-upgrade-" + "range";
                    title = "Range";
                    break;
                case COOLDOWN:
                    imgName = "ic-upgrade-" + "cartridge";
                    title = "Reload";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            addItemIfUnlocked(type, imgName, title);
        }
    }

    /**
     * DURATION uses the speed icon.
     */
    private void initLaserItems() {
        LaserCannonUpgradeType[] types = LaserCannonUpgradeType.values();
        for (LaserCannonUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case DURATION:
                    imgName = "ic-upgrade-" + "speed";
                    title = "Duration";
                    break;
                case DAMAGE:
                    imgName = "ic-upgrade-" + "damage";
                    title = "Damage";
                    break;
                case RANGE:
                    imgName = "ic-upgrade-" + "range";
                    title = "Range";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            addItemIfUnlocked(type, imgName, title);
        }
    }

    private void initRocketItems() {
        RocketCannonUpgradeType[] types = RocketCannonUpgradeType.values();
        for (RocketCannonUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case SPEED:
                    imgName = "ic-upgrade-" + "speed";
                    title = "Speed";
                    break;
                case DAMAGE:
                    imgName = "ic-upgrade-" + "damage";
                    title = "Damage";
                    break;
                case RANGE:
                    imgName = "ic-upgrade-" + "range";
                    title = "Range";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            addItemIfUnlocked(type, imgName, title);
        }
    }


    /**
     * CAPACITY is shown under the title Storage.
     */
    private void initHarvesterItems() {
        HarvesterUpgradeType[] types = HarvesterUpgradeType.values();
        for (HarvesterUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case CAPACITY:
                    imgName = "ic-upgrade-" + "capacity";
                    title = "Storage";
                    break;
                case PRODUCTION:
                    imgName = "ic-upgrade-" + "production";
                    title = "Production";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            addItemIfUnlocked(type, imgName, title);
        }
    }

    /**
     * Only the plain cannon also filters by the constant's enabled flag. A disabled type gets no
     * row even when its module is unlocked.
     */
    private void initCannonItems() {
        CannonUpgradeType[] types = CannonUpgradeType.values();
        for (CannonUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case SPEED:
                    imgName = "ic-upgrade-" + "speed";
                    title = "Speed";
                    break;
                case DAMAGE:
                    imgName = "ic-upgrade-" + "damage";
                    title = "Damage";
                    break;
                case RANGE:
                    imgName = "ic-upgrade-" + "range";
                    title = "Range";
                    break;
                case CARTRIDGE:
                    imgName = "ic-upgrade-" + "cartridge";
                    title = "Reload";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            // This check runs before addItemIfUnlocked, so a disabled type never reaches the lock
            // test.
            if (type.enabled) {
                addItemIfUnlocked(type, imgName, title);
            }
        }
    }

    private void initFreezeCannonItems() {
        FreezeCannonUpgradeType[] types = FreezeCannonUpgradeType.values();
        for (FreezeCannonUpgradeType type : types) {
            String imgName;
            String title;
            switch (type) {
                case SPEED:
                    imgName = "ic-upgrade-" + "speed";
                    title = "Speed";
                    break;
                case RANGE:
                    imgName = "ic-upgrade-" + "range";
                    title = "Range";
                    break;
                case POWER:
                    imgName = "ic-upgrade-" + "power";
                    title = "Power";
                    break;
                default: throw new IllegalStateException("Unknown tech type: " + type);
            }

            addItemIfUnlocked(type, imgName, title);
        }
    }

    /**
     * Skips a type only when its module is locked and the game state forbids unlocking. For
     * example, with the phase not IDLE, construction mode off and the module locked, no row is
     * added. The same locked module while IDLE gets a row whose unlock button updateView shows.
     */
    private void addItemIfUnlocked(Enum upgradeType, String imgName, String title) {
        ModuleUpgradeHandler moduleHandler = upgradeHandler.getModuleUpgradeHandler(upgradeType);
        GameSessionData sessionData = ctx.getSessionData();

        // The same condition is recomputed in UpgradeItemViewController.updateView to hide the
        // unlock button.
        boolean isNonUnlockableState = (sessionData.getGamePhase() != GamePhase.IDLE &&
                !sessionData.isConstructionModeEnabled());

        if (!moduleHandler.isUnlocked() && isNonUnlockableState) {
            return;
        }

        UpgradeItemViewController itemViewController = new UpgradeItemViewController(ctx, hud, moduleHandler, imgName, title);
        itemViewControllers.put(upgradeType, itemViewController);
        // row() closes the table row, so each upgrade takes its own line and the remove row added
        // later falls beneath them.
        itemHolder.add(itemViewController.root).padBottom(5).fillX().row();
    }

    /**
     * Laser, rocket and collateral cannons share the plain cannon's character art. Multiplexer
     * uses station-harvest, and an unlisted target throws.
     */
    private String resolveCharacterName(UpgradeTarget type) {
        switch (type) {
            case CANNON:
                return "cannon";
            case LASER_CANNON:
            case ROCKET_CANNON:
                return "cannon";
            case FREEZE_CANNON:
                return "freeze-cannon";
            case COLLATERAL_CANNON:
                return "cannon";
            case HARVESTER:
                return "harvester";
            case MULTIPLEXER:
                return "station-harvest";
            case WALL:
                return "wall";
            default: throw new IllegalStateException("Unknown upgrade target: " + type);
        }
    }

    /**
     * Template-bound close action; unlike internal closes, it reports the close to the close
     * listener.
     */
    @LmlAction
    void hide() {
        hide(true);
    }

    /**
     * Order matters. The closed event goes out while upgradeHandler is still set. The App-bus
     * handlers are removed before the listener runs, so nothing the listener triggers on that bus
     * reaches this popup. Only after that are rows disposed and the fields cleared.
     */
    private void hide(boolean callCloseListener) {
        if (!isShown()) {
            return;
        }

        if (callCloseListener) {
            // The closed event is dispatched before the close listener is called.
            UpgradePopupClosedEvent.dispatch(ctx.getEvents(), upgradeHandler.getUpgradeTarget(), upgradeHandler);
        }

        // Removes the App-bus subscriptions only. The context-bus ones stay, which keeps the popup
        // openable by a later ShowUpgradePopupEvent.
        App.inst().getEvents().removeHandler(this);

        if (callCloseListener) {
            closeListener.onUpgradePopupClosed();
        }

        for (int i = 0; i < itemViewControllers.size; i++) {
            itemViewControllers.getValueAt(i).dispose();
        }
        itemViewControllers.clear();

        upgradeHandler = null;
        closeListener = null;
        // Uses root before it is cleared below. Clearing root is what makes isShown false.
        hud.removeSpecialPopup(root, TAG);
        root = null;
    }

    @LmlAction
    void onRemoveClick() {
        toggleRemoveContent(true);

        BuildingRemoveBtnClickedEvent.dispatch(ctx.getEvents(), upgradeHandler.getBuildingData());
    }

    @LmlAction
    void onCancelRemoveClick() {
        toggleRemoveContent(false);
    }

    @LmlAction
    void onConfirmRemoveClick() {
        // Hiding clears the handler field, so keep a local reference.
        UpgradeHandler handler = upgradeHandler;
        // The public hide closes first, sending the closed event and calling the listener. Because
        // the App-bus handlers are gone by then, events raised while the building is removed no
        // longer reach this popup.
        hide();

        handler.remove();

        ctx.getSounds().playPressRemoveBuilding();
    }

    /**
     * true shows the confirmation content and hides the normal remove content; false does the
     * reverse. Exactly one of the two is visible.
     */
    private void toggleRemoveContent(boolean enabled) {
        removeContent.setVisible(!enabled);
        removeConfirmationContent.setVisible(enabled);
    }

    /**
     * Refreshes the remove value of the current building, then every row; needs upgradeHandler to
     * be set.
     */
    private void updateView() {
        lblRemoveValue.setText(FormattingUtils.formatMoney(upgradeHandler.getRemoveValue()));

        for (int i = 0; i < itemViewControllers.size; i++) {
            itemViewControllers.getValueAt(i).updateView();
        }
    }

    /**
     * One row for a single module upgrade. The class is an inner class so it can close the outer
     * popup and pass the outer building-level handler on to tryUpgrade.
     */
    public class UpgradeItemViewController extends LmlViewController {
        final Actor root;

        @LmlActor Image imgLockedBack;
        @LmlActor Image imgUpgradeIcon;
        @LmlActor Image imgUpgradeIconDisabled;
        @LmlActor Label lblMaxLevel;
        @LmlActor Button btnUnlock;
        @LmlActor Button btnUpgrade;
        @LmlActor Label lblUpgradePrice;

        @LmlActor HorizontalGroup upgradeBarsHolder;
        /**
         * Keys run from 0 to maxLevel - 1, one per level bar, so updateView can look bars up by
         * level index.
         */
        private final IntMap<UpgradeItemBarViewController> barControllers = new IntMap<UpgradeItemBarViewController>();

        private final Upgrade upgrade;
        private final GameContext ctx;
        /**
         * Shadows the outer field of the same name. This one is the per-type module handler, and
         * the building handler is reached through UpgradePopupViewController.this.
         */
        private final ModuleUpgradeHandler upgradeHandler;

        public UpgradeItemViewController(GameContext ctx, HudController hud, ModuleUpgradeHandler upgradeHandler,
                                         String imgName, String title) {
            super(hud.getViewControllers(), hud.getLmlParser());
            this.ctx = ctx;
            this.upgradeHandler = upgradeHandler;

            // Arguments on the shared parser are overwritten by each row. They must therefore be
            // set right before this row's own parse.
            lmlParser.getData().addArgument("ic-upgrade", imgName);
            lmlParser.getData().addArgument("title", title);

            root = LmlUtils.parseLmlTemplate(lmlParser, this, true, Gdx.files.internal("lml/game-hud/popup/upgrade/pu-upgrade-item.lml"));

            upgrade = upgradeHandler.getUpgrade();
            // One bar per level; bar i shows the improvement of level i + 1. With maxLevel 3, bars
            // 0, 1 and 2 get the tips for levels 1, 2 and 3.
            for (int i = 0; i < upgrade.getMaxLevel(); i++) {
                String tipText = "+" + upgradeHandler.getImprovePercent(i + 1) + "%";
                UpgradeItemBarViewController barController = new UpgradeItemBarViewController(hud, tipText);
                barControllers.put(i, barController);
                upgradeBarsHolder.addActor(barController.root);
            }

            // Sets the initial visibility, price and disabled state before the click listener
            // below reads btnUpgrade.isDisabled().
            updateView();
            // A click on the disabled upgrade button opens the shop instead.
            btnUpgrade.addCaptureListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!btnUpgrade.isDisabled()) return;

                    ShowShopPopupEvent.dispatch(ctx.getEvents(), true);
                    UpgradePopupViewController.this.hide();
                }
            });
        }

        @LmlAction
        void onUpgradeClick() {
            // Passes the context and the building-level handler to the module handler, then closes
            // the popup with the close listener.
            upgradeHandler.tryUpgrade(ctx, UpgradePopupViewController.this.upgradeHandler);
            UpgradePopupViewController.this.hide();
        }

        @LmlAction
        void onUnlockClick() {
            Gdx.app.debug(UpgradePopupViewController.TAG, "Unlock");
            ShowTechnologyPopupEvent.dispatch(ctx.getEvents());
            UpgradePopupViewController.this.hide();
        }

        public void updateView() {
            boolean isLocked = !upgradeHandler.isUnlocked();
            boolean isMaxLevel = upgrade.isMaxLevel();

            imgLockedBack.setVisible(isLocked);
            imgUpgradeIcon.setVisible(!isLocked);
            imgUpgradeIconDisabled.setVisible(isLocked);

            //#region Improvement bars
            for (int i = 0; i < barControllers.size; i++) {
                UpgradeItemBarViewController controller = barControllers.get(i);
                controller.setBarFull(!isLocked && i < upgrade.getCurrentLevel());
                controller.setBarTipVisible(!isLocked && i == upgrade.getCurrentLevel());
            }
            //#endregion

            GameSessionData sessionData = ctx.getSessionData();
            // The same rule as in addItemIfUnlocked: outside IDLE with construction mode off,
            // locked modules cannot be unlocked.
            boolean isNonUnlockableState = (sessionData.getGamePhase() != GamePhase.IDLE && !sessionData.isConstructionModeEnabled());

            lblMaxLevel.setVisible(isMaxLevel);
            // A locked module can show the unlock button only in a state that allows unlocking. At
            // max level none of the buttons appears, only the max-level label.
            btnUnlock.setVisible(!isMaxLevel && isLocked && !isNonUnlockableState);
            btnUpgrade.setVisible(!(isMaxLevel || isLocked));

            // Price text, colour and disabled state are refreshed only while an upgrade is
            // possible. Otherwise the upgrade button is hidden and they keep their old values.
            if (!isMaxLevel && !isLocked) {
                double price = upgradeHandler.getUpgradePrice();
                lblUpgradePrice.setText(FormattingUtils.formatRoundNumber(price));

                // The disabled flag set here is what makes the capture listener send the player to
                // the shop.
                boolean hasEnoughCoins = App.inst().getGameLogic().haveEnoughCoins(price);
                btnUpgrade.setDisabled(!hasEnoughCoins);
                lblUpgradePrice.setColor(hasEnoughCoins ? skin.getColor("yellow-light") : skin.getColor("crimson"));
            }
        }

        /**
         * Recomputes only affordability and price colour for the current price, not the price
         * text. Locked rows are skipped because their upgrade button is hidden.
         */
        public void onCoinsChanged() {
            if (upgradeHandler.isUnlocked()) {
                boolean hasEnoughCoins = App.inst().getGameLogic().haveEnoughCoins(upgradeHandler.getUpgradePrice());
                btnUpgrade.setDisabled(!hasEnoughCoins);
                lblUpgradePrice.setColor(hasEnoughCoins ? skin.getColor("yellow-light") : skin.getColor("crimson"));
            }
        }

        public ModuleUpgradeHandler getUpgradeHandler() {
            return upgradeHandler;
        }
    }

    /**
     * One level segment of a row. The full and empty images are toggled so exactly one shows, and
     * the tip container holds the level's improvement text.
     */
    class UpgradeItemBarViewController extends LmlViewController {
        final Actor root;

        @LmlActor Container barTipContent;
        @LmlActor Image imgBarFull;
        @LmlActor Image imgBarEmpty;
        @LmlActor Label lblBarTip;

        public UpgradeItemBarViewController(HudController hud, String tipText) {
            super(hud.getViewControllers(), hud.getLmlParser());

            root = LmlUtils.parseLmlTemplate(lmlParser, this, true, Gdx.files.internal("lml/game-hud/popup/upgrade/pu-upgrade-bar-item.lml"));
            // The tip text is fixed at construction; only its visibility changes later, through
            // setBarTipVisible.
            lblBarTip.setText(tipText);
        }

        public void setBarTipVisible(boolean visible) {
            barTipContent.setVisible(visible);
        }

        public void setBarFull(boolean fullBar) {
            imgBarEmpty.setVisible(!fullBar);
            imgBarFull.setVisible(fullBar);
        }
    }
}
