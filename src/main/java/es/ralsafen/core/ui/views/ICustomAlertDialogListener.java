/*
 * Callbacks for the two buttons of a custom alert dialog; each one receives the dialog's type and
 * a bundle of data.
 */
package es.ralsafen.core.ui.views;

import android.os.Bundle;

public interface ICustomAlertDialogListener {
    static final String DIALOG_SUBTYPE = "DIALOG_SUBTYPE";

    enum AlertDialogType {
        NEED_TO_RESTART,
        UPDATE_TO_PRO,
        WARNING,
        NEED_TO_REFRESH_CLIENTS
    }

    void onPositiveButtonClick (AlertDialogType dialogType, Bundle data);
    void onNegativeButtonClick (AlertDialogType dialogType, Bundle data);
}
