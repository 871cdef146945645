/*
 * Static helpers that navigate through the Navigation component's NavController and show the app's
 * dialogs in the calling fragment's child fragment manager under fixed tags.
 * DeviceFragment.onDlgAccept tells accepted dialogs apart by these tags. The waiting dialog is
 * only built here; showing and dismissing it are left to its owner.
 */
package com.rennetec.kegel_exercises.ui.fragment;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.rennetec.kegel_exercises.ui.dialogs.GotItFragment;
import com.rennetec.kegel_exercises.ui.dialogs.PairFailedFragment;
import com.rennetec.kegel_exercises.ui.dialogs.PermHelpFragment;
import com.rennetec.kegel_exercises.ui.dialogs.RetryFragment;
import com.rennetec.kegel_exercises.ui.dialogs.WaitingFragment;

public class FragUtils {

    public static String OK_DLG_TAG = "ok_dialog";
    public static String PERM_HELP_DLG_TAG = "perm_help";
    public static String PAIR_FAILED_DLG_TAG = "retry";
    public static String RETRY_DLG_TAG = "retry";


    public static void openScreen(@NonNull Fragment frag, @IdRes int actionId) {
        openScreen(frag, null, actionId);
    }

    /**
     * Finds the controller for frag's navigation host and runs the action. args may be null, which
     * is what the two-argument overload passes.
     */
    public static void openScreen(@NonNull Fragment frag, @Nullable Bundle args, @IdRes int actionId) {
        NavHostFragment.findNavController(frag).navigate(actionId, args);
    }

    /**
     * For callers that already hold a controller; no arguments are sent.
     */
    public static void openScreen(@NonNull NavController navController, @IdRes int actionId) {
        navController.navigate(actionId);
    }

    /**
     * setCancelable(false) keeps a back press or an outside tap from closing it.
     */
    public static void showPairFailDlg(Fragment fragment) {
        FragmentManager manager = fragment.getChildFragmentManager();
        PairFailedFragment pairFailedFragment = new PairFailedFragment();
        pairFailedFragment.setCancelable(false);
        pairFailedFragment.show(manager, PAIR_FAILED_DLG_TAG);
    }

    public static void showRetryDlg(Fragment fragment, int msg) {
        FragmentManager manager = fragment.getChildFragmentManager();
        RetryFragment retryFragment = RetryFragment.create(msg);
        retryFragment.show(manager, RETRY_DLG_TAG);
    }

    /**
     * Returns the shown dialog so the caller keeps a handle to it.
     */
    public static DialogFragment showOkDialog(Fragment fragment, int title, int msg) {
        FragmentManager manager = fragment.getChildFragmentManager();
        GotItFragment dialog = GotItFragment.create(title, msg);
        dialog.setCancelable(false);
        dialog.show(manager, OK_DLG_TAG);
        return dialog;
    }

    /**
     * Only builds the dialog and does not show it, so one instance can be shown and dismissed many
     * times by its owner.
     */
    public static WaitingFragment createWaitingDlg() {
        WaitingFragment waiting = new WaitingFragment();
        waiting.setCancelable(false);
        return waiting;
    }

    public static PermHelpFragment showPermHelpDlg(BaseFragment fragment) {
        FragmentManager manager = fragment.getChildFragmentManager();
        PermHelpFragment dialog = new PermHelpFragment();
        dialog.setCancelable(false);
        dialog.show(manager, PERM_HELP_DLG_TAG);
        return dialog;
    }
}
