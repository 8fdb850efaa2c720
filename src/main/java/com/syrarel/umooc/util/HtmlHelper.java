/*
 * Renders HTML markup into styled Spanned text, treating null input as empty text.
 */
package com.syrarel.umooc.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlHelper {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }
}
