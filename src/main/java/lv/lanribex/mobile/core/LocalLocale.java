/*
 * Lists the three interface languages with their lowercase codes and maps a code back to its
 * value.
 */
package lv.lanribex.mobile.core;

public enum LocalLocale {
    EN("en"),
    LV("lv"),
    RU("ru");

    private String mCode;

    LocalLocale(String code) {
        this.mCode = code;
    }

    public final String getCode() {
        return this.mCode;
    }

    /**
     * Matching ignores case, so "RU" gives RU; an unknown code such as "de", or null, falls back
     * to LV.
     */
    final LocalLocale fromString(String code) {
        for (LocalLocale l : values()) {
            if (l.mCode.equalsIgnoreCase(code)) {
                return l;
            }
        }
        return LV;
    }
}
