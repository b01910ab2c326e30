/*
 * Shows the selected map's current wave level and the three levels after it, with a tag under a
 * slot when a boss, a land unlock or a portal falls on that level. The constructor looks up four
 * level labels and four label groups by actor name, subscribes to level and exploration-level
 * change events, and draws once. Each event redraws everything through updateView, which chains
 * findNextPointOfInterest lookups across the slots. dispose drops the event subscription.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.LevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.entities.controllers.WaveGenerator;

public class LevelWidgetController implements EventHandler {

    private final GameContext ctx;

    private final Container root;
    private final Label labelLevelCurrent;
    private final Label labelLevelNext;
    private final Label labelLevelAfterNext;
    private final Label labelLevelFuture;

    private final LabelGroupController currentLabelGroup;
    private final LabelGroupController nextLabelGroup;
    private final LabelGroupController afterNextLabelGroup;
    private final LabelGroupController futureLabelGroup;
    /**
     * Slots in display order: index i stands for wave level current + i in updateView, and the
     * last entry is filled separately as the future slot.
     */
    private final Array<LabelGroupController> labelGroupControllers;

    private final WaveGenerator waveGenerator;

    public LevelWidgetController(GameContext ctx, Container root) {
        this.ctx = ctx;
        this.root = root;

        labelLevelCurrent   = root.findActor("levelLabel0");
        labelLevelNext      = root.findActor("levelLabel1");
        labelLevelAfterNext = root.findActor("levelLabel2");
        labelLevelFuture    = root.findActor("levelLabel3");

        currentLabelGroup   = new LabelGroupController(root.findActor("labelGroup0"));
        nextLabelGroup      = new LabelGroupController(root.findActor("labelGroup1"));
        afterNextLabelGroup = new LabelGroupController(root.findActor("labelGroup2"));
        futureLabelGroup    = new LabelGroupController(root.findActor("labelGroup3"));

        labelGroupControllers = new Array<>();
        labelGroupControllers.add(currentLabelGroup);
        labelGroupControllers.add(nextLabelGroup);
        labelGroupControllers.add(afterNextLabelGroup);
        labelGroupControllers.add(futureLabelGroup);

        App.inst().getEvents().addHandler(this, LevelChangedEvent.class, ExplorationLevelChangedEvent.class);

        // Must be set before updateView below, because findNextPointOfInterest asks it for boss
        // levels.
        waveGenerator = ctx.getSystem(MissionPhaseController.class).getWaveGenerator();

        updateView();
    }

    public void setVisible(boolean visible) {
        root.setVisible(visible);
    }

    /**
     * The first three slots show fixed levels and show a tag only when the pending point of
     * interest lands exactly on that level; the search then restarts one level later. The fourth
     * slot shows whatever is still pending. Example: at current 10, if the generator reports boss
     * 11 for level 10 and boss 20 for level 12, and land unlocks at 15: slot 0 hidden, slot 1
     * BOSS, slot 2 hidden, slot 3 shows 15 LAND.
     */
    private void updateView() {
        final int currentWaveLvl = ctx.getData().getSelectedMapData().getLevel();
        labelLevelCurrent.setText(currentWaveLvl);
        labelLevelNext.setText(currentWaveLvl + 1);
        labelLevelAfterNext.setText(currentWaveLvl + 2);

        PointOfInterestData data = findNextPointOfInterest(currentWaveLvl);
        for (int i = 0; i < labelGroupControllers.size - 1; i++) {
            final LabelGroupController powerLabelController = labelGroupControllers.get(i);
            final int powerUpLvl = data.level;
            if (powerUpLvl == currentWaveLvl + i) {
                powerLabelController.setVisible(true);
                powerLabelController.setContent(data);
                // Searching from the next level moves past this point of interest: a used land
                // level L fails the check L >= L + 1, so the boss is picked next.
                data = findNextPointOfInterest(currentWaveLvl + i + 1);
            } else {
                powerLabelController.setVisible(false);
            }
        }
        // Unlike the fixed offsets above, this label takes the point of interest's own level,
        // which can be any distance ahead.
        labelLevelFuture.setText(data.level);
        futureLabelGroup.setVisible(true);
        futureLabelGroup.setContent(data);
    }

    /**
     * Land wins when its unlock level is at or after forWaveLevel and no later than the next boss,
     * so a tie goes to land; otherwise the boss is returned. Example: unlock level 15 and next
     * boss 20 give LAND at 15 for forWaveLevel 12, but BOSS at 20 for forWaveLevel 16.
     */
    private PointOfInterestData findNextPointOfInterest(int forWaveLevel) {
        final MapData mapData = ctx.getData().getSelectedMapData();
        final int explorationLvl = mapData.getExplorationLvl();
        final int nextLandUnlockLvl = GameMath.getLevelRequiredToUnlockLand(explorationLvl + 1);
        final boolean nextLandIsPortal = mapData.getNextSpawnLandIndex() == explorationLvl;
        final int nextBossLvl = waveGenerator.findNextBossLevel(forWaveLevel);

        final PointOfInterestData poiData = new PointOfInterestData();

        if (nextLandUnlockLvl >= forWaveLevel && nextLandUnlockLvl <= nextBossLvl) {
            poiData.type = nextLandIsPortal? PointOfInterestType.PORTAL : PointOfInterestType.LAND;
            poiData.level = nextLandUnlockLvl;
        } else {
            poiData.type = PointOfInterestType.BOSS;
            poiData.level = nextBossLvl;
        }

        return poiData;
    }

    /**
     * The event data is ignored; any subscribed event just redraws from the current map data.
     */
    @Override
    public void handle(EventInfo info, EventParams rawParams) {
        updateView();
    }

    /**
     * Without this call the handler stays subscribed and keeps redrawing.
     */
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
    }

    private class LabelGroupController {
        private final Container root;
        private final Label label;

        public LabelGroupController(Container root) {
            this.root = root;
            label = root.findActor("label");
        }

        public void setVisible(boolean visible) {
            root.setVisible(visible);
        }

        public void setContent(PointOfInterestData data) {
            String text;
            switch (data.type) {
                case PORTAL: text = "PORTAL"; break;
                case LAND:   text = "LAND";   break;
                case BOSS:   text = "BOSS";   break;
                default: throw new IllegalStateException();
            }
            label.setText(text);
        }
    }

    private class PointOfInterestData {
        public int level;
        public PointOfInterestType type;
    }

    private enum PointOfInterestType {PORTAL, LAND, BOSS}
}
