/*
 * Draws a fixed-length code entry field as a row of underlines, with each typed character centered
 * above its own cell instead of the default background. The cell count comes from
 * android:maxLength, and sizes given in dp are turned into pixels once in init. The line color is
 * taken from a three-entry ColorStateList filled from theme attributes, so onDraw can tell apart
 * an unfocused field, a focused one and the next cell to type into. Text-selection menus are
 * turned off, and every click first puts the cursor at the end before the caller's own click
 * listener runs.
 */
package com.aldazo.siteclues.mtrparts.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.aldazo.siteclues.mtrparts.R;

public class OTPEntryEditText extends AppCompatEditText {
    private Paint                       linePaint;
    /**
     * These three sizes and textBottomOffset start in dp and are multiplied by screen density in
     * init.
     */
    private float                       normalStrokeWidth  = 1;
    private float                       focusedStrokeWidth = 2;
    private float                       spacing            = 24;
    /**
     * getColorForState returns the color of the first set that matches, so selected is checked
     * before focused and unfocused.
     */
    int stateSets[][] = {{android.R.attr.state_selected}, {android.R.attr.state_focused}, {-android.R.attr.state_focused}};
    int stateColors[] = {Color.GREEN, Color.BLACK, Color.GRAY};
    ColorStateList      colorStateList     = new ColorStateList(stateSets, stateColors);
    private float                       cellWidth;
    /**
     * Kept as a float so the cell width division in onDraw keeps its fraction.
     */
    private float                       cellCount = 4;
    private float                       textBottomOffset = 8;
    private int maxLength = 4;
    private OnClickListener             clickListener;

    public OTPEntryEditText(Context context) {
        super(context);
        init(context, null);
    }

    public OTPEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OTPEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // For example, at density 2 the 24 dp spacing becomes 48 px and the focused stroke 4 px.
        float multi = context.getResources().getDisplayMetrics().density;
        normalStrokeWidth *= multi;
        focusedStrokeWidth *= multi;

        // A copy of the text paint, so changing stroke width and color for the lines leaves text
        // drawing unchanged.
        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(normalStrokeWidth);

        // In the layout editor preview the built-in green, black and gray stay, because theme
        // lookups are skipped there.
        if (!isInEditMode()) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, true);
            stateColors[0] = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            stateColors[1] = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
            stateColors[2] = typedValue.data;
        }
        // Removes the default background so only the lines drawn in onDraw are shown.
        setBackgroundResource(0);
        spacing *= multi;
        textBottomOffset *= multi;
        // Read from the android namespace; without the attribute, or attributes, 4 cells are used.
        maxLength = attrs == null ? 4 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        cellCount = maxLength;
        // Goes through super because this class's own override throws.
        super.setCustomSelectionActionModeCallback(new DisabledActionModeCallback(this));
        // Goes through super because the override below only stores the caller's listener, which
        // SelectionClickListener then calls.
        super.setOnClickListener(new SelectionClickListener(this));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // External callbacks are refused, so the disabled callback set in init stays in place.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    class SelectionClickListener implements OnClickListener {
        final OTPEntryEditText editText;

        SelectionClickListener(OTPEntryEditText editText) {
            this.editText = editText;
        }

        @Override
        public final void onClick(View v) {
            // Forces the cursor to the end so each new digit fills the next empty cell.
            editText.setSelection(editText.getText().length());
            if (editText.clickListener != null) {
                editText.clickListener.onClick(v);
            }
        }
    }

    class DisabledActionModeCallback implements ActionMode.Callback {
        final OTPEntryEditText editText;

        DisabledActionModeCallback(OTPEntryEditText editText) {
            this.editText = editText;
        }

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false stops the action mode from starting, so no cut, copy or paste menu
            // appears.
            return false;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            // Do nothing
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With spacing 48 px, 4 cells and a 300 px width, each cell is (300 - 144) / 4 = 39 px;
        // negative spacing instead splits the width into 7 equal parts, with gaps as wide as
        // cells.
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        if (spacing < 0) {
            cellWidth = (availableWidth / (cellCount * 2 - 1));
        } else {
            cellWidth = (availableWidth - (spacing * (cellCount - 1))) / cellCount;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();

        Editable text = getText();
        int textLength = text.length();
        float[] textWidths = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);

        for (int i = 0; i < cellCount; i++) {
            // This marks the next cell to fill: with 2 digits typed it is cell 2, and when all
            // cells are full no cell matches.
            boolean isLastChar = i == textLength;
            if (this.isFocused()) {
                linePaint.setStrokeWidth(focusedStrokeWidth);
                linePaint.setColor(colorForStates(android.R.attr.state_focused));
                if (isLastChar) {
                    linePaint.setColor(colorForStates(android.R.attr.state_selected));
                }

            } else {
                linePaint.setStrokeWidth(normalStrokeWidth);
                linePaint.setColor(colorForStates(-android.R.attr.state_focused));
            }
            canvas.drawLine(startX, bottom, startX + cellWidth, bottom, linePaint);
            // Only cells with a typed character draw text; characters beyond cellCount are never
            // drawn.
            if (getText().length() > i) {
                // Centers the glyph in its cell: with startX 0, cell width 39 and a 20 px glyph,
                // drawing starts at 9.5.
                float middle = startX + (cellWidth / 2) - textWidths[i] / 2;
                // The baseline sits textBottomOffset above the underline so the text does not
                // touch it.
                canvas.drawText(text, i, i + 1, middle, bottom - textBottomOffset, getPaint());
            }

            if (spacing < 0) {
                // With negative spacing each cell is followed by a gap one cell wide.
                startX += cellWidth * 2;
            } else {
                startX += cellWidth + spacing;
            }
        }
    }

    private int colorForStates(int... states) {
        // Falls back to gray when no state set in the list matches.
        return colorStateList.getColorForState(states, Color.GRAY);
    }
}
