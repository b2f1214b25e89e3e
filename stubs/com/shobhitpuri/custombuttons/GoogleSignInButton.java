/*
 * Stand-in for GoogleSignInButton (com.shobhitpuri.custombuttons), which is not served here: a
 * plain Button showing the text its layout or caller gives it.
 */
package com.shobhitpuri.custombuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GoogleSignInButton extends Button {

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
