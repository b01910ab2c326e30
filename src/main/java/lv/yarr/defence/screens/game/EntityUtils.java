/*
 * Helpers for Ashley entities used across the game screen. They create pooled components through
 * the context's engine and add a component only when its class is absent. They also build a
 * readable description of an entity and fill fields marked with InjectComponent from an entity's
 * components by reflection. Visibility checks and deletion binding go through VisibilityComponent
 * and BoundDeletionComponent.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.reflect.Annotation;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import lv.yarr.defence.screens.game.components.BoundDeletionComponent;
import lv.yarr.defence.screens.game.components.InfoComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;

public class EntityUtils {
    public static final String TAG_INJECT_FIELDS = "InjectComponentFields";

    /**
     * An entity with zero components counts as invalid.
     */
    public static boolean isValidEntity(Entity entity) {
        return entity.getComponents().size() > 0;
    }

    public static boolean hasComponent(ComponentMapper mapper, Entity entity) {
        return mapper.get(entity) != null;
    }

    /**
     * Produces the entity's own text, then " (Info: ...)" when an InfoComponent exists, then the
     * fully qualified component class names in brackets, separated by commas.
     */
    public static String toString(Entity entity) {
        StringBuilder builder = new StringBuilder(entity.toString());

        InfoComponent info = InfoComponent.mapper.get(entity);
        if (info != null) {
            builder.append(" (Info: ").append(info.toString()).append(")");
        }

        builder.append(" [");
        ImmutableArray<Component> components = entity.getComponents();
        for (int i = 0; i < components.size(); i++) {
            builder.append(components.get(i).getClass().getName());
            if (i != components.size() - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");

        return builder.toString();
    }

    public static void injectComponentFields(Object object, Entity entity) {
        // Walks from the runtime class up through its superclasses, stopping before Object, so
        // annotated fields declared in parent classes are injected too.
        for (Class<?> tagClass = object.getClass(); tagClass != null && !tagClass.equals(Object.class); tagClass = tagClass.getSuperclass()) {
            Field[] fields = ClassReflection.getDeclaredFields(tagClass);
            for (Field field : fields) {
                if (field != null && field.isAnnotationPresent(InjectComponent.class)) {
                    try {
                        Annotation annotation = field.getDeclaredAnnotation(InjectComponent.class);
                        InjectComponent injectAnn = annotation.getAnnotation(InjectComponent.class);

                        // The field's declared type decides which component class is fetched from
                        // the entity.
                        Class<? extends Component> compClass = (Class<? extends Component>)field.getType();
                        Component comp = entity.getComponent(compClass);

                        // A missing component is logged and the field keeps its previous value;
                        // the loop goes on with the next field.
                        if (comp == null) {
                            Gdx.app.error(TAG_INJECT_FIELDS, "Can't find a component of type: " + compClass.getSimpleName()
                                    + " in entity: " + toString(entity)
                                    + " to inject into: " + object);
                        } else {
                            field.setAccessible(true);
                            field.set(object, comp);
                        }
                    } catch (ReflectionException e) {
                        // A reflection failure is logged for this field only, and the remaining
                        // fields are still processed.
                        Gdx.app.error(TAG_INJECT_FIELDS, "Unable to set value into field: " + field + " of object: " + object, e);
                    }
                }
            }
        }
    }

    /**
     * Depends on VisibilityComponent.get finding the component, which initBaseEntity adds by
     * default.
     */
    public static boolean isVisible(Entity entity) {
        return VisibilityComponent.get(entity).isVisible();
    }

    /**
     * Presence is checked by the component's exact runtime class, so the first component of a
     * class is kept and later ones are dropped.
     */
    public static void addIfNotExist(Entity entity, Component component) {
        if (entity.getComponent(component.getClass()) == null) {
            entity.add(component);
        }
    }

    /**
     * PooledEngine.createComponent can hand back a reused pooled instance; callers in these files
     * chain init to set its state.
     */
    public static <T extends Component> T component(GameContext context, Class<T> type) {
        return context.getEngine().createComponent(type);
    }

    /**
     * entity.add replaces any earlier BoundDeletionComponent, so an entity is bound to at most one
     * parent.
     */
    public static void bindDeletion(GameContext context, Entity entity, Entity parent) {
        entity.add(component(context, BoundDeletionComponent.class).init(parent));
    }

}
