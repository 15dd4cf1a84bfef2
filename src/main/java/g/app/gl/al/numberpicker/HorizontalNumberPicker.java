/*
 * Shows an integer between two buttons that step it by one, and keeps it clamped between minValue
 * and maxValue. The bound setters clamp the current value when a new bound passes it. step either
 * wraps to the opposite bound or stops at the bound it reached, depending on wrapSelectorWheel.
 * Only button steps notify the listener; setValue and the bound setters change the value silently.
 */
package g.app.gl.al.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value picker laid out in a row: a "-" button, the value and a "+" button. Values stay within
 * min..max; past an end they wrap round only when the selector wheel wraps.
 */
public class HorizontalNumberPicker extends LinearLayout {
    public interface OnValueChangeListener {
        void onValueChange(HorizontalNumberPicker picker, int oldVal, int newVal);
    }

    private final TextView valueView;
    private int minValue;
    private int maxValue;
    private int value;
    /**
     * Wrapping stays on until it is turned off.
     */
    private boolean wrapSelectorWheel = true;
    private OnValueChangeListener listener;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button less = new Button(context);
        less.setText("-");
        less.setOnClickListener(v -> step(-1));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(2);
        valueView.setTextSize(20);
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(v -> step(1));
        addView(less);
        addView(valueView);
        addView(more);
        showValue();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Pulls the value up so it never sits below the new minimum.
        if (value < minValue) value = minValue;
        showValue();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) value = maxValue;
        showValue();
    }

    public boolean getWrapSelectorWheel() {
        return wrapSelectorWheel;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    public void setValue(int value) {
        // Clamped into range: with a range of 1 to 9, a request for 12 becomes 9. If min exceeds
        // max, the result is minValue.
        this.value = Math.max(minValue, Math.min(value, maxValue));
        showValue();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void step(int delta) {
        int oldVal = value;
        int newVal = value + delta;
        // From 9 in the range 1 to 9, a step of +1 gives 1 when wrapping. Otherwise the value
        // stays at 9 and the check below returns without notifying.
        if (newVal > maxValue) newVal = wrapSelectorWheel ? minValue : maxValue;
        if (newVal < minValue) newVal = wrapSelectorWheel ? maxValue : minValue;
        // When the value does not change, there is no redraw and no listener call.
        if (newVal == oldVal) return;
        value = newVal;
        showValue();
        if (listener != null) listener.onValueChange(this, oldVal, newVal);
    }

    private void showValue() {
        valueView.setText(String.valueOf(value));
    }
}
