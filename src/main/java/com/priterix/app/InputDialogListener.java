/* The OK button of MainActivity.showInputDialog: hands the field's text to the callback. */
package com.priterix.app;

import android.content.DialogInterface;
import android.widget.EditText;

public final class InputDialogListener implements DialogInterface.OnClickListener {
    private final InputCallback callback;
    private final EditText field;

    public InputDialogListener(InputCallback callback, EditText field) {
        this.callback = callback;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onInput(field.getText().toString());
    }
}
