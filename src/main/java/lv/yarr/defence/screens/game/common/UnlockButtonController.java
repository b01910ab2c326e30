/*
 * Drives an unlock button that has a price label. It shows the formatted price and switches the
 * label between disabledPriceColor and its starting color as the button is disabled and enabled.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lv.yarr.defence.common.FormattingUtils;

public class UnlockButtonController {
    public static final Color disabledPriceColor = new Color(0xf34545ff);

    private Button btn;

    private Label lblPrice;
    /**
     * Copied in the constructor so that enabling the button restores the label's initial color.
     */
    private Color cashPriceOriginColor;

    private double price;

    public UnlockButtonController(Button btn) {
        this.btn = btn;
        lblPrice = btn.findActor("lblPrice");
        cashPriceOriginColor = lblPrice.getColor().cpy();
    }

    /**
     * Always reformats and sets the text, even for an unchanged price, so a call with 0 does
     * replace the layout text.
     */
    public void updatePrice(double price) {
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
