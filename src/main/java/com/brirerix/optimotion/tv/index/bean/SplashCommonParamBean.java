/*
 * Serializable, read-only bundle of a page selector and two titles, all fixed by the constructor.
 */
package com.brirerix.optimotion.tv.index.bean;

import java.io.Serializable;

public class SplashCommonParamBean implements Serializable{
    private String firstTitle;
    private String sencondTitle;

    private int whichPage;

    public String getFirstTitle() {
        return firstTitle;
    }

    public String getSencondTitle() {
        return sencondTitle;
    }

    public int getWhichPage() {
        return whichPage;
    }

    /**
     * Takes whichPage first, before the two titles, although the fields are declared in the
     * opposite order.
     */
    public SplashCommonParamBean(int whichPage, String firstTitle, String sencondTitle) {
        this.firstTitle = firstTitle;
        this.sencondTitle = sencondTitle;
        this.whichPage = whichPage;
    }
}
