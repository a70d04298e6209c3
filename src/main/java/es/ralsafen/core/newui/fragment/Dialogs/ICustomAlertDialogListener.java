package es.ralsafen.core.newui.fragment.Dialogs;

/**
 * The dialog listener of the newer screens; the same contract as the older screens'.
 */
public interface ICustomAlertDialogListener extends es.ralsafen.core.ui.views.ICustomAlertDialogListener {
}
