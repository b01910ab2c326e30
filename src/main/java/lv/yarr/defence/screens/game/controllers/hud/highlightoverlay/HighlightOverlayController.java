package lv.yarr.defence.screens.game.controllers.hud.highlightoverlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ShaderMimicActor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.lml.CommonLmlParser;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.soldatix.common.viewcontroller.ViewControllerManager;

/**
 * Draws a pulsing glow over highlighted actors. Each highlight is a {@link ShaderMimicActor} of the
 * target, drawn with the widget-highlight shader and additive blending on a layer of its own. HUD
 * highlights sit at the bottom of the "effectsAboveHud" group and popup highlights at the bottom
 * of "effectsAboveEverything", so tutorial arrows added to those groups stay on top of the glow.
 * <p>
 * update() moves every glow onto its target each frame, so targets may move, scroll or pump. A
 * glow is hidden while its target is hidden or off the stage, and the glow fades with the
 * target's ancestors. Highlights never take touches.
 */
public class HighlightOverlayController extends LmlViewController {
    private static final String TAG = HighlightOverlayController.class.getSimpleName();

    /** One fade-out-and-in cycle of a highlight added without a duration, in seconds. */
    private static final float DEFAULT_PULSE_DURATION = 1f;
    /** The glow's alpha at the dim end of a pulse. */
    private static final float MIN_PULSE_ALPHA = 0.35f;

    private final Array<Highlight> highlights = new Array<>();
    private final Vector2 tmpVec = new Vector2();

    private ShaderProgram shader;
    private Group hudLayer;
    private Group popupLayer;

    public HighlightOverlayController(ViewControllerManager viewControllers, CommonLmlParser lmlParser) {
        super(viewControllers, lmlParser);
    }

    @Override
    public void initialize(Group sceneRoot) {
        super.initialize(sceneRoot);

        shader = new ShaderProgram(Gdx.files.internal("shaders/default.vert"), Gdx.files.internal("shaders/widget-highlight.frag"));
        if (!shader.isCompiled()) {
            // The glow then falls back to the batch's default shader, still drawn additively.
            Gdx.app.error(TAG, "Highlight shader failed to compile: " + shader.getLog());
            shader.dispose();
            shader = null;
        }

        hudLayer = createLayer(sceneRoot, "effectsAboveHud");
        popupLayer = createLayer(sceneRoot, "effectsAboveEverything");

        // Highlights added before the view existed get the shader now; update() attaches them.
        for (Highlight highlight : highlights) {
            highlight.mimic.setShader(shader);
        }
    }

    /** Highlights the actor on the HUD layer with the default pulse. */
    public void addHighlight(Actor actor) {
        addHighlight(actor, DEFAULT_PULSE_DURATION);
    }

    /**
     * Highlights the actor on the HUD layer. pulseDuration is the length in seconds of one glow
     * cycle, bright to dim and back. Adding an actor that is already highlighted only changes its
     * pulse.
     */
    public void addHighlight(Actor actor, float pulseDuration) {
        add(actor, pulseDuration, false);
    }

    /** Does nothing for an actor that has no HUD highlight. */
    public void removeHighlight(Actor actor) {
        remove(actor, false);
    }

    /**
     * Highlights an actor inside a popup. The glow is drawn above the popups, so it is not covered
     * by the popup that holds the actor. pointUp says which way the tutorial's pointer faces; the
     * glow covers the actor itself and looks the same either way.
     */
    public void addPopupHighlight(Actor actor, boolean pointUp) {
        add(actor, DEFAULT_PULSE_DURATION, true);
    }

    /** Does nothing for an actor that has no popup highlight. */
    public void removePopupHighlight(Actor actor) {
        remove(actor, true);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        for (int i = 0; i < highlights.size; i++) {
            Highlight highlight = highlights.get(i);
            Group layer = highlight.popup ? popupLayer : hudLayer;
            if (layer == null) continue;

            if (highlight.mimic.getParent() != layer) {
                layer.addActor(highlight.mimic);
            }
            highlight.time += delta;
            sync(highlight, layer);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        for (Highlight highlight : highlights) {
            highlight.mimic.remove();
            highlight.mimic.setActor(null);
        }
        highlights.clear();

        if (hudLayer != null) hudLayer.remove();
        if (popupLayer != null) popupLayer.remove();
        hudLayer = null;
        popupLayer = null;

        if (shader != null) {
            shader.dispose();
            shader = null;
        }
    }

    private void add(Actor actor, float pulseDuration, boolean popup) {
        if (actor == null) return;

        Highlight highlight = find(actor, popup);
        if (highlight == null) {
            ShaderMimicActor mimic = new ShaderMimicActor(actor, shader);
            mimic.setTouchable(Touchable.disabled);
            // Stays hidden until the first update() has placed it on the target.
            mimic.setVisible(false);

            highlight = new Highlight(actor, mimic, popup);
            highlights.add(highlight);
        }
        highlight.pulseDuration = Math.max(pulseDuration, 0.1f);
        highlight.time = 0f;
    }

    private void remove(Actor actor, boolean popup) {
        Highlight highlight = find(actor, popup);
        if (highlight == null) return;

        highlights.removeValue(highlight, true);
        highlight.mimic.remove();
        highlight.mimic.setActor(null);
    }

    private Highlight find(Actor actor, boolean popup) {
        if (actor == null) return null;
        for (Highlight highlight : highlights) {
            if (highlight.target == actor && highlight.popup == popup) {
                return highlight;
            }
        }
        return null;
    }

    /**
     * Places the glow where the target is drawn, sized like the target. The target's own scale and
     * rotation are applied when the mimic draws it, so only its position is converted here.
     */
    private void sync(Highlight highlight, Group layer) {
        Actor target = highlight.target;
        ShaderMimicActor mimic = highlight.mimic;

        Group parent = target.getParent();
        if (target.getStage() == null || parent == null || !isShown(target)) {
            mimic.setVisible(false);
            return;
        }

        parent.localToStageCoordinates(tmpVec.set(target.getX(), target.getY()));
        layer.stageToLocalCoordinates(tmpVec);
        mimic.setBounds(tmpVec.x, tmpVec.y, target.getWidth(), target.getHeight());

        // Cosine pulse: full brightness at the start of each cycle, MIN_PULSE_ALPHA halfway.
        float phase = highlight.time / highlight.pulseDuration * MathUtils.PI2;
        float pulse = MIN_PULSE_ALPHA + (1f - MIN_PULSE_ALPHA) * (0.5f + 0.5f * MathUtils.cos(phase));
        mimic.getColor().a = pulse * ancestorsAlpha(target);
        mimic.setVisible(true);
    }

    /** True when the actor and all of its ancestors are visible. */
    private static boolean isShown(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (!a.isVisible()) return false;
        }
        return true;
    }

    /**
     * The product of the ancestors' alphas, which the target is drawn with in its own place. The
     * target's own alpha is applied by its draw.
     */
    private static float ancestorsAlpha(Actor actor) {
        float alpha = 1f;
        for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            alpha *= parent.getColor().a;
        }
        return alpha;
    }

    /**
     * Adds an untouchable layer as the first child of the named effects group, so everything added
     * to that group later is drawn above it. Without the group the layer goes on the root.
     */
    private static Group createLayer(Group root, String effectsGroupId) {
        Group layer = new Group();
        layer.setTransform(false);
        layer.setTouchable(Touchable.disabled);

        Group effects = root.findActor(effectsGroupId);
        if (effects != null) {
            effects.addActorAt(0, layer);
        } else {
            Gdx.app.error(TAG, "No '" + effectsGroupId + "' group, highlights go on the root");
            root.addActor(layer);
        }
        return layer;
    }

    private static class Highlight {
        final Actor target;
        final ShaderMimicActor mimic;
        final boolean popup;
        float pulseDuration;
        float time;

        Highlight(Actor target, ShaderMimicActor mimic, boolean popup) {
            this.target = target;
            this.mimic = mimic;
            this.popup = popup;
        }
    }
}
