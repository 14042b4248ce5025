/*
 * Shows one group's items as a spaced vertical list and copies an item's text to the clipboard
 * when it is tapped. The host CategoryActivity supplies the type and item list through arguments;
 * onViewCreated reads them and prepares two ads, and the first onResume builds the adapter. A
 * hashtag item tapped by a non-pro user is stored as pending text, and a dialog offers an ad or
 * the subscription screen. The ad callbacks then copy that pending text.
 */
package com.example.bestninemediaapp.category.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bestninemediaapp.SubActivity;
import com.example.bestninemediaapp.category.CategoryActivity;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.category.ItemBean;

import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.AdCallback;
import app.ads.api.AdFactory;
import app.ads.api.FullScreenAd;
import app.ui.AppState;
import app.ui.detail.DetailAdapter;
import app.ui.dialog.CopyDialog;
import app.util.AppUtils;
import app.util.ScreenUtils;

import java.util.List;

public class DetailFragment extends Fragment {
    public String type;
    public Context context;
    public CategoryActivity categoryActivity;
    public FullScreenAd frameAd;
    /**
     * Set by the first onResume so the adapter is built once per fragment instance.
     */
    public boolean dataLoaded = false;
    public FullScreenAd interstitialAd;
    public RecyclerView recyclerView;
    public List<ItemBean> itemBeans;

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast means this fragment can only be attached to a CategoryActivity; any other host
        // throws ClassCastException.
        this.categoryActivity = (CategoryActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_detail_layout, container, false);
        recyclerView = view.findViewById(R.id.recycleView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (frameAd != null) {
            frameAd = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets 10 dp above and 10 dp below, so two neighbouring rows sit 20 dp
                // apart.
                outRect.top = ScreenUtils.dpToPx(context, 10);
                outRect.bottom = ScreenUtils.dpToPx(context, 10);
            }
        });
        // Arguments are read here, before onResume, because setupAdapter needs type and itemBeans.
        readArguments();
        loadAds();
    }

    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        itemBeans = (List<ItemBean>) arguments.getSerializable("list");
        type = arguments.getString("type");
    }

    public final void loadAds() {
        AdFactory adFactory = new AdFactoryImpl();
// Init interstitial ad
        interstitialAd = adFactory.createInterstitial(categoryActivity, "unlock_interstitial", new AdCallback() {
            @Override
            public void onAdClosed() {
                AppUtils.copyPendingText(context);
            }
        });
        frameAd = adFactory.createRewardedVideo(categoryActivity, "unlock_frame", new AdCallback() {
            @Override
            public void onAdRewarded() {
                AppUtils.copyPendingText(context);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes return early and keep the adapter already set.
        if (dataLoaded) {
            return;
        }
        setupAdapter();
        dataLoaded = true;
    }

    public final void setupAdapter() {
        // Only the "Tags" type sets the adapter flag; Captions and Bios pass false.
        boolean isTagCategory = type.equals("Tags");
        DetailAdapter adapter = new DetailAdapter(isTagCategory);
        adapter.items = itemBeans;
        adapter.setItemOnclickListener((content, isHashTag) -> {
            // Only hashtag taps by non-pro users go through the dialog; every other tap is copied
            // at once.
            if (isHashTag && !AppState.getInstance().isHashTagPro()) {
                showCopyDialog(content);
            } else {
                AppUtils.copyToClipboard(context, content);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public final void showCopyDialog(String content) {
        // Stored before the dialog opens so the ad callbacks from loadAds have text to copy.
        AppUtils.setPendingText(content);
        CopyDialog dialog = new CopyDialog(context);
        dialog.setOnCopyDialogListener(new CopyDialog.Listener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onWatchAd() {
                // Try frame first
                if (!frameAd.show()) {
                    // If the frame ad fails, try the interstitial ad
                    if (!interstitialAd.show()) {
                        // Both failed, show message to user
                        Toast.makeText(context, getString(R.string.ads_load_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onGoPro() {
                startActivity(new Intent(context, SubActivity.class));
            }
        });
        dialog.show();
    }

}
