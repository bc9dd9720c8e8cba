/*
 * A hint tied to a position, with an optional time string and image URL; the one-argument
 * constructor leaves both of those null.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

public class HintBean {
    public String time;
    public String imgUrl;
    public int position;

    public HintBean(int ip) {
        position = ip;
    }

    public HintBean(String t, String url, int position) {
        time = t;
        imgUrl = url;
        this.position = position;
    }
}
