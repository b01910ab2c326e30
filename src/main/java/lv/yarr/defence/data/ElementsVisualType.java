/*
 * Rarity tiers, each naming the card visuals for single, double and triple stacks.
 */
package lv.yarr.defence.data;

public enum ElementsVisualType {

    COMMON("Card1_grey", "Card2_grey", "Card3_grey"),
    UNCOMMON("Card1_blue", "Card2_blue", "Card3_blue"),
    EPIC("Card1_magenta", "Card2_magenta", "Card3_magenta"),
    RARE("Card1_yellow", "Card2_yellow", "Card3_yellow"),
    ;

    public final String singleVisual, doubleVisual, tripleVisual;

    ElementsVisualType(String single, String doubleV, String tripleV) {
        singleVisual = single;
        doubleVisual = doubleV;
        tripleVisual = tripleV;
    }

    /**
     * Picks by amount: up to 10 (including 0 and negatives) gives single, 11 to 100 gives double,
     * and above 100 gives triple.
     */
    public String getVisualForAmount(int amount) {
        if (amount <= 10) return singleVisual;
        if (amount <= 100) return doubleVisual;
        return tripleVisual;
    }
}
