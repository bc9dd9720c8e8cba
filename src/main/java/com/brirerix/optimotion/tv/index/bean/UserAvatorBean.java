/*
 * Pairs an int drawingID with a text label; both are set once in the constructor and never
 * changed.
 */
package com.brirerix.optimotion.tv.index.bean;

public class UserAvatorBean {
    private int drawingID;
    private String text;

    public UserAvatorBean(int drawingID, String text) {
        this.drawingID = drawingID;
        this.text = text;
    }

    public int getDrawingID() {
        return drawingID;
    }

    public String getText() {
        return text;
    }
}
