/*
 * Defines an LML macro tag that, once closed, binds a parsed action to a click on a bounding-box
 * attachment of the enclosing SkeletonGroup. closeTag checks that the parent tag's actor is a
 * SkeletonGroup, reads the slot and attachment names from attributes, and registers a
 * ClickBBAttachHandler whose click callback runs the action with the group as argument. The nested
 * TagProvider creates a new instance of the tag for each use the parser meets.
 */
package com.soldatix.common.spine.lml.tags.macro;

import com.soldatix.common.spine.scene2d.ClickBBAttachHandler;
import com.soldatix.common.spine.scene2d.SkeletonGroup;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.action.ActorConsumer;
import com.github.czyzby.lml.parser.impl.tag.AbstractMacroLmlTag;
import com.github.czyzby.lml.parser.tag.LmlTag;
import com.github.czyzby.lml.parser.tag.LmlTagProvider;

public class SkeletonBBClickHandlerLmlMacroTag extends AbstractMacroLmlTag {
    private static final String ATTR_SLOT = "slot";
    private static final String ATTR_ATTACH = "attach";
    private static final String ATTR_HANDLER = "handler";

    public SkeletonBBClickHandlerLmlMacroTag(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
        super(parser, parentTag, rawTagData);
    }

    @Override
    public String[] getExpectedAttributes() {
        return new String[]{
                ATTR_SLOT, ATTR_ATTACH, ATTR_HANDLER
        };
    }

    @Override
    public void closeTag() {
        super.closeTag();

        final LmlParser parser = getParser();

        if (!(getParent().getActor() instanceof SkeletonGroup)) {
            parser.throwError("Parent is not a SkeletonGroup");
        }
        final SkeletonGroup skelGroup = (SkeletonGroup) getParent().getActor();

        final String slotName = getAttribute(ATTR_SLOT);
        // When attach is omitted the slot name is also used as the attachment name, so
        // slot="button" alone targets attachment "button" in slot "button".
        final String attachName = hasAttribute(ATTR_ATTACH) ? getAttribute(ATTR_ATTACH) : slotName;

        // The handler action is parsed only once, when the tag closes, and the anonymous handler
        // captures the resulting consumer for every later click; the touch coordinates passed to
        // onClick are ignored.
        final ActorConsumer actionConsumer = parser.parseAction(getAttribute(ATTR_HANDLER));
        skelGroup.registerBBAttach(slotName, attachName, new ClickBBAttachHandler() {
            @Override
            protected void onClick(float touchLocalX, float touchLocalY) {
                actionConsumer.consume(skelGroup);
            }
        });
    }

    /**
     * Text between the tags is discarded, so the macro takes all of its input from attributes.
     */
    @Override
    public void handleDataBetweenTags(CharSequence rawTagData) {
        // Do nothing.
    }

    public static class TagProvider implements LmlTagProvider {
        @Override
        public LmlTag create(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
            return new SkeletonBBClickHandlerLmlMacroTag(parser, parentTag, rawTagData);
        }
    }
}
