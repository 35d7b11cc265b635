/*
 * Loads the regular and bold Rokkitt typefaces from the app's assets and hands them out by
 * FontName. getInstance creates one shared instance on first use, the constructor loads both fonts
 * at once, and getFont searches the loaded entries.
 */
package com.cydarix.mfl.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontService
{
    public static enum FontName
    {
        Rokkitt,
        RokkittBold,
    }

    /**
     * Created lazily in getInstance; the public constructor can still build extra copies that load
     * their own typefaces.
     */
    public static FontService instance;

    public Context context;

    public List<FontEntry> fonts = new ArrayList<FontEntry>();

    public FontService(Context context)
    {
        this.context = context;

        loadFonts();
    }

    /**
     * The first caller's application context is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static synchronized FontService getInstance(Context context)
    {
        if (instance == null)
            instance = new FontService(context.getApplicationContext());

        return instance;
    }

    public final void loadFonts()
    {
        // Clearing first means a repeat call replaces the two entries instead of appending
        // duplicates.
        fonts.clear();

        FontEntry rokkitt = new FontEntry();
        rokkitt.fontName = FontName.Rokkitt;
        rokkitt.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Rokkitt-Regular.ttf");
        fonts.add(rokkitt);

        FontEntry rokkittBold = new FontEntry();
        rokkittBold.fontName = FontName.RokkittBold;
        rokkittBold.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Rokkitt-Bold.ttf");
        fonts.add(rokkittBold);
    }

    public Typeface getFont(FontName fontName)
    {
        for (FontEntry entry : fonts)
        {
            // Enum constants are compared by identity; a FontName with no loaded entry makes this
            // return null instead of throwing.
            if (entry.fontName == fontName)
                return entry.typeface;
        }

        return null;
    }

    public class FontEntry
    {
        public FontName fontName;
        public Typeface typeface;
    }

}
