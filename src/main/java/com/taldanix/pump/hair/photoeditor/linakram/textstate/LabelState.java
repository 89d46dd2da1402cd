/*
 * Mutable pair of a label string and a selected flag, which starts false.
 */
package com.taldanix.pump.hair.photoeditor.linakram.textstate;

public class LabelState {
    public String label;
    public boolean selected = false;
}
