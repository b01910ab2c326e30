package lv.yarr.defence.logic;

import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.ElementsDistribution;
import lv.yarr.defence.data.shop.ShopChestItemType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.Play;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * How rewarded elements are shared out: by the visual type rows of a distribution first, then
 * evenly over the technologies of a visual type, never past what a technology can still take
 * (the elements of its levels from its default level up, less what it holds).
 */
public class GameLogicElementsTest {
    /** The common chest: every row gives everything to one visual type, common first. */
    private static final ElementsDistribution COMMON_FIRST = Const.CHEST_ELEMENTS_DISTRIBUTION.get(ShopChestItemType.COMMON);
    /** CANNON's elements from its default level 4 up, and WALL's only level. */
    private static final int CANNON_ROOM = 7875, WALL_ROOM = 20;

    private App app;

    @Before
    public void boot() {
        app = Play.bootPlayed();
    }

    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    private static ObjectIntMap<Technology> map(Object... technologyAmounts) {
        ObjectIntMap<Technology> map = new ObjectIntMap<>();
        for (int i = 0; i < technologyAmounts.length; i += 2) {
            map.put((Technology) technologyAmounts[i], (Integer) technologyAmounts[i + 1]);
        }
        return map;
    }

    @Test
    public void aTechnologyTakesNoMoreThanItsRoomAndTheRestGoesToItsVisualTypeMate() {
        ObjectIntMap<Technology> shared = app.getGameLogic().distributeElements(100, COMMON_FIRST);

        assertEquals(WALL_ROOM, shared.get(Technology.WALL, 0));
        assertEquals(100 - WALL_ROOM, shared.get(Technology.CANNON, 0));
        assertEquals(0, shared.get(Technology.HARVESTER, 0));
    }

    @Test
    public void whatAFullVisualTypeCannotTakeGoesToTheNextRow() {
        app.getGameLogic().addElements(map(Technology.CANNON, CANNON_ROOM, Technology.WALL, WALL_ROOM));

        ObjectIntMap<Technology> shared = app.getGameLogic().distributeElements(10, COMMON_FIRST);

        assertEquals(0, shared.get(Technology.CANNON, 0));
        assertEquals(0, shared.get(Technology.WALL, 0));
        assertEquals(5, shared.get(Technology.FREEZE_CANNON, 0));
        assertEquals(5, shared.get(Technology.HARVESTER, 0));
    }
}
