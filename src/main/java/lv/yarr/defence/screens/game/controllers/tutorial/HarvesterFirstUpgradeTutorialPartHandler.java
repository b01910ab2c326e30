/*
 * Guides the player through unlocking the harvester production technology and then buying the
 * first production upgrade on a harvester. init subscribes to data events on the app-wide bus and
 * to UI and phase events on the game context bus, then tryStart waits for a harvester on the map,
 * a map level of at least startLevel and the IDLE phase. Until production is unlocked, it points
 * at the tech button and unlock button, tops coins up to 10 and cuts the research time to zero.
 * After unlock, it arrows the first harvester, points at its production upgrade and introduces the
 * harvester once its data changes. Any completed building upgrade, or removal of that harvester,
 * ends the part and undoes the HUD and camera locks; a Timer advanced in update runs every 0.2
 * second delay.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.events.BuildingDataChangedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.UpgradePopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.CommonBuildingNode;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.screens.game.events.TechnologyUpgradeUnlockedPopupClosedEvent;
import lv.yarr.defence.screens.game.events.UpgradePopupClosedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.upgrades.UpgradeTarget;

public class HarvesterFirstUpgradeTutorialPartHandler extends HudButtonsTutorialPartHandler
    implements EventHandler{

  private static final String TAG = HarvesterFirstUpgradeTutorialPartHandler.class.getSimpleName();

  /**
   * Runs every 0.2 second delay below; it advances only through update, so delayed actions wait on
   * the game loop.
   */
  private final Timer timer = new Timer();

  private final BottomHudViewController bottomHudViewController;
  /**
   * Minimum selected map level at which tryStart may begin this part.
   */
  private final int startLevel;

  /**
   * Guards startSpeedupPhase so repeated data changes on the chosen harvester introduce it only
   * once.
   */
  private boolean speedupPhaseStarted;

  /**
   * Arrow drawn above the chosen harvester; null when none is shown.
   */
  private Actor cannonArrow;
  /**
   * Production upgrade button in the harvester upgrade popup that is currently introduced, or
   * null.
   */
  private Actor upgradeBuildingButton;
  /**
   * Unlock button in the technology popup that is currently introduced, or null.
   */
  private Actor upgradeButton;
  /**
   * First harvester picked in startBuildPhase; while it is null, upgrade popup and removal events
   * are ignored.
   */
  private HarvesterData harvesterData;
  /**
   * Gates handle: until startTutorial or tryStartBuildingPhase sets it, only GamePhaseChangedEvent
   * has any effect.
   */
  private boolean isStarted = false;

  public HarvesterFirstUpgradeTutorialPartHandler(GameContext ctx,
                                                  HudController hudController,
                                                  TutorialPartHandler.Listener listener, int startLevel) {
    super(ctx, hudController.getTopHud(), TutorialPart.HARVESTER_TECH_UPGRADE, listener);
    bottomHudViewController = hudController.getBottomHud();
    this.startLevel = startLevel;
  }

  @Override
  public void init() {
    // Both subscriptions are removed in dispose and again in completed.
    App.inst().getEvents().addHandler(this,
            UpgradeResearchStateChangedEvent.class,
            BuildingDataChangedEvent.class,
            BuildingUpgradeCompletedEvent.class,
            BuildingRemovedEvent.class);
      ctx.getEvents().addHandler(this,
              ShowTechnologyPopupEvent.class,
              TechnologyPopupClosedEvent.class,
              GamePhaseChangedEvent.class,
              TechnologyUpgradeUnlockedPopupClosedEvent.class,
              ShowUpgradePopupEvent.class,
              UpgradePopupClosedEvent.class
      );

      // Checked right away so a session already in the right state does not wait for a phase
      // change.
      tryStart();
  }

  @Override
  public void handle(EventInfo eventInfo, EventParams eventParams) {
      // Handled before the isStarted check because a phase change is what can start this part.
      if (eventInfo instanceof GamePhaseChangedEvent) {
          tryStart();
      }
      if (isStarted) {
          if (eventInfo instanceof ShowTechnologyPopupEvent) {
              // If production is already in research or unlocked, the popup opens normally with
              // its close button left alone.
              if (!harvesterProductionAlreadyBought()) {
                  // Hiding close keeps the player in the popup until research begins;
                  // onResearchStateChangedEvent shows it again. The delay gives the popup time to
                  // build its views before the button lookup.
                  getTechnologyPopupViewController().setCloseVisible(false);
                  timer.start(0.2f, () ->
                          onTechPopupOpened()
                  );
              }
          } else if (eventInfo instanceof UpgradeResearchStateChangedEvent) {
              onResearchStateChangedEvent(((UpgradeResearchStateChangedEvent) eventInfo).getData());
              // Moves on only if the state is already UNLOCKED; otherwise the popup close handler
              // retries.
              tryStartBuildingPhase();
          } else if (eventInfo instanceof TechnologyPopupClosedEvent) {
              // Clears every pointer on close, then retries the building phase after the delay.
              stopIntroducingUnlockBtn();
              stopPointingToBuilding();
              helper.stopIntroducingEntity();
              timer.start(0.2f, () ->
                      tryStartBuildingPhase());
          } else if (eventInfo instanceof BuildingDataChangedEvent) {
            // Identity check: only a change to the chosen harvester object starts the speedup
            // phase, and only once.
            if (!speedupPhaseStarted && harvesterData == ((BuildingDataChangedEvent) eventInfo).getBuildingData()) {
              startSpeedupPhase(harvesterData);
            }
          } else if (eventInfo instanceof BuildingUpgradeCompletedEvent) {
              completed();
          } else if (eventInfo instanceof ShowUpgradePopupEvent) {
              if (harvesterData != null) {
                  // Only harvester upgrade popups get the pointer, after the same 0.2 second
                  // delay.
                  if (((ShowUpgradePopupEvent) eventInfo).getUpgradeHandler().getUpgradeTarget() == UpgradeTarget.HARVESTER) {
                      timer.start(0.2f, new Timer.Listener() {
                          @Override
                          public void onTimeUp() {
                              pointToUpgrade();
                          }
                      });
                  }
              }
          } else if (eventInfo instanceof UpgradePopupClosedEvent) {
              if (harvesterData != null) {
                  if (((UpgradePopupClosedEvent) eventInfo).getUpgradeTarget() == UpgradeTarget.HARVESTER) {
                      stopPointingToUpgrade();
                  }
              }
          } else if (eventInfo instanceof BuildingRemovedEvent) {
              if (harvesterData != null) {
                  if (((BuildingRemovedEvent) eventInfo).getBuildingData() == harvesterData) {
                      completed();
                  }
              }
          } else if (eventInfo instanceof TechnologyUpgradeUnlockedPopupClosedEvent) {
            // Closing the unlocked-upgrade popup also hides the technology popup.
            getTechnologyPopupViewController().hide();
          }
      }
  }

  @Override
  public void dispose() {
    App.inst().getEvents().removeHandler(this);
    ctx.getEvents().removeHandler(this);
  }

    private void onResearchStateChangedEvent(UpgradeData data) {
        // Only a move into IN_RESEARCH matters; every other transition is ignored.
        if (data.getResearchState() != ResearchState.IN_RESEARCH) {
            return;
        }

        stopIntroducingUnlockBtn();
        // Sets the remaining research time of the production view to zero, so the player does not
        // wait for research.
        getTechnologyPopupViewController()
                .findUpgradeViewController(Technology.HARVESTER, HarvesterUpgradeType.PRODUCTION).forceTimeLeft(0f);

        getTechnologyPopupViewController().setCloseVisible(true);
    }

    private void tryStart() {
        // With no harvester on the map, nothing starts; a later GamePhaseChangedEvent retries.
        if (ctx.getData().getSelectedMapData().countBuildings(BuildingType.HARVESTER, true) == 0) {
            return;
        }

        // With startLevel 3, a map at level 2 keeps waiting, and so does level 3 outside the IDLE
        // phase.
        if (ctx.getData().getSelectedMapData().getLevel() >= startLevel &&
                ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            // If production is already unlocked, the tech steps are skipped and the delayed call
            // goes straight to pointing at the harvester.
            if (!harvesterProductionUnlocked()) {
                startTutorial();
            }
            timer.start(0.2f, () ->
                    tryStartBuildingPhase());

            // After starting, phase changes are no longer needed; the camera stays at y 0 and the
            // mission button stays hidden until completed reverses both.
            ctx.getEvents().removeHandler(this, GamePhaseChangedEvent.class);
            WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
            cameraSystem.setY(0);
            cameraSystem.setBlockY(true);
            helper.setMissionBtnHide(true);
        }
    }

    private void startTutorial() {
        helper.introduceTechBtn();
        // Restricts the technology popup to the harvester tech; completed resets this with null
        // and re-enables the bottom HUD buildings.
        ctx.getSystem(HudController.class).getViewControllers()
                .get(TechnologyPopupViewController.class).setShowOnlyTech(Technology.HARVESTER);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);
        isStarted = true;
        setStarted();
    }

    private void tryStartBuildingPhase() {
        // May run several times (timer, research event, popup close); it returns until production
        // is UNLOCKED.
        if (!harvesterProductionUnlocked()) {
            return;
        }

        isStarted = true;
        setStarted();
        startBuildPhase();
    }

    private void startBuildPhase() {
        Array<HarvesterData> harvesters = ctx.getData().getSelectedMapData().getHarvesters();
        // With no harvester data, the part ends at once.
        if (harvesters.size == 0) {
            completed();
            return;
        }

        harvesterData = harvesters.first();

        HarvesterController harvesterController = ctx.getSystem(HarvesterController.class);
        HarvesterController.HarvesterNode node = harvesterController.findHarvester(harvesterData);
        Entity entity = node.getEntity();

        float tileSize = ctx.getSystem(TileLayerRenderSystem.class).getTileSize();

        Vector2 building = new Vector2();
        PositionComponent.get(entity).get(building);
        // Places the arrow three tiles above the harvester, e.g. 96 units with a tile size of 32,
        // then converts it to HUD coordinates.
        building.add(0f, 3f * tileSize);
        helper.gameToHudCoordinates(building);

        // Removes any earlier arrow so repeated build phase calls do not stack arrows.
        stopPointingToBuilding();
        cannonArrow = helper.createArrow(building.x, building.y, 0f);
        helper.getEffectsAboveHud().addActor(cannonArrow);

        node.showUpgradeTipForce();
    }

    private void stopPointingToBuilding() {
        if (cannonArrow != null) {
            helper.getEffectsAboveHud().removeActor(cannonArrow);
            cannonArrow = null;
        }
    }

    private void pointToUpgrade() {
        // Guarantees the 10 coins that the price override below asks for: 4 coins become 10, while
        // 25 stay 25.
        if (ctx.getData().getSelectedMapData().getCoins() < 10) {
            ctx.getData().getSelectedMapData().setCoins(10);
        }

        final UpgradePopupViewController upgradePopupController = ctx.getSystem(HudController.class)
            .getViewControllers()
            .get(UpgradePopupViewController.class);
        // The popup may have closed during the 0.2 second delay.
        if (!upgradePopupController.isShown()) return;

        UpgradePopupViewController.UpgradeItemViewController firstUpgrade = upgradePopupController
                .findUpgradeController(HarvesterUpgradeType.PRODUCTION);
        // Fixes the next price at 10; updateView makes the popup show the new price.
        firstUpgrade.getUpgradeHandler().setNextPriceOverride(10);
        firstUpgrade.updateView();

        upgradeBuildingButton = ctx.getSystem(HudController.class).getViewControllers()
            .get(UpgradePopupViewController.class)
            .findUpgradeButton(HarvesterUpgradeType.PRODUCTION);

        if (upgradeBuildingButton == null) return;

        helper.introducePopupActor(upgradeBuildingButton);
    }

    private void stopPointingToUpgrade() {
        if (upgradeBuildingButton != null) {
            helper.stopIntroducingActor(upgradeBuildingButton, true);
            upgradeBuildingButton = null;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // The tutorial timer advances after the base class update.
        timer.update(deltaTime);
    }

    protected void startSpeedupPhase(BuildingData buildingData) {
      speedupPhaseStarted = true;

      // Removes the building arrow and upgrade pointer before the harvester is introduced instead.
      stopPointingToBuilding();
      stopPointingToUpgrade();

      HarvesterController controller = ctx.getSystem(HarvesterController.class);
      CommonBuildingNode node = controller.findHarvester((HarvesterData)buildingData);
      helper.scheduleDeactivationTimerStop(node);
      // Introduces the harvester entity with an arrow offset two tiles on y.
      helper.introduceEntityWithArrow(node.getEntity(), 0, helper.getTileSize() * 2);
    }


    @Override
    public void completed() {
        // Reverses the camera lock, HUD restrictions and hidden mission button set up in tryStart
        // and startTutorial.
        ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);
        ctx.getSystem(HudController.class).getViewControllers()
                .get(TechnologyPopupViewController.class).setShowOnlyTech(null);
        helper.setMissionBtnHide(false);
        helper.stopIntroducingEntity();
        // Highlights the mission button only in the IDLE phase.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            helper.topHud.highlightMissionButton();
        }
        getTechnologyPopupViewController().setCloseVisible(true);
        stopPointingToBuilding();
        stopPointingToUpgrade();


        // Unsubscribes before super.completed so no later event reaches this handler.
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);

        super.completed();
    }



    private void stopIntroducingUnlockBtn() {
        if (upgradeButton != null) {
            helper.stopIntroducingActor(upgradeButton, true);
            upgradeButton = null;
        }
    }

    private boolean harvesterProductionAlreadyBought() {
        // Any state other than LOCKED counts as bought, so IN_RESEARCH does too;
        // harvesterProductionUnlocked needs UNLOCKED exactly.
        return ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER)
                .getUpgradeData(HarvesterUpgradeType.PRODUCTION).getResearchState() != ResearchState.LOCKED;
    }

    private boolean harvesterProductionUnlocked() {
        return ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER)
                .getUpgradeData(HarvesterUpgradeType.PRODUCTION).getResearchState() == ResearchState.UNLOCKED;
    }

    private void onTechPopupOpened() {
        // Checked again because the state may have changed during the 0.2 second delay.
        if (harvesterProductionAlreadyBought()) {
            return;
        }

        helper.stopIntroducingTechBtn();
        upgradeButton = getTechnologyPopupViewController()
                .findUpgradeButton(Technology.HARVESTER, HarvesterUpgradeType.PRODUCTION);

        // Tops coins up to 10; updateUnlockButton then refreshes the button for the new balance.
        if (ctx.getData().getSelectedMapData().getCoins() < 10) {
            ctx.getData().getSelectedMapData().setCoins(10);
        }

        getTechnologyPopupViewController()
                .findUpgradeViewController(Technology.HARVESTER, HarvesterUpgradeType.PRODUCTION).updateUnlockButton();
        if (upgradeButton != null) {
            helper.introducePopupActor(upgradeButton, true);
        }
    }

    private TechnologyPopupViewController getTechnologyPopupViewController() {
        // Looked up on each call rather than stored in a field.
        return ctx.getSystem(HudController.class).getViewControllers()
                .get(TechnologyPopupViewController.class);
    }
}
