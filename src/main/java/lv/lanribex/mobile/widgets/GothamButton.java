/*
 * Applies App.applyFont to the button after every constructor, whether the button is built in code
 * or inflated from XML.
 */
package lv.lanribex.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import lv.lanribex.mobile.core.App;

/**
 * Button drawn in the app's Gotham face.
 */
public class GothamButton extends Button {

    public GothamButton(Context context) {
        super(context);
        // The font is applied after super, so it replaces any typeface set by the style.
        App.applyFont(this);
    }

    public GothamButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        App.applyFont(this);
    }

    public GothamButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        App.applyFont(this);
    }
}
