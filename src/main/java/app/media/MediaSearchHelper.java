/*
 * Finds a user's posts taken within a time window and keeps the nine with the most likes. search
 * resolves the user name to an id, loads the first page of media, then fetchNextPage follows page
 * cursors one request after another. Each page goes through collectMatchingEdges, which adds
 * in-window posts to mediaList and says whether paging can stop. finish sorts the collected posts,
 * writes totals and the top nine into AppState, and reports through the SearchCallback given to
 * search. Fields are shared across the whole asynchronous chain, so only one search per instance
 * should run at a time.
 */
package app.media;

import com.google.gson.Gson;
import com.pritador.instasaver.bean.media.EdgeOwnerMediaBean;
import com.pritador.instasaver.bean.media.MediaBean;
import com.pritador.instasaver.bean.media.UserMediaBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import app.ui.AppState;
import app.util.ApiClient;
import app.ui.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaSearchHelper {

    /**
     * Window bounds in epoch milliseconds, compared against post timestamps multiplied by 1000;
     * both bounds are exclusive.
     */
    public long startTime;
    public long endTime;

    /**
     * Matching posts collected across all pages. Nothing here empties it, so it also keeps matches
     * from earlier searches run on the same instance.
     */
    public List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> mediaList = new ArrayList<>();

    /**
     * Stored so the page callbacks and finish can report the result after search has returned.
     */
    public SearchCallback callback;

    public interface SearchCallback {

        void onSuccess();

        void onFailure();

    }

    /**
     * Calculating the number of likes
     */
    public final int countLikes() {
        // Sums preview like counts over every collected post. finish calls this before trimming,
        // so the total covers all matches, not only the nine kept.
        int likes = 0;
        for (int i = 0; i < mediaList.size(); i++) {
            likes += mediaList.get(i).getEdge_media_preview_like().getCount();
        }
        return likes;
    }


    /**
     * Starts the request chain and returns at once; the result only arrives later through
     * callback.
     */
    public void search(String userName, long start, long end, SearchCallback callback) {
        this.callback = callback;
        this.startTime = start;
        this.endTime = end;
        ApiClient.fetchUserId(userName, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Response<String> response) {
                Logger.log("SearchHelper", "response:" + response.body());
                String responseStr = response.body();
                // The id response is parsed straight into the user bean, and an empty id is
                // treated as an unknown user.
                UserMediaBean.GraphqlBean.UserBean userBean = new Gson().fromJson(responseStr, UserMediaBean.GraphqlBean.UserBean.class);
                if (userBean.getId().equals("")) {
                    callback.onFailure();
                } else {
                    //fetch media from the first page
                    ApiClient.fetchUserMedia(userBean.getId(), new StringCallback() {
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callback.onFailure();
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            Logger.log("SearchHelper", "response1:" + response.body());
                            String responseStr = response.body();
                            // The first page is read from data.user.edge_owner_to_timeline_media;
                            // unlike later pages, its status field is not checked.
                            MediaBean mediaBean = new Gson().fromJson(responseStr, MediaBean.class);
                            EdgeOwnerMediaBean media = mediaBean.getData().getUser().getEdge_owner_to_timeline_media();
                            List<EdgeOwnerMediaBean.EdgesBeanX> edges = media.getEdges();
                            // A user with no posts at all fails here instead of reaching finish.
                            if (edges.size() == 0) {
                                callback.onFailure();
                            } else {
                                //stop paging once the time range is passed or enough media are collected
                                if (collectMatchingEdges(edges)) {
                                    finish();
                                } else {
                                    EdgeOwnerMediaBean.PageInfoBean pageInfoBean = media.getPage_info();
                                    // Without a next page the scan is over, so whatever was
                                    // collected so far is handed to finish.
                                    if (pageInfoBean.isHas_next_page()) {
                                        String endCursor = pageInfoBean.getEnd_cursor();
                                        fetchNextPage(userBean.getId(), endCursor);
                                    } else {
                                        finish();
                                    }

                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the next page of the user's media after the given cursor
     * and keeps paging until the time range is covered.
     */
    public final void fetchNextPage(String id, String endCursor) {

        // Each page triggers the next request only from its own success callback, so pages are
        // fetched one after another and never in parallel. Any request error or a status other
        // than "ok" ends the whole search with onFailure.
        ApiClient.fetchUserMediaPage(id, endCursor, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String responseStr = response.body();
                Logger.log("SearchHelper", "response2:" + response.body());
                MediaBean mediaBean = new Gson().fromJson(responseStr, MediaBean.class);
                String status = mediaBean.getStatus();
                if (status.equals("ok")) {
                    EdgeOwnerMediaBean newMediaBean = mediaBean.getData().getUser().getEdge_owner_to_timeline_media();
                    List<EdgeOwnerMediaBean.EdgesBeanX> edges = newMediaBean.getEdges();
                    if (collectMatchingEdges(edges)) {
                        finish();
                    } else {
                        EdgeOwnerMediaBean.PageInfoBean pageInfoBean = newMediaBean.getPage_info();
                        if (pageInfoBean.isHas_next_page()) {
                            String nextEndCursor = pageInfoBean.getEnd_cursor();
                            fetchNextPage(id, nextEndCursor);
                        } else {
                            finish();
                        }
                    }

                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Returns true once a post older than startTime is seen, which ends paging. Example: startTime
     * 5000, endTime 9000, page timestamps 10, 8, 6, 4 seconds: 10000 is skipped, 8000 and 6000 are
     * added, 4000 returns true.
     */
    public final boolean collectMatchingEdges(List<EdgeOwnerMediaBean.EdgesBeanX> edges) {
        // If even the last post of the page is newer than endTime, nothing on it can match, so the
        // page is skipped and paging goes on.
        long lastTakenAtMillis = edges.get(edges.size() - 1).getNode().getTaken_at_timestamp() * 1000L;
        if (lastTakenAtMillis > endTime) {
            return false;
        }
        for (int i = 0; i < edges.size(); i++) {
            EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX node = edges.get(i).getNode();
            long takenAtMillis = node.getTaken_at_timestamp() * 1000L;
            // A post exactly at startTime or endTime is neither kept nor stops the scan.
            if (takenAtMillis < endTime && takenAtMillis > startTime) {
                mediaList.add(node);
            }

            // Reaching one post older than startTime ends the scan, since later posts are older
            // still. Every post of the range is kept, so finish picks the nine most liked.
            if (takenAtMillis < startTime)//stop switching pages
                return true;

        }
        return false;
    }

    /**
     * With no matches this reports failure; otherwise it ranks, records totals, trims and reports
     * success.
     */
    public final void finish() {
        if (mediaList.size() == 0) {
            callback.onFailure();
        } else {
            Comparator comparator = new Comparator<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX>() {
                @Override
                public int compare(EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX o1, EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX o2) {
                    int likes1 = o1.getEdge_media_preview_like().getCount();
                    int likes2 = o2.getEdge_media_preview_like().getCount();
                    if (likes1 != likes2) {
                        // Sorts by likes in descending order. Collections.sort is stable, so posts
                        // with equal likes keep their page order.
                        return likes2 - likes1;
                    } else {
                        return 0;
                    }
                }
            };
            Collections.sort(mediaList, comparator);

            // Totals are written before trimming so they describe every post in the window.
            AppState.getInstance().setTotalLikes(countLikes());
            AppState.getInstance().setPostCount(mediaList.size());

            //remove the extra image
            if (mediaList.size() > 9) {
                // Removes every entry past index 8, so at most the nine posts with the most likes
                // stay in mediaList before it is published.
                List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> extraList = mediaList.subList(9, mediaList.size());
                mediaList.removeAll(extraList);
            }
            Logger.log("mediaInfoList", " size" + mediaList.size());
            AppState.getInstance().setMediaNodes(mediaList);
            callback.onSuccess();

        }

    }
}
