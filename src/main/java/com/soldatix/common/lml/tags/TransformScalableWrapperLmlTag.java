/*
 * Maps an LML tag to a new TransformScalableWrapper and sends nested actors into the wrapper's
 * single actor slot instead of adding them as ordinary group children. getWrapper casts the actor
 * held by the base tag back to the wrapper type, so the cast depends on that actor being the group
 * created in getNewInstanceOfGroup.
 */
package com.soldatix.common.lml.tags;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.soldatix.common.scene2d.TransformScalableWrapper;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.impl.tag.AbstractGroupLmlTag;
import com.github.czyzby.lml.parser.tag.LmlActorBuilder;
import com.github.czyzby.lml.parser.tag.LmlTag;
import com.github.czyzby.lml.parser.tag.LmlTagProvider;

public class TransformScalableWrapperLmlTag extends AbstractGroupLmlTag {

    public TransformScalableWrapperLmlTag(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
        super(parser, parentTag, rawTagData);
    }

    @Override
    protected Group getNewInstanceOfGroup(LmlActorBuilder builder) {
        return new TransformScalableWrapper<Actor>();
    }

    @Override
    protected void addChild(Actor actor) {
        TransformScalableWrapper<Actor> wrapper = getWrapper();
        // A second child is reported through throwErrorIfStrict. If that call returns without
        // throwing, the next line replaces the first child with the new one.
        if (wrapper.getActor() != null) {
            getParser().throwErrorIfStrict("TransformScalableWrapper widget can manage only one child.");
        }
        wrapper.setActor(actor);
    }

    @SuppressWarnings("unchecked")
    protected TransformScalableWrapper<Actor> getWrapper() {
        return (TransformScalableWrapper<Actor>) getActor();
    }

    public static class TagProvider implements LmlTagProvider {
        @Override
        public LmlTag create(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
            return new TransformScalableWrapperLmlTag(parser, parentTag, rawTagData);
        }
    }
}
