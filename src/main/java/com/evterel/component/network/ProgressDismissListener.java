package com.evterel.component.network;

/**
 * Told when the user cancels a request's progress dialog.
 */
public interface ProgressDismissListener {

    void onProgressDismiss();
}
