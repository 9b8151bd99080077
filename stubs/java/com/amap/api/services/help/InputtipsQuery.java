// Stand-in for AMap search's InputtipsQuery (AMap search needs AMap's servers): the typed words and
// the city to look in, limited to that city or not.
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String keyword;
    private final String city;
    private boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword == null ? "" : keyword;
        this.city = city == null ? "" : city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }

    String getKeyword() {
        return keyword;
    }

    /** The city the tips are kept to: "" (the whole country) unless the query is limited. */
    String getLimitCity() {
        return cityLimit ? city : "";
    }
}
