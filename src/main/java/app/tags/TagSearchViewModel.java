/*
 * Turns a base64 image into hashtag suggestions sorted by popularity. searchTags sends the image
 * for label detection. fetchHashtags then runs one hashtag search per label, and onLabelAnswered
 * waits until every label has answered before it publishes. Results go to tagsLiveData, while
 * loadingLiveData is set false on each failure or empty outcome. LiveData.setValue requires the
 * main thread, and the shared answer counter and result list have no locking, so all callbacks are
 * relied on to arrive on one thread.
 */
package app.tags;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritador.instasaver.bean.imagetag.ImageResponse;
import com.pritador.instasaver.bean.imagetag.ItemBean;
import com.pritador.instasaver.bean.imagetag.TagSearchResult;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.util.ApiClient;
import app.ui.Logger;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagSearchViewModel extends ViewModel {


    /**
     * tagsLiveData receives the sorted suggestions; loadingLiveData is set true when a search
     * starts.
     */
    public MutableLiveData<List<ItemBean>> tagsLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();


    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * 1-search image labels
     * 2- search hashtag name ,get the mediaCount
     * 3- zip the data together
     */
    public MutableLiveData<List<ItemBean>> searchTags(String base64) {
        loadingLiveData.setValue(true);

        ApiClient.detectLabels(base64, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.log("onError" + response.body());
                loadingLiveData.setValue(false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // With a null or empty body, no hashtag lookup starts and loading ends as not found.
                if (TextUtils.isEmpty(response.body())) {
                    loadingLiveData.setValue(false);
                    return;
                }
                fetchHashtags(response.body());
            }
        });
        // Returns the same LiveData at once; its value is only set later, after every label lookup
        // has answered.
        return tagsLiveData;
    }

    /**
     * 搜索接收到的 图片labels,获取到 hashtagName
     */
    public final void fetchHashtags(String response) {

        ImageResponse imageResponse = new Gson().fromJson(response, ImageResponse.class);
        // Only the first entry of the responses array is read, so only labels for one image are
        // used.
        List<ImageResponse.ResponsesBean.LabelAnnotationsBean> labels = imageResponse.getResponses().get(0).getLabelAnnotations();
        if (labels == null || labels.size() <= 0) {
            loadingLiveData.setValue(false);
            return;
        }
        List<ItemBean> mlist = new ArrayList<>();
        // Label lookups answered so far, with or without a hashtag.
        int[] answered = {0};
        for (ImageResponse.ResponsesBean.LabelAnnotationsBean labelAnnotationsBean : labels) {
            String labelDescription = labelAnnotationsBean.getDescription();
            // One request is sent per label, and the answers can come back in any order.
            ApiClient.searchUsers(labelDescription, new StringCallback() {

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Logger.log("onError" + response.body());
                    onLabelAnswered(mlist, answered, labels.size());
                }

                @Override
                public void onSuccess(Response<String> response) {
                    TagSearchResult tagSearchResult = new Gson().fromJson(response.body(), TagSearchResult.class);
                    List<TagSearchResult.HashtagsBean> hashtagsBeans = tagSearchResult.getHashtags();
                    // Labels whose search returns no hashtags add nothing to the list but still
                    // count as answered.
                    if (hashtagsBeans.size() > 0) {
                        int mediaCount = findMediaCount(labelDescription, hashtagsBeans);
                        // When no hashtag name equals the label exactly, the first returned
                        // hashtag's count is used instead.
                        if (mediaCount == -1) {
                            mediaCount = hashtagsBeans.get(0).getHashtag().getMedia_count();
                        }
                        Logger.log("description:  " + labelDescription + " ---- mediaCount:  " + mediaCount);
                        ItemBean info = new ItemBean(labelDescription, mediaCount);
                        mlist.add(info);
                    }
                    // A label without hashtags counts as answered too.
                    onLabelAnswered(mlist, answered, labels.size());

                }
            });


        }
    }

    /**
     * Counts one answered label lookup. Results are published once every label has answered, with
     * the hashtags found; when none was found, loading ends as not found.
     */
    private void onLabelAnswered(List<ItemBean> mlist, int[] answered, int labelCount) {
        // For example, with three labels the first two answers return here, and only the third
        // publishes.
        if (++answered[0] < labelCount) return;
        if (mlist.size() > 0) {
            tagsLiveData.setValue(sortByMediaCount(mlist));
        } else {
            loadingLiveData.setValue(false);
        }
    }

    /**
     * The match is exact and case-sensitive, so a label "Dog" does not match a hashtag "dog". The
     * method returns -1 when nothing matches.
     */
    public final int findMediaCount(String description, List<TagSearchResult.HashtagsBean> hashtagsBeans) {
        for (int i = 0; i < hashtagsBeans.size(); i++) {
            TagSearchResult.HashtagsBean.HashtagBean hashtagBean = hashtagsBeans.get(i).getHashtag();
            if (description.equals(hashtagBean.getName())) {
                return hashtagBean.getMedia_count();
            }
        }
        return -1;
    }


    public final List<ItemBean> sortByMediaCount(List<ItemBean> mlist) {


        // Sorts the list in place by media count in descending order and returns that same list;
        // ties keep their order because the sort is stable.
        Collections.sort(mlist, new Comparator<ItemBean>() {
            @Override
            public int compare(ItemBean o1, ItemBean o2) {
                if (o1.tagMediaCount != o2.tagMediaCount) {
                    return o2.tagMediaCount - o1.tagMediaCount;
                } else {
                    return 0;
                }
            }
        });

        return mlist;

    }


}
