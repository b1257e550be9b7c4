/* Stand-in for android.support.v4.content.res.ResourcesCompat (com.android.support:support-compat,
   not served here), which the tooltip library calls: getDrawable, handed on to AndroidX. */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
