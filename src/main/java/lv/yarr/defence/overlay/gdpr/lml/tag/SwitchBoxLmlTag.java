/*
 * Lets LML templates create SwitchBox actors by tag. The provider builds a tag object for each
 * occurrence, and the inherited table tag handles attributes and children while only the actor
 * creation is replaced.
 */
package lv.yarr.defence.overlay.gdpr.lml.tag;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.impl.tag.actor.TableLmlTag;
import com.github.czyzby.lml.parser.tag.LmlActorBuilder;
import com.github.czyzby.lml.parser.tag.LmlTag;
import com.github.czyzby.lml.parser.tag.LmlTagProvider;

import lv.yarr.common.gdpr.scene2d.SwitchBox;

/**
 * Allows to build {@link SwitchBox} directly in LML sources.
 * <br/>
 * Usage: {@code <SwitchBox [style="..."]>}
 */
public class SwitchBoxLmlTag extends TableLmlTag {

    public SwitchBoxLmlTag(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
        super(parser, parentTag, rawTagData);
    }

    /**
     * Called by the inherited tag logic to create the actor, with the skin resolved from the
     * builder and the style name taken from the tag's style attribute.
     */
    @Override
    protected Actor getNewInstanceOfActor(LmlActorBuilder builder) {
        return new SwitchBox(getSkin(builder), builder.getStyleName());
    }

    /**
     * This provider is what the overlay syntax registers under switchBox; each create call returns
     * a new tag bound to the given parser and parent.
     */
    public static class Provider implements LmlTagProvider {

        @Override
        public LmlTag create(LmlParser parser, LmlTag parentTag, StringBuilder rawTagData) {
            return new SwitchBoxLmlTag(parser, parentTag, rawTagData);
        }
    }
}
