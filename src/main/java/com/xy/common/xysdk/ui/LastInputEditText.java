/*
 * Keeps the caret at the end of the text: whenever the selection collapses to a single position,
 * it is moved back to the end.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LastInputEditText extends EditText
{

    public LastInputEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LastInputEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LastInputEditText(Context context)
    {
        super(context);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);

        // Example: tapping position 2 of "abcd" gives start and end 2, so the caret jumps to 4; a
        // drag selection from 1 to 3 is left alone.
        if (selStart == selEnd)
        {
            setSelection(getText().length());
        }
    }
}
