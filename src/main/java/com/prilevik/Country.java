package com.prilevik;

import java.util.ArrayList;

/**
 * One country entry of the hidden-packages file: its code and the packages hidden there.
 */
public class Country {
    private final String countryCode;
    private final ArrayList<String> hiddenAppList;

    public Country(String countryCode, ArrayList<String> hiddenAppList) {
        this.countryCode = countryCode;
        this.hiddenAppList = hiddenAppList;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ArrayList<String> getHiddenAppList() {
        return hiddenAppList;
    }
}
