package com.soldatix.common.lml;

import com.github.czyzby.lml.parser.action.ActorConsumer;

/**
 * An action that does nothing. Registered as ":empty", so a template can name an action where one
 * is required without any effect, e.g. {@code onClick=":empty"}.
 */
public class EmptyActorConsumer implements ActorConsumer<Void, Object> {
    @Override
    public Void consume(Object actor) {
        return null;
    }
}
