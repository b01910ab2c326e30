package com.soldatix.common.spine.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.soldatix.common.MatrixUtils;
import com.soldatix.common.spine.SpineUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.github.czyzby.kiwi.util.gdx.reflection.Reflection;

public class SkeletonGroup extends Group {
    // Constants
    public static final String DEFAULT_GENERAL_BB = "bb-general";

    // Temporary variables
    private static final Color tmpColor = new Color();
    private static final Vector2 tmpVec2 = new Vector2();

    private final ArrayMap<Actor, ChildContainer> childrenNodes = new ArrayMap<Actor, ChildContainer>();
    private final Array<BBAttachNode> bbAttachNodes;
    
    private final Skeleton skeleton;
    private final AnimationState animationState;
    private final SkeletonGroupRenderer skeletonRenderer;
    
    private Scaling scaling = Scaling.NONE;    
    /** Skeleton width, taken from the bounding box passed to {@link #setSizeFromBB(BBAttachArea)}. */
    private float skelWidth = 0;
    /** Skeleton height, taken from the bounding box passed to {@link #setSizeFromBB(BBAttachArea)}. */
    private float skelHeight = 0;       
    private float skelScale = 1f;


    public SkeletonGroup(SkeletonData data, AnimationStateData stateData) {
        if (data == null) {
            throw new NullPointerException("skeletonData cannot be null");
        }

        // Must stay false. The bone world transform already holds the group position through
        // skeleton.setPosition(getX(), getY()), and ChildContainer.computeTransform would
        // premultiply this group's worldTransform on top of it, applying the offset twice.
        setTransform(false);

        this.bbAttachNodes = new Array<BBAttachNode>();
        this.skeleton = new Skeleton(data);
        this.skeletonRenderer = new SkeletonGroupRenderer();
        this.skeletonRenderer.setPremultipliedAlpha(false);
        this.animationState = new AnimationState(stateData);

        setTouchable(Touchable.enabled);
        addListener(new BBAttachInputListener());
        
        // Try to set the size from the general bounding box, if the skeleton has one.
        trySizeByGeneralBB();
    }

    public SkeletonGroup(SkeletonData data) {
        this(data, new AnimationStateData(data));
    }

    @Override
    public void addActor(Actor actor) {
        // Children must be bound to a slot's bounding box; see the three-argument overload.
        throw new IllegalArgumentException("Use #addActor(Actor, String, String) instead.");
    }

    public void addActor (Actor actor, String slotName, String bbAttachName) {
        Slot slot = skeleton.findSlot(slotName);
        // If the named attachment is not a BoundingBoxAttachment, the cast throws.
        BoundingBoxAttachment bbAttach = (BoundingBoxAttachment) skeleton.getAttachment(slotName, bbAttachName);
        if (bbAttach == null) throw new IllegalArgumentException("Can't find attachment " + bbAttachName + " for slot: " + slotName);
        
        ChildContainer childContainer = new ChildContainer(actor, slot, bbAttach);
        // Keyed by the caller's actor, not the container, so removeActor finds the entry by the
        // actor the caller added.
        childrenNodes.put(actor, childContainer);
        super.addActor(childContainer);
    }

    @Override
    public boolean removeActor (Actor actor, boolean unfocus) {
        // Only actors added through addActor(Actor, String, String) are found. Passing the
        // container itself returns false.
        ChildContainer childContainer = childrenNodes.removeKey(actor);
        if (childContainer != null) {
            super.removeActor(childContainer, unfocus);
            return true;
        }
        else return false;
    }

    /**
     * The root rotation is reset so the general box is measured unrotated. Both axes get skelScale
     * * scaleX.
     */
    public void setSkelScale(float scale) {
        this.skelScale = scale;
        skeleton.getRootBone().setRotation(0);
        skeleton.getRootBone().setScale(skelScale*getScaleX());
        skeleton.updateWorldTransform();
        trySizeByGeneralBB();
    }

    public void setScaling (Scaling scaling) {
        this.scaling = scaling;
        recomputeSkeletonScale();
    }

    /**
     * Sizes only when the general slot currently shows an attachment of the same name. That
     * attachment is cast to a bounding box.
     */
    private void trySizeByGeneralBB(){
        Slot slot = skeleton.findSlot(DEFAULT_GENERAL_BB);
        if (slot == null) return;

        Attachment attachment = slot.getAttachment();
        if (attachment == null) return;

        if (attachment.getName().equals(DEFAULT_GENERAL_BB)){
            setSizeFromBB(new BBAttachArea(slot, (BoundingBoxAttachment)attachment));
        }

    }

    public AnimationState getAnimState() {
        return animationState;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    /**
     * Pose order: place the root, apply the animation, then update world transforms so bones
     * reflect the animated pose. act only advances time; the pose is applied here on every draw.
     */
    public void updateSkeletonTransform(){
        skeleton.setPosition(getX(), getY());
        skeleton.getRootBone().setRotation(getRotation());
        skeleton.getRootBone().setScale(skelScale * getScaleX(), skelScale * getScaleY());
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        recomputeSkeletonScale();
    }

    @Override
    protected void rotationChanged () {
        super.rotationChanged();
        skeleton.getRootBone().setRotation(getRotation());
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        animationState.update(delta);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        updateSkeletonTransform();

        // Retrieve the batch's blending function to restore later.
        int bSrcFunc = batch.getBlendSrcFunc();
        int bDstFunc = batch.getBlendDstFunc();
        int bSrcFuncAlpha = batch.getBlendSrcFuncAlpha();
        int bDstFuncAlpha = batch.getBlendDstFuncAlpha();

        // Apply the color, batch and children data.
        skeleton.getColor().set(tmpColor.set(getColor()).mul(1f, 1f, 1f, parentAlpha));

        // The batch must be a PolygonSpriteBatch, or the cast throws.
        skeletonRenderer.draw((PolygonSpriteBatch)batch, skeleton, childrenNodes, parentAlpha);

        // Restore the color's and batch's (possibly) ruined blending functions, to avoid any strage rendering issues.
        if (batch.getBlendSrcFunc() != bSrcFunc
                || batch.getBlendDstFunc() != bDstFunc
                || batch.getBlendSrcFuncAlpha() != bSrcFuncAlpha
                || batch.getBlendDstFuncAlpha() != bDstFuncAlpha) {
            batch.setBlendFunctionSeparate(bSrcFunc, bDstFunc, bSrcFuncAlpha, bDstFuncAlpha);
        }

    }

    @Override
    protected void drawDebugBounds (ShapeRenderer shapes) {
        super.drawDebugBounds(shapes);
        if (!getDebug()) return;


        shapes.set(ShapeRenderer.ShapeType.Line);
        // Group
        shapes.setColor(Color.ORANGE);
        if (scaling == Scaling.NONE) {
            shapes.rect(getX(), getY(), this.skelWidth, this.skelHeight);
        }
        else {
            shapes.rect(getX(), getY(), this.skelWidth * this.skelScale, this.skelHeight * this.skelScale);
        }


        // Registered attach areas
        shapes.setColor(Color.PURPLE);
        // Box coordinates are in skeleton world space and are drawn as they are.
        for (BBAttachNode node : bbAttachNodes) {
            BBAttachArea.BoundingBox bb = node.bbAttachArea.getBB();
            shapes.rect(
                    bb.getX0(),
                    bb.getY0(),
                    bb.getWidth(),
                    bb.getHeight());
        }

    }

    @Override
    protected void drawDebugChildren (ShapeRenderer shapes) {
        int size = childrenNodes.size;
        for (int i = 0; i < size; i++) {
            ChildContainer childContainer = childrenNodes.getValueAt(i);
            childContainer.drawDebug(shapes);
        }
    }

    /**
     * NONE leaves skelScale untouched, and zero sizes are skipped to avoid dividing by zero.
     * Example: box 100x50 in a 200x200 group gives FIT = min(2, 4) = 2 and FILL = 4. The new scale
     * reaches the bones only on the next updateSkeletonTransform.
     */
    private void recomputeSkeletonScale () {
        switch (scaling) {
        case FIT_X:
            if (this.skelWidth > 0) skelScale = getWidth() / this.skelWidth;
            break;
        case FIT_Y:
            if (this.skelHeight > 0) skelScale = getHeight() / this.skelHeight;
            break;
        case FIT:
            if (this.skelHeight > 0 && this.skelWidth > 0) skelScale = Math.min(getWidth() / this.skelWidth, getHeight() / this.skelHeight);
            break;
        case FILL:
            if (this.skelHeight > 0 && this.skelWidth > 0) skelScale = Math.max(getWidth() / this.skelWidth, getHeight() / this.skelHeight);
            break;
        default:
            break;
        }
    }


    public void registerBBAttach(String slotName, String bbAttachName, BBAttachHandler handler){
        BBAttachNode node = new BBAttachNode(bbAttachName, slotName, handler);
        bbAttachNodes.add(node);
    }

    public void setSizeFromBB(String attachmentName, String slotName){
        setSizeFromBB(new BBAttachArea(attachmentName, slotName, skeleton));
    }

    /**
     * Widths are stored before setSize, because setSize triggers sizeChanged and
     * recomputeSkeletonScale, which must read the new values. The box is measured at the current
     * root scale and rotation.
     */
    public void setSizeFromBB(BBAttachArea bbAttachArea){
        skeleton.updateWorldTransform();
        BBAttachArea.BoundingBox bb = bbAttachArea.getBB();
        this.skelWidth = bb.getWidth();
        this.skelHeight = bb.getHeight();
        setSize(bb.getWidth(), bb.getHeight());
        // Centering the origin makes the group's rotation and scale pivot on the box center.
        setOrigin(Align.center);
    }


    /**
     * Returns the shared static tmpVec2, overwritten by the next call on any instance. The bone
     * name must exist. The value reflects the last world transform update.
     */
    public Vector2 getBoneLocalPosition(String boneName){
        Bone bone = skeleton.findBone(boneName);
        return tmpVec2.set(bone.getWorldX(),bone.getWorldY())
                .sub(skeleton.getX(), skeleton.getY());
    }

    /**
     * localToStageCoordinates converts the same shared vector in place.
     */
    public Vector2 getBoneStagePosition(String boneName){
        return localToStageCoordinates(getBoneLocalPosition(boneName));
    }


    public enum Scaling {
        /** The SkeletonGroup size is set using {@link #setSkelScale(float)} method and is not affected by SkeletonGroup's size. */
        NONE,
        /** The SkeletonGroup scale is set so it fills the SkeletonGroup's width. The skeleton will be cropped vertically. */
        FIT_X,
        /** The SkeletonGroup scale is set so it fills the SkeletonGroup's height. The skeleton will be cropped horizontally. */
        FIT_Y,
        /** The SkeletonGroup scale is set so it fits in the SkeletonGroup. The skeleton will not be cropped. */
        FIT,
        /** The SkeletonGroup scale is set so it fills the SkeletonGroup. The skeleton will be cropped. */
        FILL
    }

        
    private class BBAttachNode {
        final BBAttachArea bbAttachArea;
        final BBAttachHandler handler;
        boolean focused;

        BBAttachNode(String bbAttachName, String slotName, BBAttachHandler handler){
            this.bbAttachArea = new BBAttachArea(bbAttachName, slotName, skeleton);
            this.handler = handler;
        }
    }

    /**
     * Only one node is tracked, so only one touch at a time is handled. Local coords become
     * skeleton world coords by adding the skeleton position, which equals the group position.
     */
    private class BBAttachInputListener extends InputListener {
        private BBAttachNode node;
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            float skelX = x + skeleton.getX();
            float skelY = y + skeleton.getY();
            // Areas are tested in registration order; the first enabled area that contains the
            // point wins.
            for (BBAttachNode bbAttachNode : bbAttachNodes) {
                if (!bbAttachNode.handler.isEnabled()) continue;
                if (bbAttachNode.bbAttachArea.contains(skelX, skelY)) {
                    this.node = bbAttachNode;
                    node.focused = true;
                    bbAttachNode.handler.onTouchDown(skelX, skelY);
                    return true;
                }
            }
            // If no area is hit, touchDown returns false. No drag or up events follow, so node is
            // never read while null.
            return super.touchDown(event, skelX, skelY, pointer, button);
        }
        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            float skelX = x + skeleton.getX();
            float skelY = y + skeleton.getY();
            boolean contains = this.node.bbAttachArea.contains(skelX, skelY);

            if (node.focused != contains){
                node.focused = contains;

                if (contains)
                    node.handler.onEnter(skelX, skelY);
                else
                    node.handler.onExit(skelX, skelY);
            }
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // hit expects actor-local coords, so the raw x and y are used here.
            boolean over = isOver(event.getListenerActor(), x, y);

            float skeletonX = x + skeleton.getX();
            float skeletonY = y + skeleton.getY();

            node.handler.onTouchUp(skeletonX, skeletonY, over);
            node.focused = false;
            node = null;
        }
        public boolean isOver (Actor actor, float x, float y) {
            Actor hit = actor.hit(x, y, true);
            return hit != null;
        }
    }
        
        
    /** This is the actual element which lives as a child of {@link SkeletonGroup}.
     * <br>
     * When actor rendering is required {@link #drawInternal(Batch, float)} is called by
     * {@link SkeletonGroupRenderer#draw(PolygonSpriteBatch, Skeleton, ArrayMap, float parentAlpha)}.
     * When it's done, {@link #resetTransform(Batch)} is called to restore the transform is was before {@code #computeTransform()}. */
    static class ChildContainer extends Group {
        private static final Matrix3 tmpMatrix3 = new Matrix3();
        private static final Matrix4 tmpMatrix4 = new Matrix4();
        private static final Affine2 tmpAffine2 = new Affine2();
        private static final Vector2 tmpVec2 = new Vector2();

        /**
         * Group keeps worldTransform private, so reflection reaches it. A lookup failure aborts
         * class initialization.
         */
        private static final Field groupTransformField;
        static {
            try {
                groupTransformField = ClassReflection.getDeclaredField(Group.class, "worldTransform");
                groupTransformField.setAccessible(true);
            } catch (ReflectionException e) {
                throw new RuntimeException(e);
            }
        }

        private final Actor actor;
        private final Slot slot;
        private final BoundingBoxAttachment attach;

        /** Stores attachment base position in the slot local coordinate system. Used for transformation.  @see #computeTransform() */
        private final float baseX, baseY;
        /** A link to the private {@code worldTransform} field of {@link Group}, obtained through reflection. */
        private final Affine2 worldTransform;
        /** A final transform matrix. Used for transform value storing. The matrix will be recalculated once the {@link #computeTransform()} is called.*/
        private final Matrix4 computedTransform = new Matrix4();

        public ChildContainer(Actor actor, Slot slot, BoundingBoxAttachment attach) {
            this.actor = actor;
            this.slot = slot;
            this.attach = attach;

            final Rectangle bb = SpineUtils.computeBBLocal(attach);
            this.baseX = bb.x;
            this.baseY = bb.y;

            addActor(actor);
            // The container and actor both take the box size at local (0, 0). The box's
            // bottom-left corner is supplied by baseX and baseY.
            setBounds(0, 0, bb.width, bb.height);
            actor.setBounds(0, 0, bb.width, bb.height);
            // Only the wrapped actor is a hit target. The container's own bounds test at the end
            // of hit returns null for touchable queries.
            setTouchable(Touchable.childrenOnly);

            try {
                // This aliases the same Affine2 that Group itself uses, so writing it in
                // computeTransform also gives nested transform groups inside the actor the
                // bone-based parent transform.
                this.worldTransform = Reflection.getFieldValue(groupTransformField, this, Affine2.class);
            } catch (ReflectionException e) {
                throw new RuntimeException(e);
            }
        }

        public Actor getActor() {
            return actor;
        }

        public Slot getSlot() {
            return slot;
        }

        public BoundingBoxAttachment getAttach() {
            return attach;
        }

        @Override
        /** Computes the slot-relative value of {@code worldTransform}. */
        protected Matrix4 computeTransform () {
            // Compute this instance bone transform.
            Bone b = slot.getBone();
            b.getWorldTransform(tmpMatrix3);
            Matrix4 boneTransform = tmpMatrix4.set(tmpMatrix3);

            // Sample parent worldTransform.
            Affine2 worldTransform = this.worldTransform.idt();
            // Only the nearest transform ancestor is used, because its worldTransform already
            // contains its own ancestors. This non-transform SkeletonGroup is skipped.
            for (Group p = getParent(); p != null; p = p.getParent())
                if (p.isTransform()) {
                    try {
                        Affine2 parentTransform = Reflection.getFieldValue(groupTransformField, p, Affine2.class);
                        worldTransform.preMul(parentTransform);
                    } catch (ReflectionException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }

            // Apply for bone transform and position offset.
            worldTransform.mul(tmpAffine2.set(boneTransform));
            worldTransform.translate(baseX, baseY);

            computedTransform.set(worldTransform);

            return computedTransform;
        }

        @Override
        /** This actor is not drawable by itself.
         * Actual rendering could be done using {@link SkeletonGroupRenderer#draw(PolygonSpriteBatch, Skeleton, ArrayMap, float)}.
         * See {@link #drawInternal(Batch, float)} method. */
        public void draw (Batch batch, float parentAlpha) {
        }

        @Override
        public Actor hit (float x, float y, boolean touchable) {
            if (touchable && getTouchable() == Touchable.disabled) return null;
            if (!isVisibleInternal()) return null;

            // We just need to hit actor and we are aware of that.
            if (actor.isVisible()) {
                // The actor sits at (0, 0) with the container's size, so local coords pass through
                // unchanged.
                Actor child = actor.hit(x, y, touchable);
                if (child != null) return child;
            }

            if (touchable && getTouchable() != Touchable.enabled) return null;
            return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
        }

        /** Converts coordinates from the parent group's coordinate system to the child's rotated and scaled coordinate system. */
        @Override
        public Vector2 parentToLocalCoordinates (Vector2 parentCoords) {
            Bone parentBone = slot.getBone();
            Skeleton skeleton = parentBone.getSkeleton();
            // Refreshing the bone first lets the conversion use the current pose even outside
            // draw.
            parentBone.updateWorldTransform();
            Matrix3 wt = parentBone.getWorldTransform(tmpMatrix3);
            // Group-local coords plus the skeleton position give skeleton world coords. The
            // inverse bone transform then maps them into bone space.
            parentCoords.add(skeleton.getX(), skeleton.getY());
            parentCoords.mul(MatrixUtils.inv(wt));
            return parentCoords.sub(baseX, baseY);
        }

        /** Converts coordinates for this group's local coordinate system to those of the parent group's coordinate system. */
        @Override
        public Vector2 localToParentCoordinates (Vector2 localCoords) {
            Bone parentBone = slot.getBone();
            Skeleton skeleton = parentBone.getSkeleton();
            parentBone.updateWorldTransform();
            Matrix3 wt = parentBone.getWorldTransform(tmpMatrix3);
            // The inverse of parentToLocalCoordinates, in reverse order: back to bone space, through
            // the bone transform, then minus the skeleton position.
            localCoords.add(baseX, baseY);
            localCoords.mul(wt);
            return localCoords.sub(skeleton.getX(), skeleton.getY());
        }

        /** Draws all actor's children debug, if they are visible. */
        @Override
        public void drawDebug (ShapeRenderer shapes) {
            if (!isVisibleInternal() || !actor.isVisible()) return;

            // Nothing to draw when the actor has no debug output and no children.
            if (!actor.getDebug() && !(actor instanceof Group)) return;

            computeTransform();
            applyTransform(shapes, computedTransform);
            actor.drawDebug(shapes);
            resetTransform(shapes);

            shapes.flush();
        }

        /** Renders internal actor, as this is no drawable directly */
        void drawInternal(Batch batch, float parentAlpha) {
            if (!isVisibleInternal() || !actor.isVisible()) return;

            computeTransform();
            applyTransform(batch, computedTransform);

            // Replace actor's color with slot's one and draw it.
            Color slotColor = slot.getColor();
            // The slot color overwrites any color set on the actor, on every draw.
            actor.setColor(slotColor);
            actor.draw(batch, getColor().a * parentAlpha);

            resetTransform(batch);
        }

        /** Calculates if actor's {@link #isVisible()} and slot's {@link Slot#getAttachment()} matches this instance's {@link #attach}. */
        boolean isVisibleInternal() {
            // The child is shown and hittable only while the slot holds the exact attachment
            // instance given at construction. Switching the slot's attachment hides it.
            return super.isVisible() && slot.getAttachment() == attach;
        }

    }

}
