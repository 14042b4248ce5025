package com.pritador.instasaver.bean.media;

/**
 * One page of a user's timeline media as the graphql query answers it: a status ("ok" when the
 * page is good) and the page at data.user.edge_owner_to_timeline_media.
 */
public class MediaBean {
    public String status;
    public DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public UserBean user;

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            public EdgeOwnerMediaBean edge_owner_to_timeline_media;

            public EdgeOwnerMediaBean getEdge_owner_to_timeline_media() {
                return edge_owner_to_timeline_media;
            }
        }
    }
}
