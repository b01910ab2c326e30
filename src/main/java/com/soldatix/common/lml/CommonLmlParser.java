package com.soldatix.common.lml;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.Annotation;
import com.badlogic.gdx.utils.reflect.Field;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;
import com.github.czyzby.lml.parser.LmlSyntax;
import com.github.czyzby.lml.parser.LmlView;
import com.github.czyzby.lml.parser.action.ActionContainer;
import com.github.czyzby.lml.parser.action.ActionContainerWrapper;
import com.github.czyzby.lml.parser.action.ActorConsumer;
import com.github.czyzby.lml.parser.impl.DefaultLmlParser;
import com.github.czyzby.lml.util.LmlUtilities;

/**
 * The project's LML parser. On top of the stock parser it can parse a template "for a view" (see
 * {@link #parseViewTemplate}): while such a template is parsed, a bare action name such as
 * {@code onClick="hide"} is looked up in that view first, so controllers that declare actions with
 * the same name do not steal each other's calls. Qualified names ({@code "Common.navigateToShop"})
 * and registered actor consumers ({@code ":empty"}) resolve as in stock gdx-lml.
 */
public class CommonLmlParser extends DefaultLmlParser {
    /** Containers of the views whose templates are being parsed; the innermost one is last. */
    private final Array<ActionContainerWrapper> viewContainers = new Array<>();
    /**
     * Set only while a partial binding runs: the actors that were mapped by id before the template
     * was parsed. Fields whose actors are all in this set were not defined by the template.
     */
    private ObjectSet<Actor> actorsBeforeParsing;

    public CommonLmlParser(LmlData data, LmlSyntax syntax) {
        super(data, syntax);
    }

    /**
     * Binds the view's {@link LmlActor} fields (and other LML field annotations) to the actors
     * currently mapped by id, that is to the actors of the templates parsed so far. A field whose id
     * was never parsed receives null.
     */
    public void processLmlFieldAnnotations(Object view) {
        processViewFieldAnnotations(view);
    }

    /**
     * Parses a template for a view and binds the view's fields afterwards.
     * <ul>
     * <li>If the view is an {@link ActionContainer}, it is registered under its id
     * ({@link LmlView#getViewId()}, or its simple class name) while the template is parsed, and
     * bare action names resolve in it before any other container. Whatever was registered under
     * that id before is restored afterwards.</li>
     * <li>With partialBinding false every {@link LmlActor} field is bound from the id map, as
     * gdx-lml's createView does. With partialBinding true only the fields whose actors were created
     * by this template are bound; the others keep their values. Use it when a second template is
     * parsed for a view that is already bound, or for a part of a larger view.</li>
     * </ul>
     * A null view, or a Class such as {@code Void.class}, means there is no view instance: the
     * template is parsed with the containers already registered and nothing is bound.
     *
     * @return the root actors of the template.
     */
    public Array<Actor> parseViewTemplate(Object view, boolean partialBinding, FileHandle file) {
        if (view == null || view instanceof Class) {
            return parseTemplate(file);
        }

        String viewId = view instanceof LmlView ? ((LmlView) view).getViewId() : view.getClass().getSimpleName();
        ActionContainerWrapper previousContainer = null;
        boolean containerPushed = false;
        if (view instanceof ActionContainer) {
            previousContainer = data.getActionContainer(viewId);
            if (previousContainer == null || previousContainer.getActionContainer() != view) {
                data.addActionContainer(viewId, (ActionContainer) view);
            }
            viewContainers.add(data.getActionContainer(viewId));
            containerPushed = true;
        }

        ObjectSet<Actor> mappedBefore = null;
        if (partialBinding) {
            mappedBefore = new ObjectSet<>(actorsByIds.size);
            for (ObjectMap.Entry<String, Actor> entry : actorsByIds) {
                mappedBefore.add(entry.value);
            }
        }

        Array<Actor> actors;
        try {
            actors = parseTemplate(file);
        } finally {
            if (containerPushed) {
                viewContainers.pop();
                if (previousContainer == null) {
                    data.removeActionContainer(viewId);
                } else if (previousContainer.getActionContainer() != view) {
                    data.addActionContainer(viewId, previousContainer.getActionContainer());
                }
            }
        }

        ObjectSet<Actor> outerActorsBeforeParsing = actorsBeforeParsing;
        actorsBeforeParsing = mappedBefore;
        try {
            processViewFieldAnnotations(view);
        } finally {
            actorsBeforeParsing = outerActorsBeforeParsing;
        }
        return actors;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ActorType> ActorConsumer<?, ActorType> parseAction(String rawLmlData, ActorType forActor) {
        if (viewContainers.size > 0 && rawLmlData != null) {
            String actionId = LmlUtilities.stripMarker(rawLmlData, syntax.getMethodInvocationMarker());
            // Registered consumers and qualified names keep their stock meaning.
            if (data.getActorConsumer(actionId) == null && actionId.indexOf(syntax.getIdSeparatorMarker()) < 0) {
                for (int i = viewContainers.size - 1; i >= 0; i--) {
                    ActorConsumer<?, ?> action = extractActionFromContainer(viewContainers.get(i), actionId, forActor);
                    if (action != null) {
                        return (ActorConsumer<?, ActorType>) action;
                    }
                }
            }
        }
        return super.parseAction(rawLmlData, forActor);
    }

    @Override
    protected <View> void processLmlActorAnnotation(View view, Field field) {
        if (actorsBeforeParsing != null && !isBoundByLastTemplate(field)) {
            return;
        }
        super.processLmlActorAnnotation(view, field);
    }

    /**
     * True if the field has no LmlActor annotation (other processing decides) or if at least one of
     * its ids maps to an actor that the last parsed template created.
     */
    private boolean isBoundByLastTemplate(Field field) {
        Annotation annotation = field.getDeclaredAnnotation(LmlActor.class);
        if (annotation == null) {
            return true;
        }
        String[] ids = annotation.getAnnotation(LmlActor.class).value();
        if (ids.length == 0) {
            ids = new String[]{field.getName()};
        }
        Array<String> actorIds = convertActorIds(ids);
        for (int i = 0; i < actorIds.size; i++) {
            Actor actor = actorsByIds.get(actorIds.get(i));
            if (actor != null && !actorsBeforeParsing.contains(actor)) {
                return true;
            }
        }
        return false;
    }
}
