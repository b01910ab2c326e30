/*
 * Animates a Label's text from one amount to another over the action's duration. Each interpolated
 * value is formatted, and an optional callback runs whenever the whole-number part changes.
 */
package com.soldatix.common.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ChangeMoneyAction extends TemporalAction {

    private Label label;
    private Formatter formatter;
    private double fromAmount;
    private double toAmount;
    private Runnable changedCallback;
    private int lastValue;

    @Override
    protected void begin() {
        super.begin();
        // The target must be a Label, or this cast throws.
        label = (Label) getTarget();
    }

    @Override
    protected void update(float percent) {
        // With from 10, to 20 and percent 0.25, value is 12.5. It truncates to 12, which differs
        // from the seeded 10, so the callback runs once for that frame even if several units were
        // skipped.
        double value = fromAmount + (toAmount - fromAmount) * percent;
        // A formatter must be set before the action runs.
        String amountStr = formatter.format(value);
        label.setText(amountStr);

        int intValue = (int) value;
        if (intValue != lastValue) {
            lastValue = intValue;
            if (changedCallback != null) {
                changedCallback.run();
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        label = null;
        fromAmount = 0;
        toAmount = 0;
        changedCallback = null;
    }

    public void setFromAmount(double fromAmount) {
        this.fromAmount = fromAmount;
        // Seeds lastValue so the starting amount itself never triggers the callback.
        this.lastValue = (int) fromAmount;
    }

    public void setToAmount(double toAmount) {
        this.toAmount = toAmount;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public Runnable getChangedCallback() {
        return changedCallback;
    }

    public void setChangedCallback(Runnable changedCallback) {
        this.changedCallback = changedCallback;
    }

    public interface Formatter {
        String format(double amount);
    }

}
