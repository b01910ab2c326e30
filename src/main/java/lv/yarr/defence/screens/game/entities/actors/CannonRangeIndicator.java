/*
 * Shows a cannon's range as a texture image and, optionally, an outlined circle drawn over it with
 * the shared ShapeRenderer. Drawing pauses the scene2d batch, draws the ring with the target
 * stage's camera, then restarts the batch. The batch must therefore be active when draw is called,
 * as scene2d ensures during a stage draw.
 */
package lv.yarr.defence.screens.game.entities.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.systems.RenderBatchHolderSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;

public class CannonRangeIndicator extends Image {
    private final ShapeRenderer shapeRenderer;
    private final Stage targetStage;
    private final Vector2 tmpVec2 = new Vector2();

    private boolean showRing = true;

    public CannonRangeIndicator(GameContext ctx, Stage targetStage) {
        super(DrawableUtils.getTexture(ctx, "cannon-range"));
        shapeRenderer = ctx.getSystem(RenderBatchHolderSystem.class).getShapeRenderer();
        this.targetStage = targetStage;
        setTouchable(Touchable.disabled);
    }

    /**
     * Defaults to the world stage, whose camera supplies the ring's projection.
     */
    public CannonRangeIndicator(GameContext ctx) {
        this(ctx, ctx.getSystem(WorldStageSystem.class).getStage());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible())
            return;

        // A zero or negative width skips both the image and the ring.
        if(getWidth()<=0f)
            return;

        super.draw(batch, parentAlpha);

        if(!showRing)
            return;

        // The batch must end before ShapeRenderer begins, and it is begun again before returning
        // so later actors can still draw.
        batch.end();

        float hw = getWidth()/2;

        Gdx.gl20.glLineWidth(4f);
        Gdx.gl20.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(targetStage.getCamera().combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // The ring uses the actor's tint, with alpha at 40% of the actor alpha times parentAlpha.
        shapeRenderer.setColor(1f * getColor().r, 1f * getColor().g, 1f * getColor().b, 0.4f * parentAlpha * getColor().a);

        // Local point (hw, hw) is the image center when the image is square; it is converted to
        // stage coordinates and the ring uses hw as its radius.
        localToStageCoordinates(tmpVec2.set(hw,hw));

        // Segment count grows with the ring's size in pixels
        shapeRenderer.circle(tmpVec2.x, tmpVec2.y, hw, (int) ((float) Math.cbrt(WorldStageSystem.PPU*hw) * 6f));

        shapeRenderer.end();
        Gdx.gl20.glDisable(GL20.GL_BLEND);

        batch.begin();
    }

    public boolean isShowRing() {
        return showRing;
    }

    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }
}
