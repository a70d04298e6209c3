/*
 * Names the two warning subtypes: server name format and server error.
 */
package es.ralsafen.core.ui.views;

public interface IWarningDialog {
    enum SubType {
        SERVER_NAME_FORMAT,
        SERVER_ERROR
    }
}
