/*
 * Shows a button's press state on a skeleton by swapping the attachment of one named slot. The
 * pressed attachment is used on press and the up attachment on release, and either falls back to
 * the attachment the slot held at construction when it was not set.
 */
package com.soldatix.common.spine.scene2d;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public abstract class SlotAttachBBHandler extends VisualBBHandler {
    protected final Skeleton skeleton;
    protected final Slot slot;

    private final Attachment origAttach;
    private Attachment attachUp;
    private Attachment attachDown;

    public SlotAttachBBHandler(Skeleton skeleton, String slotName) {
        this.skeleton = skeleton;
        this.slot = skeleton.findSlot(slotName);
        // Captured once here, so later attachment changes do not change the fallback.
        this.origAttach = slot.getAttachment();
    }

    /**
     * Returns this so calls can be chained. A name that the lookup does not find leaves the field
     * null, which means the original attachment is used.
     */
    public SlotAttachBBHandler attachUp(String attachName) {
        attachUp = findAttach(attachName);
        return this;
    }

    public SlotAttachBBHandler attachDown(String attachName) {
        attachDown = findAttach(attachName);
        return this;
    }

    @Override
    protected void visualizePress() {
        super.visualizePress();
        slot.setAttachment(attachDown == null ? origAttach : attachDown);
    }

    @Override
    protected void visualizeRelease() {
        super.visualizeRelease();
        slot.setAttachment(attachUp == null ? origAttach : attachUp);
    }

    private Attachment findAttach(String attachName) {
        // Looks the attachment up under the slot's data name.
        return skeleton.getAttachment(slot.getData().getName(), attachName);
    }
}
