/*
 * Maps each variant's flavor string to its numeric id and store URL, using the same ids as
 * Variants, and getVariantsEnum resolves the current constant from a flavor string.
 */
package com.selletra.pro.monetization.variants;

public enum VariantsEnum {
    FREE("free", 1, "https://play.google.com/store/apps/details?id=com.galtania.obdcardoctor"),
    PAID("paid", 2, "https://play.google.com/store/apps/details?id=com.selletra.pro"),
    HAYNES("haynes", 3, ""),
    CARDR("cardr", 4, "");

    String flavorStr;
    String playMarketUrl;
    int id;

    VariantsEnum(String flavor, int id, String playMarketUrl) {
        this.flavorStr = flavor;
        this.playMarketUrl = playMarketUrl;
        this.id = id;
    }


    /**
     * v is set to "paid" before the switch, so the result is PAID, and any string outside the four
     * cases would map to FREE.
     */
    public static VariantsEnum getVariantsEnum() {
        VariantsEnum ve;
        String v;
        v= "paid";
        {
            switch (v) {
                case "free":
                    ve = FREE;
                    break;
                case "paid":
                    ve = PAID;
                    break;
                case "haynes":
                    ve = HAYNES;
                    break;
                case "cardr":
                    ve = CARDR;
                    break;
                default:
                    ve = FREE;
            }
        }
        return ve;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return playMarketUrl;
    }
}
