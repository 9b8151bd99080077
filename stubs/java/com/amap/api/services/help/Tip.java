// Stand-in for AMap search's Tip (AMap search needs AMap's servers): one suggestion for typed words.
package com.amap.api.services.help;

public class Tip {
    private final String name;

    Tip(String name) {
        this.name = name;
    }

    /** The place's name. */
    public String getName() {
        return name;
    }
}
