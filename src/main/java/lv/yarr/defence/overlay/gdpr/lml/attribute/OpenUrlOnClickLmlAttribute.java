/*
 * LML attribute that makes any actor open a URL in the platform browser when it is clicked.
 */
package lv.yarr.defence.overlay.gdpr.lml.attribute;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.tag.LmlAttribute;
import com.github.czyzby.lml.parser.tag.LmlTag;

/**
 * Adds a click listener to open an URL in a browser.
 * <br/>
 * Usage: {@code <actor openUrlOnClick="https://google.com">}
 */
public class OpenUrlOnClickLmlAttribute implements LmlAttribute<Actor> {

    @Override
    public Class<Actor> getHandledType() {
        return Actor.class;
    }

    @Override
    public void process(LmlParser parser, LmlTag tag, Actor actor, String rawAttributeData) {
        // The URL is resolved once, when the template is parsed, so every click opens the same
        // string.
        final String url = parser.parseString(rawAttributeData);

        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Gdx.net hands the URI to the platform; ClickListener calls clicked only after a
                // press and release over the actor.
                Gdx.net.openURI(url);
            }
        });
    }
}
