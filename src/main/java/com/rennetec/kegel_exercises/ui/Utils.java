/*
 * Opens a web address in whichever app handles a view intent, started from the given context.
 */
package com.rennetec.kegel_exercises.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {
    /**
     * Opens the address in the browser.
     */
    public static void showLink(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
