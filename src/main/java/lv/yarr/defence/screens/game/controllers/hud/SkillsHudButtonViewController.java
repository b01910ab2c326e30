/*
 * One skill button: it picks the icon and range-image names from the skill type, parses the button
 * template and replaces the active icon with a radial drawable that shows cooldown. skillUsed
 * starts a cooldown taken from GameMath and update counts it down and redraws the sweep.
 * updateView works out the icon look and whether the shared drag listener stays attached from
 * usages, force-disable, cooldown and input restriction. The owning strip calls update,
 * pumpDelayed and onMissionPhase.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.soldatix.common.scene2d.RadialDrawable;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.defence.data.skills.SkillData;
import lv.yarr.defence.data.skills.SkillType;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.utils.Tweens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class SkillsHudButtonViewController extends LmlViewController {
    /**
     * Caps the drawn sweep just under a full turn; e.g. the full 360 at cooldown start is drawn as
     * 359.5.
     */
    public static final float MAX_RELOADING_ANGLE = 359.5f;

    private final boolean infinite = true;
    private final SkillData skillData;
    private final String areaImageName;
    private final EventListener inputListener;

    @LmlActor Image iconActive;
    @LmlActor Image iconDisabled;

    Actor root;

    /**
     * The button counts as disabled once this reaches 0.
     */
    private int usagesLeft;
    /**
     * Remaining and total cooldown, measured in whatever delta the owner passes to update.
     */
    private float cooldown, cooldownTotal;
    private boolean forceDisabled;
    private boolean restrictInputHandling;

    private final RadialDrawable cooldownIndicator;
    private Action lastPumpAction;

    public SkillsHudButtonViewController(HudController hud, EventListener inputListener, SkillData skillData) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.inputListener = inputListener;
        this.skillData = skillData;

        String skillIconName;
        // Only FIREBALL and FREEZE have names here; any other type throws, so a new SkillType
        // needs a case here before it can get a button.
        switch (skillData.getType()) {
            case FIREBALL:
                areaImageName = "skill-fireball-area";
                skillIconName = "ic-skill-fireball";
                break;
            case FREEZE:
                areaImageName = "skill-freeze-area";
                skillIconName = "ic-skill-freeze";
                break;
            default:
                throw new IllegalStateException("Unknown skill: " + skillData.getType());
        }

        LmlData lmlData = lmlParser.getData();
        lmlData.addArgument("skillIcon", skillIconName);
        // Arguments go into the shared parser data before parsing; the reloading icon name is the
        // base name plus "-reloading".
        lmlData.addArgument("skillIconReloading", skillIconName + "-reloading");

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/skills-hud-button.lml"));
        // Lets the drag handler map the touched actor back to this controller.
        root.setUserObject(this);

        // The template must give iconActive a TextureRegionDrawable, whose region is wrapped in
        // the radial drawable.
        cooldownIndicator = new RadialDrawable(((TextureRegionDrawable)iconActive.getDrawable()).getRegion());
        iconActive.setDrawable(cooldownIndicator);
        cooldownIndicator.setStartAngle(RadialDrawable.StartAngle.TOP);
        cooldownIndicator.setClockwiseDirection(false);
        cooldownIndicator.setAngle(0f);

        usagesLeft = 100;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // E.g. with a total of 10 and 2.5 left the angle is 90; reaching zero or below calls
        // updateView(true), which resets the sweep and pumps the button.
        if (usagesLeft > 0 && cooldown > 0) {
            cooldown -= delta;
            if (cooldown <= 0) {
                updateView(true);
            } else {
                float angle = cooldown / cooldownTotal * 360f;
                angle = Math.min(angle, MAX_RELOADING_ANGLE);
                cooldownIndicator.setAngle(angle);
            }
        }
    }

    public void onIdlePhase() {
    }

    public void skillUsed() {
        if (usagesLeft > 0) {
            cooldownTotal = GameMath.evalSkillCooldown(skillData);
            cooldown = cooldownTotal;
            // The sweep starts full and shrinks as update counts the cooldown down.
            cooldownIndicator.setAngle(MAX_RELOADING_ANGLE);
        }

        updateView();
    }

    protected void updateView() {
        updateView(false);
    }

    protected void updateView(boolean pump) {
        // Only no usages or force-disable dim the icon; cooldown keeps the active icon visible but
        // still detaches the listener below.
        boolean disabled = (usagesLeft == 0 || forceDisabled);
        if (disabled) {
            iconDisabled.setColor(new Color(1f, 1f, 1f, 0.3f));
            iconActive.setVisible(false);
        } else {
            iconDisabled.setColor(Color.WHITE);
            iconActive.setVisible(true);

            // From here the flag also covers cooldown, which holds back the sweep reset and the
            // listener.
            disabled = cooldown > 0;
            if (!disabled) {
                cooldownIndicator.setAngle(0f);
            }

            if (pump) {
                pumpDelayed(0f);
            }
        }

        if (disabled || restrictInputHandling) {
            root.removeListener(inputListener);
        } else {
            // Repeated calls keep a single copy, since Actor.addListener skips a listener that is
            // already present.
            root.addListener(inputListener);
        }
    }

    public void pumpDelayed(float delay) {
        if (lastPumpAction != null) {
            // A pending or running pump is removed first, so pumps never stack on the root.
            root.removeAction(lastPumpAction);
        }

        lastPumpAction = sequence(
                delay(delay),
                createPumpAction(2f));
        root.addAction(lastPumpAction);
    }

    private Action createPumpAction() {
        return createPumpAction(1f);
    }

    private Action createPumpAction(float mod) {
        TemporalAction sizeUp = scaleTo(1.05f, 1.05f);
        sizeUp.setDuration(0.05f * mod);
        sizeUp.setInterpolation(Tweens.Easings.easeInQuad);

        TemporalAction sizeDown = scaleTo(1, 1);
        sizeDown.setDuration(0.07f * mod);
        sizeDown.setInterpolation(Tweens.Easings.easeInSine);

        return sequence(sizeUp, sizeDown);
    }

    public void onMissionPhase() {
        // A cleared cooldown makes the button usable again and reattaches its listener unless it
        // is force-disabled or input is restricted.
        cooldown = 0;
        updateView();
    }

    public float evalSkillRange() {
        return GameMath.evalSkillRange(skillData);
    }

    public SkillType getSkillType() {
        return skillData.getType();
    }

    public String getAreaImageName() {
        return areaImageName;
    }

    public boolean canBeUsed() {
        // Ignores force-disable, so a button that is dimmed by force-disable can still pass this
        // check.
        return usagesLeft > 0 && cooldown <= 0;
    }

    public SkillData getSkillData() {
        return skillData;
    }

    public void setForceDisabledView(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        updateView();
    }

    public void setRestrictInputHandling(boolean restrictInputHandling) {
        this.restrictInputHandling = restrictInputHandling;
        updateView();
    }
}
