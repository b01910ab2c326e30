package com.soldatix.common.lml;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.github.czyzby.lml.parser.LmlParser;

public final class LmlUtils {

    private LmlUtils() {
    }

    /**
     * Parses a template for a view and returns its first root actor. The view's actions are
     * resolvable during the parse and its @LmlActor fields are bound right after it, so the caller
     * can use them as soon as this returns. Template arguments must be added to the parser data
     * before the call.
     *
     * @param viewOrViewClass the view (controller) to bind; a Class such as {@code Void.class}
     *                        parses without binding any view.
     * @param partialBinding  true binds only the fields whose actors this template created and
     *                        leaves the view's other fields as they are (a second template for an
     *                        already bound view, or a part of a larger view); false binds every
     *                        @LmlActor field. See {@link CommonLmlParser#parseViewTemplate}. A
     *                        parser that is not a CommonLmlParser falls back to gdx-lml's
     *                        createView and always binds every field.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Actor> T parseLmlTemplate(LmlParser parser, Object viewOrViewClass, boolean partialBinding, FileHandle file) {
        Array<Actor> actors;
        if (parser instanceof CommonLmlParser) {
            actors = ((CommonLmlParser) parser).parseViewTemplate(viewOrViewClass, partialBinding, file);
        } else if (viewOrViewClass == null || viewOrViewClass instanceof Class) {
            actors = parser.parseTemplate(file);
        } else {
            actors = parser.createView(viewOrViewClass, file);
        }
        if (actors.size == 0) {
            throw new GdxRuntimeException("LML template has no root actor: " + file.path());
        }
        return (T) actors.first();
    }
}
