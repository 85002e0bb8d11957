/*
 * Keeps every setting in the fragment arguments, which onCreateDialog reads back when it builds
 * the AlertDialog. A button click or a cancel ends in answer, which reports the result at most
 * once per instance. newInstance(int) builds on the general factory and adds a string resource
 * that takes the place of the text.
 */
package com.torravio.f24.euro.TorravioLibs.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;

/**
 * The app's message dialog: a text with a button and an optional second (negative) button. The
 * answer is posted to the main handler as message `code`, with arg1 0 for the button and -1 when
 * the dialog is declined or cancelled. Code 0 posts nothing.
 */
public class MessageDialog extends DialogFragment {

    /**
     * Keys into the arguments bundle. ARG_TEXT_RES is written only by the single-argument factory.
     */
    private static final String ARG_TEXT = "text";
    private static final String ARG_TEXT_RES = "textRes";
    private static final String ARG_CODE = "code";
    private static final String ARG_BUTTON = "button";
    private static final String ARG_NEGATIVE_BUTTON = "negativeButton";

    /**
     * Not stored in the arguments, so a dialog that is re-created starts unanswered.
     */
    private boolean answered = false;

    /**
     * A negativeButtonRes of 0 gives a dialog with one button. The text may be null when a text
     * resource is added afterwards.
     */
    public static MessageDialog newInstance(String text, int code, int buttonRes, int negativeButtonRes) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_CODE, code);
        args.putInt(ARG_BUTTON, buttonRes);
        args.putInt(ARG_NEGATIVE_BUTTON, negativeButtonRes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * An information message with an OK button and no answer.
     */
    public static MessageDialog newInstance(int msgRes) {
        // The cast picks the String overload. Code 0 posts no answer, and negative 0 leaves only
        // the OK button.
        MessageDialog dialog = newInstance((String) null, 0, R.string.dialog_ok, 0);
        // getArguments returns the bundle set inside the factory, so the resource id is stored in
        // it before the dialog is shown.
        dialog.getArguments().putInt(ARG_TEXT_RES, msgRes);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int textRes = args.getInt(ARG_TEXT_RES, 0);
        int negativeButtonRes = args.getInt(ARG_NEGATIVE_BUTTON, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A nonzero text resource wins over any plain text stored under ARG_TEXT.
        if (textRes != 0) {
            builder.setMessage(textRes);
        } else {
            builder.setMessage(args.getString(ARG_TEXT));
        }
        builder.setPositiveButton(args.getInt(ARG_BUTTON, R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                answer(0);
            }
        });
        // The negative button is added only for a nonzero id.
        if (negativeButtonRes != 0) {
            builder.setNegativeButton(negativeButtonRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    answer(-1);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch lands here. The answered flag keeps this from posting a second
        // result after a button has already answered.
        answer(-1);
    }

    private void answer(int result) {
        if (answered) {
            return;
        }
        answered = true;
        int code = getArguments().getInt(ARG_CODE, 0);
        if (code != 0) {
            // For example, a dialog built with code 5 and declined posts code 5 with result -1.
            TorravioApp.sendMessage(TorravioApp.mainHandler, code, null, result, 0, 0);
        }
    }
}
