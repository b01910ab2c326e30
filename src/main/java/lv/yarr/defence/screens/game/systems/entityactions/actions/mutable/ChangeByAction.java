package lv.yarr.defence.screens.game.systems.entityactions.actions.mutable;

import com.soldatix.common.MutableFloat;

import lv.yarr.defence.screens.game.systems.entityactions.actions.RelativeTemporalAction;

/**
 * Adds the amount to a MutableFloat in steps over the duration. Other changes made to the value
 * meanwhile are kept, so with value 5 and amount 10 the value ends at 15 plus whatever else was
 * added.
 */
public class ChangeByAction extends RelativeTemporalAction {
    private MutableFloat value;
    private float amount;

    @Override
    protected void begin() {
        super.begin();
        if (value == null) throw new NullPointerException("Value wasn't set");
    }

    @Override
    protected void updateRelative(float percentDelta) {
        value.set(value.get() + amount * percentDelta);
    }

    public void setValue(MutableFloat value) {
        this.value = value;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public void reset() {
        super.reset();
        value = null;
        amount = 0f;
    }
}
