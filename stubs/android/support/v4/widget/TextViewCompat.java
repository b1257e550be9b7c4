/* Stand-in for android.support.v4.widget.TextViewCompat (com.android.support:support-compat, not
   served here), which the tooltip library calls: setTextAppearance, handed on to AndroidX. */
package android.support.v4.widget;

import android.widget.TextView;

public final class TextViewCompat {
    private TextViewCompat() {
    }

    public static void setTextAppearance(TextView textView, int resId) {
        androidx.core.widget.TextViewCompat.setTextAppearance(textView, resId);
    }
}
