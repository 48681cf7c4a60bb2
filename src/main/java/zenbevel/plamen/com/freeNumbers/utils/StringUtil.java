/*
 * Wraps Context.getString, so resource lookups go through one static call.
 */
package zenbevel.plamen.com.freeNumbers.utils;

import android.content.Context;

import androidx.annotation.StringRes;

public class StringUtil {

    public static String getStringResource(Context context, @StringRes int id) {
        return context.getString(id);
    }
}
