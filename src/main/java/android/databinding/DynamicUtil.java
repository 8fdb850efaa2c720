package android.databinding;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it. */
public class DynamicUtil {
    @SuppressWarnings("deprecation")
    public static Drawable getDrawableFromResource(View root, int resourceId) {
        if (Build.VERSION.SDK_INT >= 21) {
            return root.getContext().getDrawable(resourceId);
        }
        return root.getResources().getDrawable(resourceId);
    }
}
