/*
 * Mutable pair of text and a boolean flag, both assigned directly by the constructor.
 */
package com.taldanix.pump.hair.photoeditor.linakram.textstate;

public class TextSwitch {

    public String text;
    public boolean flag;

    public TextSwitch(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
