/*
 * Account screen that lets DeviceFragment bind the pair alert and connection icon, then fills the
 * version label and wires four link rows and a pair-help row. Each link row opens a fixed address
 * through Utils.showLink. The pair-help row opens the first tutorial screen with a help flag set
 * in its arguments.
 */
package com.rennetec.kegel_exercises.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.Utils;

/**
 * The account tab: version, links and pair help under the connection icon. The view is built
 * once and reused, so the listeners and the state observer are registered only once.
 */
public class AccountFragment extends DeviceFragment {

    public static final String FAQ_URL = "https://vendor.example/pages/faqs";
    private static final String INST_VIDEO_URL = "https://www.youtube.com/watch?v=8f45EmWDN9Y&t=1s";
    private static final String PRIVACY_URL = "https://vendor.example/policies/privacy-policy";
    private static final String TERMS_URL = "https://vendor.example/policies/terms-of-service";

    /**
     * Inflated view kept across calls; once set, onCreateView returns this same instance instead
     * of inflating again.
     */
    private View root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.fragment_account, container, false);
        // Binds the inherited alert and status icon and starts observing device state, with this
        // fragment as owner, before the local rows are wired.
        super.initConnViews(root);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        TextView version = root.findViewById(R.id.version);
        // Fills the version format string with a fixed text rather than reading it from the
        // installed package.
        version.setText(getString(R.string.version, "1.0.7"));
        root.findViewById(R.id.faq).setOnClickListener(view -> {
            showLink(FAQ_URL);
        });
        root.findViewById(R.id.instructional_video).setOnClickListener(view -> {
            showLink(INST_VIDEO_URL);
        });
        root.findViewById(R.id.show_terms).setOnClickListener(view -> {
            showLink(TERMS_URL);
        });
        root.findViewById(R.id.show_privacy).setOnClickListener(view -> {
            showLink(PRIVACY_URL);
        });

        root.findViewById(R.id.pair_help).setOnClickListener(view -> showTutorial());
    }

    private void showLink(String url) {
        // Passes the inherited host reference main along with the address.
        Utils.showLink(main, url);
    }

    private void showTutorial() {
        // Puts FROM_HELP_KEY = true into the arguments carried by the navigation action, so the
        // tutorial screen can tell this entry point apart.
        Bundle args = new Bundle();
        args.putBoolean(PrefUtils.FROM_HELP_KEY, true);
        FragUtils.openScreen(this, args, R.id.to_tutorial_1_from_account);
    }
}
