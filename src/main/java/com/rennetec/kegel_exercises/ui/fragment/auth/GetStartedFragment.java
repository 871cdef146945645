/*
 * A ViewPager2 binds pages from a list of image and header resource pairs, and a page-change
 * callback checks the dot for the selected position and clears the rest. The start and skip
 * buttons both mark the first run as done before navigating to the workout, forwarding this
 * fragment's own arguments. The sign-in and register buttons navigate without arguments.
 */
package com.rennetec.kegel_exercises.ui.fragment.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

import java.util.ArrayList;

/**
 * Three-page onboarding pager with dot indicators. Its buttons lead to the workout, sign-in or
 * register screens.
 */
public class GetStartedFragment extends BaseFragment {

    /**
     * Dots in page order; index i has to match pager position i, because onItemSelected compares
     * them directly.
     */
    private ArrayList<Checkable> indicators;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_get_started, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        indicators = new ArrayList<>();
        Checkable indicator1 = (Checkable) root.findViewById(R.id.indicator_1);
        // Only the first dot starts checked, to match the pager's starting page 0.
        indicator1.setChecked(true);
        indicators.add(indicator1);
        Checkable indicator2 = (Checkable) root.findViewById(R.id.indicator_2);
        indicator2.setChecked(false);
        indicators.add(indicator2);
        Checkable indicator3 = (Checkable) root.findViewById(R.id.indicator_3);
        indicator3.setChecked(false);
        indicators.add(indicator3);

        ViewPager2 pager = root.findViewById(R.id.get_started_pager);
        PagerAdapter adapter = new PagerAdapter();
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new PagerCallback(adapter));

        root.findViewById(R.id.get_started_btn).setOnClickListener(view -> {
            openMain();
        });
        root.findViewById(R.id.skip_btn).setOnClickListener(view -> {
            openMain();
        });
        root.findViewById(R.id.sign_in).setOnClickListener(view -> {
            openSignIn();
        });
        root.findViewById(R.id.register).setOnClickListener(view -> {
            openRegister();
        });
    }

    private class PagerAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Both fields are filled when the adapter is built in initViews, using main for the
         * inflater and createPages for the list.
         */
        LayoutInflater inflater = LayoutInflater.from(main);
        ArrayList<PageItem> pages = createPages();

        public PagerAdapter() {
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.layout_get_started_page, parent, false);
            return new VH(root);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // The position indexes pages directly; getItemCount bounds it to the list size, which
            // is 3 here.
            PageItem item = pages.get(position);
            holder.pageHeader.setText(item.headerRes);
            holder.pageImage.setImageResource(item.imageRes);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        /**
         * Checks exactly the dot at pos. For pos 1, dots 0 and 2 are cleared and dot 1 is set; a
         * pos outside 0 to 2 would leave all three cleared.
         */
        public void onItemSelected(int pos) {

            for (int i = 0; i <= indicators.size() - 1; i++) {
                Checkable indicator = indicators.get(i);
                indicator.setChecked(i == pos);
            }

        }
    }

    private class PagerCallback extends ViewPager2.OnPageChangeCallback {

        PagerAdapter adapter;

        public PagerCallback(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * ViewPager2 calls this whenever a new page becomes selected, whether by swipe or by a
         * programmatic move.
         */
        @Override
        public void onPageSelected(int position) {
            adapter.onItemSelected(position);
        }
    }

    /**
     * The order here sets the page order, which has to follow the indicators list.
     */
    private ArrayList<PageItem> createPages() {
        ArrayList<PageItem> pages = new ArrayList<>();
        pages.add(new PageItem(R.drawable.mask_group, R.string.increase_pelvic_floor_strength, R.id.indicator_1));
        pages.add(new PageItem(R.drawable.manual_training, R.string.view_feedback, R.id.indicator_2));
        pages.add(new PageItem(R.drawable.keep_track, R.string.keep_track, R.id.indicator_3));
        return pages;
    }


    /**
     * Drawable and string resource ids for one page, plus the id of its dot.
     */
    private class PageItem {
        public PageItem(int imageRes, int headerRes, int indicatorId) {
            this.imageRes = imageRes;
            this.headerRes = headerRes;
            this.indicatorId = indicatorId;
        }

        int imageRes;
        int headerRes;
        int indicatorId;
    }

    /**
     * Holds the header and image views of layout_get_started_page so binding does no repeated
     * lookups.
     */
    private class VH extends RecyclerView.ViewHolder {

        TextView pageHeader;
        ImageView pageImage;

        public VH(@NonNull View itemView) {
            super(itemView);
            pageImage = itemView.findViewById(R.id.page_img);
            pageHeader = itemView.findViewById(R.id.page_header);
        }
    }

    private void openRegister() {
        FragUtils.openScreen(this, R.id.to_register);
    }

    private void openMain() {
        // Marks onboarding as seen; both the start and skip paths pass through here.
        PrefUtils.setNotFirstTime(main);
        // getArguments() may be null, and openScreen passes it on unchanged.
        FragUtils.openScreen(this, getArguments(), R.id.to_workout);
    }

    private void openSignIn() {
        FragUtils.openScreen(this, R.id.to_sign_in);
    }
}
