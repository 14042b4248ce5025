/*
 * Collects a user name and one of four one-year ranges, runs MediaSearchHelper over that range and
 * opens EditActivity once it succeeds. The name and start year are stored in AppState, where
 * EditActivity reads them for its title and user line. Users without pro status wait at least
 * eight seconds behind a loading dialog, and leaving the screen through finish shows an
 * interstitial.
 */
package com.example.bestninemediaapp.bestnine;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bestninemediaapp.app.BaseActivity;
import com.funny.storydownloader.R;

import app.ui.dialog.LoadingDialog;
import app.media.MediaSearchHelper;
import app.util.AppUtils;
import app.util.DateUtils;
import app.ui.ToastUtil;
import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.FullScreenAd;
import app.ui.AppState;

public class BestNineActivity extends BaseActivity {
    public FullScreenAd interstitialAd;
    public LoadingDialog loadingDialog;
    public TextView zeroYearButton;
    public TextView oneYearButton;
    public TextView twoYearButton;
    public TextView threeYearButton;
    public EditText userNameInput;
    /**
     * The year strings always form a one-year range chosen by the buttons. They default to
     * 2020–2021.
     */
    public String endYear;
    public String startYear;
    /**
     * Returns false so that the keyboard still performs its own handling after the search starts.
     */
    public TextView.OnEditorActionListener editorActionListener = (TextView v, int actionId, KeyEvent event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        return false;
    };
    
    @Override
    public int getLayoutId() {
        return R.layout.best_nine;
    }
    
    @Override
    public void loadContent() {
        loadInterstitialAd();
    }
    
    @Override
    public void initViews() {
        userNameInput = findViewById(R.id.edit_user_name);
        zeroYearButton = findViewById(R.id.zero);
        oneYearButton = findViewById(R.id.one);
        twoYearButton = findViewById(R.id.two);
        threeYearButton = findViewById(R.id.three);
        userNameInput.setOnEditorActionListener(editorActionListener);
        
        // Tapping the button that is already selected returns early. Otherwise every button is
        // cleared before this one is selected, so exactly one year button is ever selected.
        zeroYearButton.setOnClickListener(v -> {
            if (zeroYearButton.isSelected()) {
                return;
            }
            startYear = "2020";
            endYear = "2021";
            clearYearSelection();
            zeroYearButton.setSelected(true);
        });
        oneYearButton.setOnClickListener(v -> {
            if (oneYearButton.isSelected()) {
                return;
            }
            startYear = "2019";
            endYear = "2020";
            clearYearSelection();
            oneYearButton.setSelected(true);
        });
        twoYearButton.setOnClickListener(v -> {
            if (twoYearButton.isSelected()) {
                return;
            }
            startYear = "2018";
            endYear = "2019";
            clearYearSelection();
            twoYearButton.setSelected(true);
        });
        threeYearButton.setOnClickListener(v -> {
            if (threeYearButton.isSelected()) {
                return;
            }
            startYear = "2017";
            endYear = "2018";
            clearYearSelection();
            threeYearButton.setSelected(true);
        });
        // These defaults match zeroYearButton, so a search made without tapping any year button
        // covers 2020 to 2021.
        startYear = "2020";
        endYear = "2021";
        zeroYearButton.setSelected(true);
        findViewById(R.id.search).setOnClickListener(v -> {
            // AppUtils.isFastClick filters out rapid repeat taps on the search button. The
            // keyboard search action calls search without this check.
            if (AppUtils.isFastClick()) {
                return;
            }
            search();
        });
        
        setupToolbar("Best Nine");
    }
    
    @Override
    public void finish() {
        // The exit ad is shown while the screen is still alive, when the user leaves it; a
        // rotation recreates the screen without finishing it and shows none.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        // Closes the most recent search dialog if the screen goes away while it is still showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    public final void clearYearSelection() {
        zeroYearButton.setSelected(false);
        oneYearButton.setSelected(false);
        twoYearButton.setSelected(false);
        threeYearButton.setSelected(false);
    }
    
    /**
     * Called either directly or from a delayed post. It closes the loading dialog before moving on
     * to EditActivity.
     */
    public final void openEditActivity() {
        loadingDialog.dismiss();
        Intent intent = new Intent(BestNineActivity.this, EditActivity.class);
        startActivity(intent);
    }
    
    public final void search() {
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.check_network), Toast.LENGTH_SHORT);
            return;
        }
        String profile = userNameInput.getText().toString().trim();
        // An empty or whitespace-only name is ignored without any message.
        if (TextUtils.isEmpty(profile)) {
            return;
        }
        // Stored before the search starts because EditActivity reads the name back from AppState.
        AppState.getInstance().setUserName(profile);
        // A new dialog is created for every search and replaces the field, so onDestroy only
        // dismisses the latest one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        long startTime = System.currentTimeMillis();
        AppState.getInstance().setStartYear(startYear);
        // The start and end year strings are converted with DateUtils.parseYearToMillis and passed
        // as the bounds of the search. The default selection passes 2020 and 2021.
        new MediaSearchHelper().search(profile, DateUtils.parseYearToMillis(startYear), DateUtils.parseYearToMillis(endYear), new MediaSearchHelper.SearchCallback() {
            @Override
            public void onSuccess() {
                if (AppState.getInstance().isHashTagPro()) {
                    openEditActivity();
                    return;
                }
                // check duration
                long now = System.currentTimeMillis();
                // Example: a success after 2500 ms posts openEditActivity with a delay of 8000 -
                // 2500 = 5500 ms. Pro users skip this wait entirely.
                long duration = now - startTime;
                if (duration < 8 * 1000) {
                    new Handler().postDelayed(BestNineActivity.this::openEditActivity, 8 * 1000 - (duration));
                } else {
                    openEditActivity();
                }
            }
            
            @Override
            public void onFailure() {
                // On failure the dialog is closed and the user stays on this screen to try again.
                loadingDialog.dismiss();
                Toast.makeText(BestNineActivity.this, getString(R.string.not_find_any_info), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public final void loadInterstitialAd() {
        // Created without a callback. It is only shown from finish.
        interstitialAd = new AdFactoryImpl().createInterstitial(this, "unlock_interstitial", null);
    }
}
