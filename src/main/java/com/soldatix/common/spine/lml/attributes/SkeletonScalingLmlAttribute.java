/*
 * Maps an LML scaling attribute to a SkeletonGroup.Scaling value. The parsed text "fill", "fit",
 * "fitx" or "fity" selects the matching constant, and any other text selects NONE. The result is
 * then set on the group.
 */
package com.soldatix.common.spine.lml.attributes;

import com.soldatix.common.spine.scene2d.SkeletonGroup;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.tag.LmlAttribute;
import com.github.czyzby.lml.parser.tag.LmlTag;

public class SkeletonScalingLmlAttribute implements LmlAttribute<SkeletonGroup> {

    @Override
    public Class<SkeletonGroup> getHandledType() {
        return SkeletonGroup.class;
    }

    @Override
    public void process(LmlParser parser, LmlTag tag, SkeletonGroup skeleton, String rawValue) {
        String scalingName = parser.parseString(rawValue, skeleton);
        // The default remains when no case matches, so "Fit" or "none" both end up as NONE.
        SkeletonGroup.Scaling scaling = SkeletonGroup.Scaling.NONE;

        // A String switch compares with equals, so matching is case-sensitive and exact, with no
        // trimming.
        switch (scalingName) {
            case "fill":
                scaling = SkeletonGroup.Scaling.FILL;
                break;
            case "fit":
                scaling = SkeletonGroup.Scaling.FIT;
                break;
            case "fitx":
                scaling = SkeletonGroup.Scaling.FIT_X;
                break;
            case "fity":
                scaling = SkeletonGroup.Scaling.FIT_Y;
                break;
        }

        skeleton.setScaling(scaling);
    }
}
