package zenbevel.plamen.com.freeNumbers.utils;

import android.view.View;
import android.view.ViewGroup;

import zenbevel.plamen.com.freeNumbers.R;

public class RemoveViewHelper {

    /**
     * Takes the progress text and bar out of the contacts page. Views already removed are skipped.
     */
    public static void removeProgressIndicator(View view) {
        for (int id : new int[]{R.id.progressLabel, R.id.updateContactsProgressBar}) {
            View indicator = view.findViewById(id);
            if (indicator != null) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
        }
    }
}
