/*
 * A radio dot that keeps its group and returns true from performClick without calling super, so
 * taps never check it.
 */
package com.nornenix.bookread.paragraphcomment.tools;

import android.content.Context;
import android.widget.RadioButton;

class EmoticonRadioButton extends RadioButton {
    final     EmoticonRadioGroup group;

    EmoticonRadioButton(EmoticonRadioGroup group, Context context) {
        super(context);
        this.group = group;
    }

    @Override
    public boolean performClick() {
        return true;
    }
}
