package com.pritador.instasaver.bean.imagetag;

import java.util.List;

/**
 * The label-detection answer: responses[].labelAnnotations[].description, read with Gson.
 */
public class ImageResponse {
    private List<ResponsesBean> responses;

    public List<ResponsesBean> getResponses() {
        return responses;
    }

    public static class ResponsesBean {
        private List<LabelAnnotationsBean> labelAnnotations;

        public List<LabelAnnotationsBean> getLabelAnnotations() {
            return labelAnnotations;
        }

        public static class LabelAnnotationsBean {
            private String description;

            public String getDescription() {
                return description;
            }
        }
    }
}
