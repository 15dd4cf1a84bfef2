/*
 * Subclasses the platform wheel picker with only the inflation constructor, so it can be named in
 * layouts under this package.
 */
package g.app.gl.al.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical value picker of the grid dialog: the platform wheel picker.
 */
public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
