// Stand-in for HtmlSpanner: renders HTML through android.text.Html.
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class HtmlSpanner {
    public static HtmlSpanner getDefaultHtmlSpanner() {
        return new HtmlSpanner();
    }

    public Spannable fromHtml(String html) {
        // Uses Android's Html, which handles fewer tags than HtmlSpanner's own parser.
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
