/*
 * Checks whether a context can still serve a request. The answer is false only when the context is
 * an Activity, or directly wraps one, that is finishing or destroyed.
 */
package com.brivaren.spark.picture;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if (contextWrapper.getBaseContext() instanceof Activity) {
                Activity activity = (Activity) contextWrapper.getBaseContext();
                return !isDestroy(activity);
            }
        }
        // Application contexts, wrappers around non-activities, and null all reach this line and
        // return true.
        return true;
    }

    private static boolean isDestroy(Activity mActivity) {
        if (mActivity == null) {
            return true;
        }
        return !(!mActivity.isFinishing() && !mActivity.isDestroyed());
    }
}
