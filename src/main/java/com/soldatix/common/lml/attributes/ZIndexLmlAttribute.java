/*
 * LML attribute, usable on any actor, that parses an integer z-index while the tag is processed
 * and applies it to the actor later on the application thread.
 */
package com.soldatix.common.lml.attributes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.tag.LmlAttribute;
import com.github.czyzby.lml.parser.tag.LmlTag;

public class ZIndexLmlAttribute implements LmlAttribute<Actor> {
    @Override
    public Class<Actor> getHandledType() {
        return Actor.class;
    }

    @Override
    public void process(LmlParser parser, LmlTag tag, final Actor actor, String rawValue) {
        // Parsed now, while the parser and actor context are at hand; only the resulting number is
        // captured by the runnable.
        final int zIndex = parser.parseInt(rawValue, actor);
        // Running on the next Gdx tick.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // setZIndex does nothing for an actor without a parent, so it is applied after
                // parsing, when the actor can have been added to one.
                actor.setZIndex(zIndex);
            }
        });
    }
}
