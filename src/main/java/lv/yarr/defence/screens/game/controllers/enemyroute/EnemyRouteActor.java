/*
 * Draws an animated enemy route as a row of sprites moving along a Catmull-Rom spline. The
 * constructor subscribes to the route component's signal, so each setMapNodes call runs
 * onEnemyRouteChanged. That method turns map nodes into tile-centre points, shifts points at turns
 * by a quarter tile and rebuilds the spline from pooled vectors. act advances a progress value,
 * and draw places one rotated sprite per spline span at that progress; drawDebug traces the same
 * spline in lines. Both drawing methods need at least two route points.
 */
package lv.yarr.defence.screens.game.controllers.enemyroute;

import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.soldatix.common.CommonUtils;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class EnemyRouteActor extends Actor {
    /**
     * One sprite per span between route points; draw floors (size - 1) times this value.
     */
    private static final float ELEMENTS_PER_SEGMENT = 1f;
    /**
     * Spans travelled per second, since act adds this times delta to elementProgress.
     */
    private static final float ELEMENT_SPEED = 1f; // Lower numbers - slower

    private static final Color elementColor = new Color(0xffffff80);

    private static final Pool<RoutePoint> routePointPool = Pools.get(RoutePoint.class);
    /**
     * Shared scratch vector for spline queries; each result is copied out before the next query
     * overwrites it.
     */
    private static final Vector2 tmpVec2 = new Vector2();

    private final EnemyRouteComponent cEnemyRoute;
    private final Array<RoutePoint> routePoints = new Array<>(true, 64);
    private final CatmullRomSpline<Vector2> splinePath = new CatmullRomSpline<>();

    private final TileLayerRenderSystem tileRenderSystem;
    private final TextureRegion elementRegion;
    private final float elementWidth;
    private final float elementHeight;
    /**
     * Position of every sprite within its own span, kept in [0, 1).
     */
    private float elementProgress = 0;

    public EnemyRouteActor(GameContext ctx, EnemyRouteComponent cEnemyRoute) {
        this.cEnemyRoute = cEnemyRoute;
        this.cEnemyRoute.mapNodesSignal.add(new Listener<EnemyRouteComponent>() {
            @Override
            public void receive(Signal<EnemyRouteComponent> signal, EnemyRouteComponent object) {
                onEnemyRouteChanged(object);
            }
        });

        tileRenderSystem = ctx.getSystem(TileLayerRenderSystem.class);

        elementRegion = DrawableUtils.getRegion(ctx, "game",
                ctx.getData().getSelectedMapType().resourcesPrefix + "enemy-route-element0");
        elementWidth = DrawableUtils.hudToWorld(elementRegion.getRegionWidth());
        elementHeight = DrawableUtils.hudToWorld(elementRegion.getRegionHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The modulo wraps the value so the sprites loop: 0.9 plus a 0.2 step gives 0.1.
        elementProgress = (elementProgress + ELEMENT_SPEED * delta) % 1f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With fewer than two points there is no span, and the division below would be by zero.
        if (routePoints.size < 2) return;

        Color color = getColor();
        // Tints the batch with the actor colour times the element colour, with parent alpha folded
        // into alpha so fades on the actor reach the sprites.
        batch.setColor(color.r * elementColor.r, color.g * elementColor.g,
                color.b * elementColor.b, color.a * elementColor.a * parentAlpha);

        int splineSegmentsCount = MathUtils.floor((routePoints.size - 1) * ELEMENTS_PER_SEGMENT);
        float deltaPerSegment = 1f / (splineSegmentsCount);
        for (int i = 0; i < splineSegmentsCount; i++) {
            // Sprite i sits at (i + progress) / spans: with 3 points and progress 0.5 the two
            // sprites are at u = 0.25 and 0.75, each moving through its own span.
            float u = deltaPerSegment * i + deltaPerSegment * elementProgress;
            splinePath.valueAt(tmpVec2, u);
            float x = tmpVec2.x;
            float y = tmpVec2.y;
            splinePath.derivativeAt(tmpVec2, u);
            // The tangent's angle in degrees turns the sprite to face along the route.
            float rotation = tmpVec2.angle();

            // The origin is at half size so the sprite is centred on the point and rotates about
            // its middle.
            batch.draw(elementRegion, x - elementWidth * 0.5f, y - elementHeight * 0.5f,
                    elementWidth * 0.5f, elementHeight * 0.5f, elementWidth, elementHeight,
                    1f, 1f, rotation);
        }
    }

    @Override
    public void drawDebug(ShapeRenderer shapes) {
        super.drawDebug(shapes);

        if (routePoints.size < 2) return;

        shapes.set(ShapeRenderer.ShapeType.Line);
        shapes.setColor(Color.YELLOW);
        // Three line pieces per route point: 4 points give 12 lines sampled from u = 0 to 1.
        int segmentCount = routePoints.size * 3;
        float dt = 1f / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            splinePath.valueAt(tmpVec2, i * dt);
            float startX = tmpVec2.x;
            float startY = tmpVec2.y;
            splinePath.valueAt(tmpVec2, (i + 1) * dt);
            shapes.line(startX, startY, tmpVec2.x, tmpVec2.y);
        }

    }

    private void onEnemyRouteChanged(EnemyRouteComponent cEnemyRoute) {
        // Old points go back to the pool before clearing; freeAll resets them, so none may be kept
        // after this.
        routePointPool.freeAll(this.routePoints);
        this.routePoints.clear();

        float tileSize = tileRenderSystem.getTileSize();

        Array<MapNode> mapNodes = cEnemyRoute.getMapNodes();
        int prevNodeDX = 0, prevNodeDY = 0;
        for (int i = 0; i < mapNodes.size; i++) {
            MapNode currNode = mapNodes.get(i);
            Vector2 worldPos = tileRenderSystem.getTileWorldPos(currNode.x, currNode.y, Align.center);
            // One point is added per node, so routePoints index i matches mapNodes index i, which
            // the lookup of the previous point relies on.
            RoutePoint routePoint = routePointPool.obtain().init(currNode, worldPos.x, worldPos.y);
            routePoints.add(routePoint);

            if (i > 0) {
                MapNode prevNode = mapNodes.get(i - 1);
                RoutePoint prevRoutePoint = routePoints.get(i - 1);

                int currNodeDX = CommonUtils.compare(currNode.x, prevNode.x);
                int currNodeDY = CommonUtils.compare(currNode.y, prevNode.y);

                // Zero deltas mean there was no earlier step, so at i = 1 nothing moves and the
                // first point is never shifted.
                if (prevNodeDX != 0 || prevNodeDY != 0) {
                    // prev turn direction
                    int signHorizontal = CommonUtils.compare(currNodeDX, prevNodeDX);
                    int signVertical = CommonUtils.compare(prevNodeDY, currNodeDY);

                    // shift the previous point when the route changes direction
                    if (prevNodeDX != currNodeDX || prevNodeDY != currNodeDY) {
                        // Only the previous point is moved, by a quarter tile per axis, so the
                        // last point stays at its tile centre.
                        prevRoutePoint.x += 0.25f * tileSize * signHorizontal;
                        prevRoutePoint.y += 0.25f * tileSize * signVertical;
                    }
                }

                prevNodeDX = currNodeDX;
                prevNodeDY = currNodeDY;
            }
        }

        // rebuild spline
        Pool<Vector2> pool = Pools.get(Vector2.class);
        // Vectors from the previous spline came from the pool and are returned here; controlPoints
        // is null before the first rebuild.
        if (splinePath.controlPoints != null) {
            for (int i = 0; i < splinePath.controlPoints.length; i++) {
                pool.free(splinePath.controlPoints[i]);
            }
        }
        // Two extra slots hold copies of the end points, as a non-continuous Catmull-Rom spline
        // needs a control point beyond each end: 4 route points give 6 control points and 3 spans.
        Vector2[] controlPoints = new Vector2[routePoints.size + 2];
        for (int i = 0; i < routePoints.size; i++) {
            RoutePoint routePoint = routePoints.get(i);
            controlPoints[i + 1] = pool.obtain().set(routePoint.x, routePoint.y);
        }
        controlPoints[0] = pool.obtain().set(controlPoints[1]);
        controlPoints[controlPoints.length - 1] = pool.obtain().set(controlPoints[controlPoints.length - 2]);
        splinePath.set(controlPoints, false);
    }

    /**
     * Pooled pair of a map node and its world position; reset drops the node reference when the
     * point is freed.
     */
    static class RoutePoint implements Pool.Poolable {
        private MapNode mapNode;
        float x = 0f, y = 0f;

        public RoutePoint init(MapNode mapNode, float x, float y) {
            this.mapNode = mapNode;
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public void reset() {
            mapNode = null;
            x = 0f;
            y = 0f;
        }
    }
}
