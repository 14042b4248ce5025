/*
 * Shows one of three bundled text collections, chosen by the "type" extra, as swipeable pages with
 * one tab per group. loadContent decides when loadCategory runs: at once for pro users, after an 8
 * second loading dialog for others, or not at all without a network. loadCategory parses the
 * matching asset with Gson into DetailsBean groups and gives each group's items to its own
 * DetailFragment through arguments. It then binds the fragments to the ViewPager and TabLayout,
 * and setTabSelected switches each custom tab label between blue and white as the selection moves.
 */
package com.example.bestninemediaapp.category;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.bestninemediaapp.app.BaseActivity;
import com.example.bestninemediaapp.category.detail.DetailFragment;
import com.funny.storydownloader.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pritador.instasaver.bean.category.DetailsBean;
import com.pritador.instasaver.bean.category.ItemBean;

import app.ads.api.FullScreenAd;
import app.ui.AppState;
import app.ui.pager.FragmentListAdapter;
import app.ui.dialog.LoadingDialog;
import app.util.AppUtils;
import app.ui.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public static String typeExtraKey = "type";
    public FullScreenAd exitAd;
    public View rootLayout;
    public LoadingDialog loadingDialog;
    /**
     * Holds the delayed load posted by loadContent, so onDestroy can cancel it.
     */
    public android.os.Handler handler = new android.os.Handler();

    @Override
    public int getLayoutId() {
        return R.layout.category_layout;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        rootLayout = findViewById(R.id.root_layout);
    }

    @Override
    public void loadContent() {
        // Pro users skip both the network check and the delay.
        if (AppState.getInstance().isHashTagPro()) {
            loadCategory();
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.check_network), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Non-pro users see a loading dialog for a fixed delay before the content is built
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The Handler is created on the main thread, so loadCategory and dismiss run there 8000 ms
        // (8 s) later, unless the screen is destroyed first.
        handler.postDelayed(() -> {
            loadCategory();
            loadingDialog.dismiss();
        }, 8000);
    }

    @Override
    public void onDestroy() {
        if (exitAd != null) {
            exitAd.show();
        }
        super.onDestroy();
        // A null token removes every pending callback, so the delayed load is dropped if it has
        // not run yet.
        handler.removeCallbacksAndMessages(null);
        // Dismissed here because a cancelled delayed load never reaches its own dismiss call.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (exitAd != null) {
            exitAd = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void loadCategory() {
        Intent intent = getIntent();
        String type = intent.getStringExtra(typeExtraKey);
        // A missing or empty type closes the screen, which for non-pro users happens only after
        // the 8 second delay.
        if (TextUtils.isEmpty(type)) {
            finish();
            return;
        }

        setupToolbar(type);

        String jsonAsset = null;
        switch (type) {
            case "Tags":
                jsonAsset = AppUtils.readAssetText(CategoryActivity.this, "tags.json");
                break;
            case "Captions":
                jsonAsset = AppUtils.readAssetText(CategoryActivity.this, "caption.json");
                break;
            case "Bios":
                rootLayout.setBackground(getDrawable(R.drawable.bios_bg));
                jsonAsset = AppUtils.readAssetText(CategoryActivity.this, "bios.json");
                break;
        }

        Gson gson = new Gson();
        // The asset is read as a data array of groups, each with a title and a list of ItemBean
        // entries.
        DetailsBean detailsBean = gson.fromJson(jsonAsset, DetailsBean.class);
        List<DetailsBean.DataBean> eleList = detailsBean.data;
        List<Fragment> fragments = new ArrayList<>();

        // Each group becomes one page, and the fragment reads its type and item list back under
        // the same "type" and "list" keys.
        for (int i = 0; i < eleList.size(); i++) {
            DetailsBean.DataBean detailsElement = eleList.get(i);
            List<ItemBean> itemBeans = detailsElement.list;
            Fragment fragment = new DetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putSerializable("list", (Serializable) itemBeans);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            tabLayout.addTab(tabLayout.newTab());
        }

        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // A limit equal to the page count creates and keeps every page, so swiping back does not
        // rebuild the lists.
        viewPager.setOffscreenPageLimit(eleList.size());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // setupWithViewPager removes the tabs and adds one per adapter page, so custom views can
        // only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < eleList.size(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(R.layout.tab_view);
                View customView = tabAt.getCustomView();
                if (customView != null) {
                    TextView tvTab = customView.findViewById(R.id.tv_tab);
                    tvTab.setText(eleList.get(i).title);
                    // The listener below is registered after tab 0 is already selected and does
                    // not fire for that first selection, so its highlight is set here by hand.
                    if (i == 0) {
                        tvTab.setSelected(true);
                        tvTab.setTextColor(getResources().getColor(R.color.tab_blue));
                    }
                }
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabSelected(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Called for the tab gaining and the tab losing selection; a tab without a custom view is left
     * unchanged.
     */
    public final void setTabSelected(TabLayout.Tab tab, boolean isSelected) {
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tvTab = customView.findViewById(R.id.tv_tab);
                tvTab.setSelected(isSelected);
                if (isSelected) {
                    tvTab.setTextColor(getResources().getColor(R.color.tab_blue));
                } else {
                    tvTab.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }
}
