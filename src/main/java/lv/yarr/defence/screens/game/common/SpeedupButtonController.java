/*
 * Drives a speedup button that has a price label. It shows the formatted price and switches the
 * label to disabledPriceColor while the button is disabled.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lv.yarr.defence.common.FormattingUtils;

public class SpeedupButtonController {
    public static final Color disabledPriceColor = new Color(0xf34545ff);

    private Button btn;

    private Label lblPrice;
    /**
     * Copy of the label's starting color, taken in the constructor and restored when the button is
     * enabled again.
     */
    private Color cashPriceOriginColor;

    private double price;

    public SpeedupButtonController(Button btn) {
        this.btn = btn;
        lblPrice = btn.findActor("lblPrice");
        cashPriceOriginColor = lblPrice.getColor().cpy();
    }

    /**
     * Skips redrawing an unchanged price. Because price starts at 0, a first call with 0 leaves
     * the label's layout text in place.
     */
    public void updatePrice(double price) {
        if (this.price == price) return;
        this.price = price;
        lblPrice.setText(FormattingUtils.formatRoundNumber(price));
    }

    public double getPrice() {
        return price;
    }

    public void setVisible(boolean visible) {
        btn.setVisible(visible);
    }

    public void setDisabled(boolean disabled) {
        btn.setDisabled(disabled);
        lblPrice.setColor(disabled ? disabledPriceColor : cashPriceOriginColor);
    }

    public Button getBtn() {
        return btn;
    }
}
