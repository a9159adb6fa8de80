/*
 * createDialog gives the dialog the app's dialog style and uses a ProgressBar, made from the
 * dialog's themed context, as its only content. Showing and dismissing it are left to the caller.
 */
package com.cyrero.movebond.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.cyrero.movebond.R;

/**
 * A spinning wheel alone, without frame or text, while data loads.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialog);
        dialog.setContentView(new ProgressBar(dialog.getContext()));
        return dialog;
    }
}
