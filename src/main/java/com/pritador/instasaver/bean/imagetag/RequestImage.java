package com.pritador.instasaver.bean.imagetag;

import java.util.List;

/**
 * The label-detection request body: requests[].image.content (base64) and
 * requests[].features[].type, serialized with Gson under these field names.
 */
public class RequestImage {
    public List<RequestsBean> requests;

    public void setRequests(List<RequestsBean> requests) {
        this.requests = requests;
    }

    public static class RequestsBean {
        public ImageBean image;
        public List<FeaturesBean> features;

        public void setImage(ImageBean image) {
            this.image = image;
        }

        public void setFeatures(List<FeaturesBean> features) {
            this.features = features;
        }

        public static class ImageBean {
            public String content;

            public void setContent(String content) {
                this.content = content;
            }
        }

        public static class FeaturesBean {
            public String type;

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
