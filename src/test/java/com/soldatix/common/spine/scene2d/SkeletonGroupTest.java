/*
 * Checks SkeletonGroup.ChildContainer, which places an actor on a bounding-box attachment of a
 * Spine slot. A point must survive the trip to the parent's coordinates and back, and a weighted
 * box must size its actor from its vertex positions.
 */
package com.soldatix.common.spine.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SkeletonGroupTest {
    /** A box from (2,1) to (6,4) on a bone that is moved, turned and scaled, in a skeleton away from 0,0. */
    private static SkeletonGroup.ChildContainer container(boolean weighted) {
        SkeletonData data = new SkeletonData();
        BoneData bone = new BoneData(0, "root", null);
        bone.setPosition(5, -3);
        bone.setRotation(30);
        bone.setScale(2, 1.5f);
        data.getBones().add(bone);
        data.getSlots().add(new SlotData(0, "slot", bone));
        Skeleton skeleton = new Skeleton(data);
        // The skeleton offset, the bone translation, the 30-degree rotation and the unequal scale
        // are all non-trivial. A point therefore comes back unchanged only if each of these steps
        // is inverted.
        skeleton.setPosition(10, 20);

        BoundingBoxAttachment box = new BoundingBoxAttachment("bb");
        box.setWorldVerticesLength(8);
        if (weighted) {
            // In the weighted form, each vertex lists its bone count (1) and then that bone's
            // index (0).
            box.setBones(new int[]{1, 0, 1, 0, 1, 0, 1, 0});
            // Each vertex is a bone-space x and y followed by a weight of 1, giving the same
            // corners as the plain form: (2,1), (6,1), (6,4), (2,4).
            box.setVertices(new float[]{2, 1, 1, 6, 1, 1, 6, 4, 1, 2, 4, 1});
        } else {
            box.setVertices(new float[]{2, 1, 6, 1, 6, 4, 2, 4});
        }
        return new SkeletonGroup.ChildContainer(new Actor(), skeleton.getSlots().first(), box);
    }

    @Test
    public void aChildPointGoesToTheGroupAndBackUnchanged() {
        SkeletonGroup.ChildContainer child = container(false);
        Vector2 point = child.localToParentCoordinates(new Vector2(1, 2));
        child.parentToLocalCoordinates(point);
        assertEquals(1, point.x, 1e-4f);
        assertEquals(2, point.y, 1e-4f);
    }

    @Test
    public void aWeightedBoxSizesItsChildFromItsVertexPositions() {
        Actor actor = container(true).getActor();
        // The corners span 6 - 2 = 4 across and 4 - 1 = 3 up, the expected size before any bone
        // transform is applied.
        assertEquals(4, actor.getWidth(), 1e-6f);
        assertEquals(3, actor.getHeight(), 1e-6f);
    }
}
