/*
 * Maps an exception to a localized user-facing message, falling back to a generic text for any
 * type it does not recognise.
 */
package com.cyrero.movebond.exception;

import android.content.Context;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;

public class ErrorMessageFactory {
    private ErrorMessageFactory() {
    }

    /**
     * A null exception fails both instanceof checks and yields the generic message.
     */
    public static String create(Context context, Exception exception) {
        String message = context.getString(R.string.exception_message_generic);
        if (exception instanceof NetworkConnectionException) {
            message = context.getString(R.string.exception_message_no_connection);
        } else if (exception instanceof NotFoundTException) {
            message = context.getString(R.string.exception_message_user_not_found);
        }

        return message;
    }
}
