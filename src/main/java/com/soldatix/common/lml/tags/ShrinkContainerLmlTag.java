/*
 * Lets LML templates build a ShrinkContainer. The tag keeps all of ContainerLmlTag's parsing and
 * attribute handling and changes only which actor is constructed.
 */
package com.soldatix.common.lml.tags;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.scene2d.ShrinkContainer;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.impl.tag.actor.ContainerLmlTag;
import com.github.czyzby.lml.parser.tag.LmlActorBuilder;
import com.github.czyzby.lml.parser.tag.LmlTag;
import com.github.czyzby.lml.parser.tag.LmlTagProvider;

public class ShrinkContainerLmlTag extends ContainerLmlTag {

    public ShrinkContainerLmlTag(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
        super(parser, parentTag, rawTagData);
    }

    @Override
    protected Actor getNewInstanceOfActor(LmlActorBuilder builder) {
        return new ShrinkContainer<Actor>();
    }

    /**
     * Each create call returns a new tag, passing the parser, the enclosing tag and the raw tag
     * text straight through.
     */
    public static class TagProvider implements LmlTagProvider {
        @Override
        public LmlTag create(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
            return new ShrinkContainerLmlTag(parser, parentTag, rawTagData);
        }
    }
}
