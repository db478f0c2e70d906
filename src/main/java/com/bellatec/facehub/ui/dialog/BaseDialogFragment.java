package com.bellatec.facehub.ui.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's dialogs; show(context) shows one over the activity that context is.
 */
public class BaseDialogFragment extends DialogFragment {

    public void show(Context context) {
        show(((FragmentActivity) context).getSupportFragmentManager(), getClass().getSimpleName());
    }
}
