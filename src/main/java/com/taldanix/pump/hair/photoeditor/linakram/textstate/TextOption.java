/*
 * Mutable text-and-boolean pair; the constructor stores both arguments unchanged in public fields.
 */
package com.taldanix.pump.hair.photoeditor.linakram.textstate;

public class TextOption {
    public String text;
    public boolean flag;

    public TextOption(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
