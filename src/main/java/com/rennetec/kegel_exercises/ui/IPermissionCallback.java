/*
 * Result of a permission request: granted, denied with a rationale available, or denied with none.
 */
package com.rennetec.kegel_exercises.ui;

public interface IPermissionCallback {
    void onPermGranted();
    void onPermRestrict();
    void onExplanation();
}
