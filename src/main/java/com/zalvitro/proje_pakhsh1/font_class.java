/*
 * Loads the Vazir.ttf typeface from the app's assets, making a new Typeface on each call.
 */
package com.zalvitro.proje_pakhsh1;

import android.content.Context;
import android.graphics.Typeface;

public class font_class {
    private final Context context;

    public font_class(Context context) {
        this.context = context;
    }

    public Typeface getVazir() {
        return Typeface.createFromAsset(context.getAssets(), "Vazir.ttf");
    }
}
