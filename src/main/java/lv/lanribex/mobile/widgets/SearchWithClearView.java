/*
 * Extends EditText with a clear icon in the right compound drawable, shown by clrButtonHandler
 * while there is text. Releasing a touch over the icon empties the field and sets justCleared.
 */
package lv.lanribex.mobile.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search field with a clear icon at its right end. The owner sets imgCloseButton and calls
 * clrButtonHandler on each text change; touching the icon empties the field.
 */
public class SearchWithClearView extends EditText {

    public Drawable imgCloseButton;

    /**
     * Set when the icon emptied the field.
     */
    public boolean justCleared = false;

    public SearchWithClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the icon only while there is text.
     */
    public void clrButtonHandler() {
        // When imgCloseButton is null, no icon is shown even with text.
        if (getText().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, imgCloseButton, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right one.
        Drawable icon = getCompoundDrawables()[2];
        // The normal EditText touch handling runs first, and its result is returned.
        boolean handled = super.onTouchEvent(event);
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - icon.getIntrinsicWidth()) {
            setText("");
            justCleared = true;
        }
        return handled;
    }
}
