package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/** Stand-in for FirebaseUI Auth's result contract (see AuthUI): the result is the result code. */
public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, Integer> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public Integer parseResult(int resultCode, Intent intent) {
        return resultCode;
    }
}
