/*
 * The Builder setters only store text and listeners, and nothing is inflated until one of the
 * create methods picks a layout. Every create variant goes through create(layoutId), which
 * inflates that layout, fills the title and message views and wires both buttons by fixed view
 * ids. A layout may leave out any of those views, and the missing one is then skipped, so the four
 * layouts can differ in what they hold.
 */
package com.cyrero.movebond.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;

/**
 * The app's own alert dialog. The Builder fills a title, a message and up to two buttons into
 * one of the dialog layouts; parts left unset are hidden. A button without listener dismisses.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource; the Builder always passes R.style.CustomDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Used to resolve resource ids in the int setters and to build the dialog.
         */
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Keeps the resource's styled text, since getText returns a CharSequence.
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // The resource text goes through toString, so button labels lose any styling.
            return setPositiveButton(context.getText(positiveButtonText).toString(), listener);
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            // A null listener makes the button simply dismiss the dialog.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(negativeButtonText).toString(), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, so one Builder can create
         * several dialogs.
         */
        public CustomDialog create() {
            return create(R.layout.custom_dialog);
        }

        /**
         * The confirm dialog of the band and account screens.
         */
        public CustomDialog createIsBind() {
            return create(R.layout.custom_dialog_bind);
        }

        /**
         * The confirm dialog whose positive button is a warning.
         */
        public CustomDialog createIsDelete() {
            return create(R.layout.custom_dialog_delete);
        }

        /**
         * Shows how the gestures work, with one button to close it.
         */
        public CustomDialog createGesture() {
            // Adds a default OK button only when none was set, so a caller's text and listener
            // win; this default has no listener and just dismisses. The default stays set on the
            // Builder afterwards.
            if (positiveButtonText == null) {
                setPositiveButton(R.string.ok, null);
            }
            return create(R.layout.custom_dialog_gesture);
        }

        private CustomDialog create(int layoutId) {
            // Inflating with the dialog's themed context applies R.style.CustomDialog to the
            // layout's views.
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            View layout = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
            dialog.setContentView(layout);
            setText(layout, R.id.dialog_title, title);
            setText(layout, R.id.dialog_message, message);
            // which is handed to the listener as BUTTON_POSITIVE or BUTTON_NEGATIVE, the same way
            // a standard alert dialog reports its buttons.
            setButton(dialog, layout, R.id.dialog_positive, positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, layout, R.id.dialog_negative, negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setText(View layout, int id, CharSequence text) {
            // The cast expects every id used here to be a TextView in each layout, the buttons
            // included.
            TextView view = (TextView) layout.findViewById(id);
            if (view == null) {
                return;
            }
            // Null or empty text hides the view with GONE, so it takes up no space.
            if (text == null || text.length() == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private void setButton(final CustomDialog dialog, View layout, int id, CharSequence text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // The text is set before the click handler, so a button with no text is hidden but is
            // still wired.
            setText(layout, id, text);
            View button = layout.findViewById(id);
            if (button == null) {
                return;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener has to dismiss the dialog itself; only the no-listener case
                    // closes it here.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
