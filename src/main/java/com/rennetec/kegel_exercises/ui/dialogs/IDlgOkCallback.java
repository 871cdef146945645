/*
 * Lets a dialog tell its parent fragment that the user accepted, naming the dialog by its tag.
 */
package com.rennetec.kegel_exercises.ui.dialogs;

public interface IDlgOkCallback {
    void onDlgAccept(String tag);
}
