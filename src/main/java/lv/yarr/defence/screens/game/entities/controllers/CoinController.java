/*
 * Turns SpawnCoinsEvent values into a small stack of coin entities near the given point and moves
 * each coin into the HUD once it is collected. Manual coins are collected when the pointer enters
 * them or touches them; auto-collect coins are queued and added to the engine one per timer tick,
 * then collected on a later main-loop pass. Collecting moves the coin actor from the world group
 * into the HUD effects group, converting its position through screen coordinates. It then animates
 * the coin toward the HUD coin icon, credits the coin's value to the game logic, plays a sound and
 * removes the entity. The HUD controller is looked up lazily on the first collection.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.Timer;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.entities.components.CoinComponent;
import lv.yarr.defence.screens.game.entities.events.SpawnCoinsEvent;
import lv.yarr.defence.screens.game.entities.producers.CoinProducer;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class CoinController extends PoolableNodeIteratingSystem<CoinController.Node> implements EventHandler<EntityEventParams> {

    private static final Family family = Family.all(CoinComponent.class).get();

    private final GameContext ctx;

    private HudController hudController;
    private WorldGroupSystem worldGroupSystem;
    private EntityActionSystem entityActionSystem;
    private Stage hudStage;

    private final Vector2 tmpVec2 = new Vector2();

    /**
     * The value of one event is split over at most this many visible coins, or over the increased
     * count when the event asks for more visuals.
     */
    private static final int MAX_COINS_IN_STACK = 5;
    private static final int MAX_COINS_IN_STACK_INCREASED = 8;
    /**
     * Delay between adding queued auto-collect coins to the engine, so that they appear one after
     * another instead of all at once.
     */
    private static final float SPAWN_COIN_DELAY = 0.01f;
    /**
     * Holds only auto-collect coins that have been created but not yet added to the engine; coins
     * are taken from the front, in creation order.
     */
    private final Array<Entity> spawnQueue = new Array<Entity>();
    private final Timer spawnTimer = new Timer();
    private final SpawnCoinListener spawnCoinListener = new SpawnCoinListener();
    /**
     * Each coin is offset by a random amount of up to one unit on each axis so that a stack does
     * not draw as a single coin.
     */
    private static final float COIN_POS_DEVIATION = 1f;

    public CoinController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        hudStage = engine.getSystem(HudStageSystem.class).getStage();
        worldGroupSystem = engine.getSystem(WorldGroupSystem.class);
        entityActionSystem = engine.getSystem(EntityActionSystem.class);

        ctx.getEvents().addHandler(this, SpawnCoinsEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EntityEventParams entityEventParams) {
        if (eventInfo instanceof SpawnCoinsEvent) {
            SpawnCoinsEvent event = ((SpawnCoinsEvent) eventInfo);

            // The stack size is either 5 or 8, and the split below depends on it.
            int maxCoinsInStack = MAX_COINS_IN_STACK;
            if (event.isIncreaseVisualCoinsAmount()){
                maxCoinsInStack = MAX_COINS_IN_STACK_INCREASED;
            }

            float x = event.getX();
            float y = event.getY();
            double amount = event.getValue();
            // Below 1000, coin values are whole numbers: the amount is rounded, and a rounded
            // value of 0 (for example 0.4) creates no coins.
            if (amount < 1000.0) {
                long amountLong = Math.round(amount);
                if (amountLong >= maxCoinsInStack) { // If the value is high enough - create a full stack of coins
                    // With an amount of 23 and a stack of 5, each of the first four coins is worth
                    // 4 (23 / 5 in integer division).
                    long valuePerCoin = amountLong / maxCoinsInStack;
                    for (int i = 0; i < maxCoinsInStack - 1; i++) {
                        createCoin(x, y, valuePerCoin, event.isAutoCollect());
                    }
                    // The last coin takes the remainder so that the total is exact: 23 - 4 * 4 =
                    // 7.
                    long amountLeft = amountLong - valuePerCoin * (maxCoinsInStack - 1);
                    createCoin(x, y, amountLeft, event.isAutoCollect());
                } else { // Otherwise create just that many coins
                    // For example, an amount of 3 with a stack of 5 gives three coins worth 1
                    // each.
                    for (int i = 0; i < amountLong; i++) {
                        createCoin(x, y, 1, event.isAutoCollect());
                    }
                }
            } else {
                // From 1000 up, the value is split evenly as a double with no rounding, so 2500
                // with a stack of 5 gives five coins worth 500.
                double valuePerCoin = amount / maxCoinsInStack;
                for (int i = 0; i < maxCoinsInStack; i++) {
                    createCoin(x, y, valuePerCoin, event.isAutoCollect());
                }
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // The spawn timer advances on the same delta as the system, and that drives
        // SpawnCoinListener.
        spawnTimer.update(deltaTime);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        // The handler is removed before the base class is detached, so no SpawnCoinsEvent can
        // create coins while the system is leaving the engine.
        ctx.getEvents().removeHandler(this, SpawnCoinsEvent.class);
        super.removedFromEngine(engine);
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
    }

    @Override
    protected void initializeNode(Entity entity, final Node node) {
        node.init(entity);

        if (node.cCoin.isAutoCollect()) {
            // Collection of an auto-collect coin is posted to a later main-loop pass rather than
            // run inside node initialisation.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    collect(node);
                }
            });
        } else {
            // Hovering over a coin or touching it collects it; collect clears these listeners and
            // disables touch, so a coin can be collected only once.
            node.actor.addListener(new InputListener() {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    collect(node);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    collect(node);
                    // Returning false means this listener does not keep handling the touch after
                    // the touch-down.
                    return false;
                }
            });
        }
    }

    /**
     * Auto-collect coins are queued for timed adding, while other coins join the engine at once.
     */
    private void createCoin(float x, float y, double value, boolean autoCollect) {
        Entity coinEntity = CoinProducer.create(ctx,
                x + MathUtils.random(-COIN_POS_DEVIATION, COIN_POS_DEVIATION),
                y + MathUtils.random(-COIN_POS_DEVIATION, COIN_POS_DEVIATION),
                value, autoCollect);

        if (autoCollect) {
            spawnQueue.add(coinEntity);
            scheduleSpawn();
        } else {
            getEngine().addEntity(coinEntity);
        }
    }

    private void collect(final Node node) {
        // Touch is disabled and the listeners are removed first, so that a second enter or touch
        // event cannot start a second collection.
        node.actor.setTouchable(Touchable.disabled);
        node.actor.clearListeners();

        SizeComponent cHudSize = SizeComponent.get(node.entity);

        // Resolve coin position
        tmpVec2.set(node.actor.getX(Align.center), node.actor.getY(Align.center));
        // The coin's centre goes from its parent's local space to the world stage, then to screen,
        // then into HUD stage coordinates, so the coin stays at the same place on screen when it
        // changes groups.
        node.actor.getParent().localToStageCoordinates(tmpVec2);
        node.actor.getStage().stageToScreenCoordinates(tmpVec2);
        hudStage.screenToStageCoordinates(tmpVec2);

        // Remove from gameplay world
        worldGroupSystem.removeEntity(node.entity);

        // Tune scale
        cHudSize.set(cHudSize.getWidth() * WorldStageSystem.PPU,
                cHudSize.getHeight() * WorldStageSystem.PPU);

        // Put into HUD coordinates
        PositionComponent posComponent = PositionComponent.get(node.entity);
        posComponent.set(tmpVec2);

        // The coin actor is reparented into the HUD effects group, so its position from here on is
        // in HUD space.
        final HudController hudController = getHudController();
        final Group effectsAboveHud = hudController.getEffectsAboveHud();
        effectsAboveHud.addActor(node.actor);
        Image coinActor = hudController.getCoinActor();
        tmpVec2.set(coinActor.getX(Align.center), coinActor.getY(Align.center));
        // The target is the centre of the HUD coin icon, converted to its stage coordinates;
        // tmpVec2 is reused because the start position has already been stored in the
        // PositionComponent.
        coinActor.getParent().localToStageCoordinates(tmpVec2);

        // Runs when the move finishes: credits the coin's own value, takes the actor out of the
        // effects group and plays the counter sound.
        Runnable executeAfter = new Runnable() {
            @Override
            public void run() {
                collectCoins(node.cCoin.getValue());
                effectsAboveHud.removeActor(node.actor);
                ctx.getSounds().playCoinReachCounter();
            }
        };
        // The 0.4 s move, the credit and the removal run in sequence, so the coins are credited
        // only after the coin reaches the icon.
        entityActionSystem.addAction(node.entity, Actions.sequence(
                ActionsSpatial.moveTo(tmpVec2.x, tmpVec2.y, 0.4f, Interpolation.sineIn),
                Actions.run(executeAfter),
                Actions.removeEntity(getEngine())));
    }

    private void collectCoins(double amount) {
        // The value is passed as a double, which keeps the fractional values of coins created from
        // large amounts.
        App.inst().getGameLogic().changeCoins(amount, AnalyticsEvents.SoftEarn.Source.MAP_COINS);
    }

    private HudController getHudController() {
        // Fetched on first use instead of in addedToEngine.
        if (hudController == null) {
            hudController = ctx.getSystem(HudController.class);
        }
        return hudController;
    }

    static class Node implements Pool.Poolable {
        private Entity entity;
        private CoinComponent cCoin;
        private Image actor;

        public void init(Entity entity) {
            this.entity = entity;
            this.cCoin = CoinComponent.get(entity);
            ActorComponent cActor = ActorComponent.get(entity);
            // The cast requires every coin entity's actor to be an Image.
            this.actor = (Image) cActor.getActor();
        }

        @Override
        public void reset() {
            // References are cleared when the node returns to the pool, so the pooled node no
            // longer refers to the removed entity.
            entity = null;
            cCoin = null;
            actor = null;
        }
    }

    private void scheduleSpawn() {
        // Starts the timer only when it is idle, so coins created in quick succession share one
        // timer instead of restarting it.
        if (!spawnTimer.isRunning()) {
            spawnTimer.start(SPAWN_COIN_DELAY, spawnCoinListener);
        }
    }

    private class SpawnCoinListener implements Timer.Listener {
        @Override
        public void onTimeUp() {
            // Adds the oldest queued coin; the queue is never empty here because every schedule
            // follows an add, and each tick removes one entry.
            Entity nextEntity = spawnQueue.removeIndex(0);
            getEngine().addEntity(nextEntity);

            // Asks for another tick while coins remain, so a stack of five is added over five
            // delays.
            if (spawnQueue.size > 0) {
                scheduleSpawn();
            }
        }
    }
}
