/*
 * Click handler for a dialog button that closes the dialog it belongs to; the activity uses it for
 * the OK button of the selection-limit alert.
 */
package com.cyrero.movebond.models.moveband;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    final NotificationsActivity activity;

    DismissOnClickListener(NotificationsActivity activityIn) {
        activity = activityIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
