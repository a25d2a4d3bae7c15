/*
 * Each method forwards a single call, or a single field write, to the object passed in and returns
 * the result unchanged. The class keeps no state of its own, and its methods can be called in any
 * order.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Map;

/* Static wrappers around platform API calls that are only available on newer API levels. */
public final class ApiModelHelper {
    /**
     * Returns whatever the drawer reports for its root window insets; nothing is cached or
     * adjusted here.
     */
    public static WindowInsets getRootWindowInsets(DrawerLayout instance) {
        return instance.getRootWindowInsets();
    }

    /**
     * The raw Map is passed straight to the TouchDelegateInfo constructor, so only that
     * constructor checks the entry types.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void setContentMimeTypes(EditorInfo instance, String[] contentMimeTypes) {
        // This plain field write stores the caller's array itself, not a copy, so later edits to
        // that array show through.
        instance.contentMimeTypes = contentMimeTypes;
    }

    /**
     * This overload and the ViewPager2 one differ only in receiver type; Java chooses between them
     * at compile time from the argument's declared type.
     */
    public static void saveAttributeDataForStyleable(RecyclerView instance, Context context, int[] attrs, AttributeSet attrsArg, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        instance.saveAttributeDataForStyleable(context, attrs, attrsArg, typedArray, defStyleAttr, defStyleRes);
    }

    public static void saveAttributeDataForStyleable(ViewPager2 instance, Context context, int[] attrs, AttributeSet attrsArg, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        instance.saveAttributeDataForStyleable(context, attrs, attrsArg, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * The flag is forwarded unchanged to the app bar.
     */
    public static void setKeyboardNavigationCluster(AppBarLayout instance, boolean isCluster) {
        instance.setKeyboardNavigationCluster(isCluster);
    }
}
