package zenbevel.plamen.com.freeNumbers.utils;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class FireStoreUtil {

    /**
     * Adds a signed-in user's dial to the "dial-history" collection that the call history lists;
     * "is-alternative" is true when the free number was dialled. Signed-out dials are not stored.
     */
    public static void storeContactDialed(long contactId, boolean free) {
        FirebaseUser user = AuthUI.getInstance().getAuth().getCurrentUser();
        if (user == null) {
            return;
        }
        Map<String, Object> dial = new HashMap<>();
        dial.put("user-id", user.getUid());
        dial.put("contact-id", contactId);
        dial.put("action-date", System.currentTimeMillis());
        dial.put("is-alternative", free);
        FirebaseFirestore.getInstance().collection("dial-history").add(dial);
    }
}
