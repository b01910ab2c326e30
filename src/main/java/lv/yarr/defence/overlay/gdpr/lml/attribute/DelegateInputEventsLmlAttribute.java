/*
 * LML attribute that mirrors every input event reaching the tagged actor onto a second actor,
 * found by ID in the same parser; other events pass through untouched.
 */
package lv.yarr.defence.overlay.gdpr.lml.attribute;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.tag.LmlAttribute;
import com.github.czyzby.lml.parser.tag.LmlTag;

/**
 * Mirrors input events on this actor to the actor with specified ID.
 * <br/>
 * Usage: {@code <actor delegateInputEvents="targetActorId">}
 */
public class DelegateInputEventsLmlAttribute implements LmlAttribute<Actor> {

    @Override
    public Class<Actor> getHandledType() {
        return Actor.class;
    }

    @Override
    public void process(LmlParser parser, LmlTag tag, Actor actor, String rawAttributeData) {
        // The raw value goes through the parser first, so it may be an expression rather than a
        // literal ID.
        String targetActorId = parser.parseString(rawAttributeData);
        // Only actors already in the parser's ID map can be found.
        final Actor targetActor = parser.getActorsMappedByIds().get(targetActorId);

        if (targetActor == null) {
            // In strict mode this throws; otherwise the actor is left without a listener.
            parser.throwErrorIfStrict("Cannot find actor for ID: " + targetActorId);
            return;
        }

        actor.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof InputEvent) {
                    // notify(event, false) runs the target's non-capture listeners with the same
                    // event object, and its result becomes this listener's handled flag.
                    return targetActor.notify(event, false);
                }
                return false;
            }
        });
    }
}
