/*
 * Mutable pair of text and a boolean, both set at construction and publicly writable.
 */
package com.taldanix.pump.hair.photoeditor.linakram.textstate;

public class TextFlag {
    public String text;
    public boolean flag;

    public TextFlag(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
