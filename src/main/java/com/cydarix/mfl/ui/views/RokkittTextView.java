/*
 * A TextView that always draws in the regular Rokkitt typeface, taken from the shared FontService.
 */
package com.cydarix.mfl.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydarix.mfl.utilities.FontService;

public class RokkittTextView extends TextView {

    /**
     * This is the constructor used for XML inflation. The typeface is set after super applies the
     * attributes, so it replaces any typeface those attributes chose.
     */
    public RokkittTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTypeface(FontService.getInstance(context).getFont(FontService.FontName.Rokkitt));
    }

    public RokkittTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setTypeface(FontService.getInstance(context).getFont(FontService.FontName.Rokkitt));
    }

    public RokkittTextView(Context context) {
        super(context);

        this.setTypeface(FontService.getInstance(context).getFont(FontService.FontName.Rokkitt));
    }
}
