/*
 * Applies an LML attribute to a SkeletonGroup by parsing its value with the LML parser and
 * starting that animation on track 0 with looping on.
 */
package com.soldatix.common.spine.lml.attributes;

import com.soldatix.common.spine.scene2d.SkeletonGroup;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.tag.LmlAttribute;
import com.github.czyzby.lml.parser.tag.LmlTag;

public class SkeletonAnimationLmlAttribute implements LmlAttribute<SkeletonGroup> {

    @Override
    public Class<SkeletonGroup> getHandledType() {
        return SkeletonGroup.class;
    }

    @Override
    public void process(LmlParser parser, LmlTag tag, SkeletonGroup skeleton, String rawValue) {
        String animation = parser.parseString(rawValue, skeleton);
        // Track 0 and loop true are fixed, so this attribute cannot choose another track or a
        // one-shot play.
        skeleton.getAnimState().setAnimation(0, animation, true);
    }
}
