/*
 * Process-wide singleton that holds UI state: purchase flags, the current user's profile numbers,
 * selected ids and loaded media lists. init must be called first, because it stores the Context
 * used by the preference helpers and creates the billing helper that the update methods query. The
 * purchase flags stay false until updateRemoveAds or updateHashTagPro asks billing, or a setter
 * sets them directly. First-run and rate-prompt flags are not held in fields but are read from and
 * written to PrefsUtil on each call.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.billing.BillingHelper;
import app.billing.IapHelper;

import com.pritador.instasaver.bean.PkBean;
import com.pritador.instasaver.bean.media.EdgeOwnerMediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于app状态存储的单例类
 */
public class AppState {

    /**
     * Volatile, so a thread that sees a non-null instance also sees a fully built object under the
     * double-checked locking in getInstance.
     */
    public static volatile AppState instance;// 单例
    /**
     * Shared by all callers, so a tap anywhere counts against the 500 ms window for every other
     * caller of isRapidRepeat.
     */
    public static long lastClickTime;
    public static final Object lock = new Object(); // 锁对象

    public IapHelper billing;

    public boolean isHashTagPro() {
        Logger.log("isHashTagPro: " + hashTagPro);
        return hashTagPro;
    }

    public boolean hashTagPro = false; // 是否购买了hashtag高级功能
    public boolean removeAds = false;

    public List<Integer> selectedIds = new ArrayList<>();
    public List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> mediaNodes = new ArrayList<>();
    public List<PkBean> pkList = new ArrayList<>();

    public Context context;
    public String userName;

    public String startYear;
    public int postCount;
    public int totalLikes;


    public String firstTimeKey = "First_Time_Pk";

    // 单例模式获取实例
    public static AppState getInstance() {
        // Checked once without the lock for speed and again inside it, so two threads that race
        // here still create only one instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    /**
     * Every call stores the current time, even a call that is reported as a repeat. For taps at 0,
     * 400 and 800 ms, the 400 and 800 ms taps both return true because each gap is 400 ms. The
     * very first call compares against 0 and returns false.
     */
    public static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        boolean isRapidRepeat = currentTime - lastClickTime <= 500;
        lastClickTime = currentTime;
        return isRapidRepeat;
    }


    public void init(Context context) {
        this.context = context;
        // Replaces any earlier billing helper, so calling init again discards the previous
        // purchase state source.
        this.billing = new BillingHelper(context, null);
    }

    public IapHelper getBilling() {
        return billing;

    }

    /**
     * 检查是否第一次运行
     */
    public boolean isFirstTime() {
        // The cast works because a Boolean default makes getPreference read a boolean. The result
        // is true until markFirstTimeDone has stored false.
        return (boolean) PrefsUtil.getPreference(context, firstTimeKey, true);
    }

    /**
     * 标记第一次运行完成
     */
    public void markFirstTimeDone() {
        PrefsUtil.putPreference(context, firstTimeKey, false);
    }

    /**
     * 检查是否需要发送评分事件
     */
    public boolean isSendRateEvent() {
        return (boolean) PrefsUtil.getPreference(context, "send_rate_event", true);
    }

    /**
     * 标记不再发送评分事件
     */
    public void disableSendRateEvent() {
        PrefsUtil.putPreference(context, "send_rate_event", false);
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getStartYear() {
        return startYear;
    }

    public List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> getMediaNodes() {
        return mediaNodes;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isRemoveAds() {
        Logger.log("isRemoveAds: " + removeAds);
        return removeAds;
    }

    public void updateRemoveAds() {
        Logger.log("000 updateRemoveAds: " + removeAds);

        if (billing != null) {
            // When billing is null, for example before init, the previous removeAds value is kept
            // rather than reset.
            removeAds = billing.isPurchased("com.storysaver.instastory.downloader.noads");
        }

        Logger.log("updateRemoveAds: " + removeAds);

    }

    public void updateHashTagPro() {
        Logger.log("000 v: " + hashTagPro);


        if (billing != null) {
            hashTagPro = billing.isPurchased("com.best9.igpost.viewer.tagspro");
        }

        Logger.log("isHashTagPro: " + hashTagPro);

    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPostCount() {
        return postCount;
    }

    public List<PkBean> getPkList() {
        return pkList;
    }

    public void setStartYear(String startYear) {
        this.startYear = startYear;
    }

    public boolean containsSelectedId(int id) {
        return selectedIds.contains(id);
    }

    public void addSelectedId(int id) {
        selectedIds.add(id);
    }


    public void setHashTagPro(boolean hashTagPro) {
        this.hashTagPro = hashTagPro;
    }

    public void clearSelectedIds() {
        selectedIds.clear();
    }

    /**
     * Tries the store app's market URI first; if no activity handles it, opens the same listing as
     * a web page in a browser.
     */
    public void rateApp(Context context) {
        //Open the play store
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void setRemoveAds(boolean removeAds) {
        this.removeAds = removeAds;
        Logger.log("setRemoveAds: " + this.removeAds);
    }

    public void setPkList(List<PkBean> pkList) {
        // Stores the caller's list itself, so later changes the caller makes to that list are
        // visible through getPkList.
        this.pkList = pkList;
    }

    public void setMediaNodes(List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> mediaNodes) {
        this.mediaNodes = mediaNodes;
    }

}
