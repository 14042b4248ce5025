package com.pritador.instasaver.bean.imagetag;

import java.util.List;

/**
 * The hashtags of Instagram's topsearch answer: hashtags[].hashtag.name / media_count, read with
 * Gson.
 */
public class TagSearchResult {
    private List<HashtagsBean> hashtags;

    public List<HashtagsBean> getHashtags() {
        return hashtags;
    }

    public static class HashtagsBean {
        private HashtagBean hashtag;

        public HashtagBean getHashtag() {
            return hashtag;
        }

        public static class HashtagBean {
            private String name;
            private int media_count;

            public String getName() {
                return name;
            }

            public int getMedia_count() {
                return media_count;
            }
        }
    }
}
