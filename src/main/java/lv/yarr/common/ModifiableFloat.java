/*
 * Holds a base float and a derived value, which comes from running the base through an ordered
 * chain of FloatModifier objects and then notifying listeners. Adding or removing a modifier does
 * not recompute, so callers must call refreshValue or setOriginValue afterwards. Being Poolable,
 * reset empties both lists so the object can be reused.
 */
package lv.yarr.common;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class ModifiableFloat implements Pool.Poolable {
    private final Array<FloatModifier> modifiers = new Array<>();
    private final Array<ChangeListener> changeListeners = new Array<>();
    private float originValue;
    private float value;

    public ModifiableFloat(float originValue) {
        this.originValue = originValue;
        this.value = originValue;
    }

    public float getValue() {
        return value;
    }

    public void addModifier(FloatModifier modifier) {
        modifiers.add(modifier);
    }

    public void removeModifier(FloatModifier modifier) {
        // Removes by reference identity and only the first match, so a modifier added twice needs
        // two removals.
        modifiers.removeValue(modifier, true);
    }

    /**
     * Starts again from originValue each time, so modifiers never stack on an older result. Order
     * matters: origin 10 with +5 then ×2 gives 30, while ×2 then +5 gives 25. Listeners fire even
     * when the value did not change.
     */
    public void refreshValue() {
        value = originValue;
        for (int i = 0; i < modifiers.size; ++i) {
            value = modifiers.get(i).modify(value);
        }

        for (int i = 0; i < changeListeners.size; ++i) {
            changeListeners.get(i).onChange();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.removeValue(listener, true);
    }

    public void setOriginValue(float value) {
        originValue = value;
        refreshValue();
    }

    /**
     * Restores value to the origin but keeps originValue itself, and notifies no listeners.
     */
    @Override
    public void reset() {
        modifiers.clear();
        changeListeners.clear();
        value = originValue;
    }

    public interface ChangeListener {
        void onChange();
    }
}
