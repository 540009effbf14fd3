package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.quaviro.sdk.view.CustomUrlSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the &lt;a href="url"&gt;title&lt;/a&gt; links in a TextView's text into CustomUrlSpan
 * links that open the page in BingoWebActivity. The context must be an Activity.
 */
public class PrivacyLinkHelper {

    private static final Pattern LINK = Pattern.compile(
            "<a\\s+href\\s*=\\s*[\"']?([^\"'\\s>]*)[\"']?[^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Context context;

    public PrivacyLinkHelper(Context context) {
        this.context = context;
    }

    /**
     * @param url          when not empty and the text holds no link, the whole text opens it
     * @param appendParams whether the SDK's params are appended to the link when opened
     */
    public void applyLinks(TextView textView, String url, boolean appendParams) {
        CharSequence text = textView.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        List<MatchResult> links = new ArrayList<>();
        Matcher matcher = LINK.matcher(text.toString());
        while (matcher.find()) {
            links.add(matcher.toMatchResult());
        }
        if (links.isEmpty()) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            builder.setSpan(new CustomUrlSpan(context, url, text.toString(), appendParams),
                    0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // From the last link back, so the earlier positions stay valid.
        for (int i = links.size() - 1; i >= 0; i--) {
            MatchResult link = links.get(i);
            String title = link.group(2);
            builder.replace(link.start(), link.end(), title);
            builder.setSpan(new CustomUrlSpan(context, link.group(1), title, appendParams),
                    link.start(), link.start() + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindLinks(TextView textView, String url) {
        applyLinks(textView, url, false);
    }
}
