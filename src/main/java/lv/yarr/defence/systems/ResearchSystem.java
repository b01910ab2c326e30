/*
 * Advances research timers for technologies and their upgrades, and completes each item through
 * game logic once its time runs out. Items in research are collected from game data at
 * construction and after a data reload, and added when state-change events report IN_RESEARCH.
 * Each update subtracts the elapsed seconds, completes and drops expired items, then checks
 * whether the hall research can finish. On construction and on resume, time passed since the last
 * played timestamp is applied as a single large update.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.defence.App;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.events.HallUpgradeCompleteEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.events.GameDataReloadedEvent;
import lv.yarr.defence.utils.GameDataUtil;

/**
 * A system that checks in-research upgrades checking their remaining time,
 * and sets them unlocked when remaining time comes to 0.00.
 */
public class ResearchSystem extends AppSystemAdapter implements EventHandler {

    /** An array contains all upgrades currently in research state. */
    private final Array<UpgradeNode> upgradesInResearch = new Array<>();

    /** An array contains all technologies currently in research state. */
    private final Array<TechnologyData> technologiesInResearch = new Array<>();

    public ResearchSystem() {
        // The handler is registered before init so later state changes are also tracked.
        App.inst().getEvents().addHandler(this,
                UpgradeResearchStateChangedEvent.class,
                TechnologyResearchStateChangedEvent.class,
                GameDataReloadedEvent.class);

        init(true);
    }

    /**
     * Upgrades are collected only under UNLOCKED technologies; a technology that is itself in
     * research has its upgrades skipped. Only the first init applies offline catch-up; a reload
     * does not.
     */
    private void init(boolean firstInit) {
        TechnologiesData technologiesData = App.inst().getGameData().getTechnologiesData();
        Array<TechnologyData> technologies = technologiesData.getTechnologiesData();

        for (TechnologyData<?> technologyData : technologies) {
            if (technologyData.getResearchState() == ResearchState.IN_RESEARCH) {
                technologiesInResearch.add(technologyData);
                continue;
            }
            if (technologyData.getResearchState() == ResearchState.UNLOCKED) {
                for (UpgradeData upgradeData : technologyData.getUpgrades()) {
                    if (upgradeData.getResearchState() == ResearchState.IN_RESEARCH) {
                        upgradesInResearch.add(new UpgradeNode(technologyData, upgradeData));
                    }
                }
            }
        }

        if (firstInit) {
            updateOnComeback();
        }
    }

    private void updateOnComeback() {
        long time = App.inst().getGameData().getLastPlayedTime();
        // A negative timestamp means no last played time is stored, so there is nothing to catch
        // up.
        if (time < 0) return;

        // For example, a last play 90 000 ms ago gives update(90f), which can finish several items
        // at once.
        long timeElapsedMs = TimeUtils.millis() - time;
        update(timeElapsedMs / 1000f);
    }

    @Override
    public void onResume() {
        updateOnComeback();
    }

    @Override
    public void update(float deltaTime) {

        // Updates upgrades.
        for (int i = upgradesInResearch.size - 1; i >= 0; i--) {
            UpgradeNode node = upgradesInResearch.get(i);
            UpgradeData upgradeData = node.upgradeData;

            float newTime = upgradeData.getResearchTimeLeft() - deltaTime;

            if (newTime < 0) {
                // Game logic must be non-null here; the node is removed only after the unlock call
                // returns.
                App.inst().getGameLogic().unlockUpgrade(node.technologyData, upgradeData);

                upgradesInResearch.removeIndex(i);

            } else {
                upgradeData.setResearchTimeLeft(newTime);
            }
        }

        // Updates technologies.
        for (int i = technologiesInResearch.size - 1; i >= 0; i--) {
            TechnologyData techData = technologiesInResearch.get(i);

            float newTime = techData.getResearchTimeLeft() - deltaTime;

            if (newTime < 0) {
                App.inst().getGameLogic().upgradeTech(techData);

                technologiesInResearch.removeIndex(i);

            } else {
                techData.setResearchTimeLeft(newTime);
            }
        }

        // Runs on every update, including offline catch-up and updates where nothing else changed.
        updateHallResearchState();
    }

    public void updateHallResearchState() {
        TechnologiesData technologiesData = App.inst().getGameData().getTechnologiesData();
        if (technologiesData.isHallUpgradeInResearchState()) {
            // The hall research finishes only when it is in research and
            // shouldCompleteHallResearch agrees; the whole state is then saved.
            if (technologiesData.shouldCompleteHallResearch()) {
                technologiesData.completeResearch();
                HallUpgradeCompleteEvent.dispatch(App.inst().getEvents());
                App.inst().getGameLogic().saveWholeState(false);
            }
        }
    }

    @Override
    public void handle(EventInfo info, EventParams eventParams) {
        if (info instanceof UpgradeResearchStateChangedEvent) {
            UpgradeResearchStateChangedEvent event = (UpgradeResearchStateChangedEvent) info;
            // Nodes are appended without checking for duplicates, so a repeated IN_RESEARCH event
            // for the same upgrade would track it twice.
            if (event.getData().getResearchState() == ResearchState.IN_RESEARCH) {
                // The owning technology is looked up from the upgrade type, because the event
                // carries only the upgrade.
                Technology technology = GameDataUtil.resolve(event.getData().getUpgradeType());
                TechnologyData technologyData = App.inst().getGameData().getTechnologiesData().getTechnologyData(technology);

                upgradesInResearch.add(new UpgradeNode(technologyData, event.getData()));
            }

        } else if (info instanceof TechnologyResearchStateChangedEvent) {
            TechnologyResearchStateChangedEvent event = (TechnologyResearchStateChangedEvent) info;
            if (event.getData().getResearchState() == ResearchState.IN_RESEARCH) {
                technologiesInResearch.add(event.getData());
            }

        } else if (info instanceof GameDataReloadedEvent) {
            // Both lists are cleared before rebuilding so nodes from the old data do not remain.
            upgradesInResearch.clear();
            technologiesInResearch.clear();

            init(false);
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
    }

    /** An upgrade in research together with the technology it belongs to. */
    static class UpgradeNode {
        TechnologyData technologyData;
        UpgradeData upgradeData;

        UpgradeNode(TechnologyData technologyData, UpgradeData upgradeData) {
            this.technologyData = technologyData;
            this.upgradeData = upgradeData;
        }
    }
}
