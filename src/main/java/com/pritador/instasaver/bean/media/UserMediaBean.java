/*
 * Holds a profile lookup result as nested mutable data: a top object with a few page flags and a
 * graphql block, whose user object carries profile text and pictures, viewer relationship flags,
 * counters and several edge collections. The user's media page is the EdgeOwnerMediaBean from the
 * same package, so data goes from graphql to user to edge_owner_to_timeline_media and then to its
 * edges and nodes. Each accessor returns or overwrites its field with no checks; unset references
 * stay null, unset ints stay 0 and unset flags stay false. Several nested classes repeat one
 * count, edges and page_info shape under separate, unrelated type names.
 */
package com.pritador.instasaver.bean.media;

import java.util.List;

public class UserMediaBean {

    /**
     * Null if never set; every user value is reached through it, so it is checked first.
     */
    public GraphqlBean graphql;
    public String logging_page_id;
    public boolean show_suggested_profiles;
    public boolean show_follow_dialog;
    /**
     * Typed Object, so its runtime type is whatever was assigned; test with instanceof before any
     * cast.
     */
    public Object toast_content_on_load;

    public GraphqlBean getGraphql() {
        return graphql;
    }

    public String getLogging_page_id() {
        return logging_page_id;
    }

    public Object getToast_content_on_load() {
        return toast_content_on_load;
    }

    public boolean isShow_follow_dialog() {
        return show_follow_dialog;
    }

    public boolean isShow_suggested_profiles() {
        return show_suggested_profiles;
    }

    public void setGraphql(GraphqlBean graphql) {
        this.graphql = graphql;
    }

    public void setLogging_page_id(String logging_page_id) {
        this.logging_page_id = logging_page_id;
    }

    public void setShow_follow_dialog(boolean show_follow_dialog) {
        this.show_follow_dialog = show_follow_dialog;
    }

    public void setShow_suggested_profiles(boolean show_suggested_profiles) {
        this.show_suggested_profiles = show_suggested_profiles;
    }

    public void setToast_content_on_load(Object toast_content_on_load) {
        this.toast_content_on_load = toast_content_on_load;
    }

    /**
     * A single-field wrapper; the only path from the top object to user data.
     */
    public static class GraphqlBean {

        /**
         * Null when absent, in which case every profile read below it must stop here.
         */
        public UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Flat profile values plus nested edge holders; each holder may be null on its own.
         */
        public static class UserBean {

            public String biography;
            /**
             * This and the other viewer-related booleans are independent fields; nothing here
             * keeps pairs such as follows_viewer and followed_by_viewer consistent with each
             * other.
             */
            public boolean blocked_by_viewer;
            /**
             * Object-typed like connected_fb_page and the two external_url fields, so each needs
             * an instanceof test before it is used as a String.
             */
            public Object business_category_name;
            public Object connected_fb_page;
            public boolean country_block;
            public EdgeFelixVideoTimelineBean edge_felix_video_timeline;
            public EdgeFollowBean edge_follow;
            public EdgeFollowedByBean edge_followed_by;
            public EdgeMediaCollectionsBean edge_media_collections;
            public EdgeMutualFollowedByBean edge_mutual_followed_by;
            /**
             * The top-level EdgeOwnerMediaBean, with typed edges and a String cursor, unlike the
             * List<?> edges and Object cursors of the saved, collections and video holders here.
             */
            public EdgeOwnerMediaBean edge_owner_to_timeline_media;
            public EdgeSavedMediaBean edge_saved_media;
            public Object external_url;
            public Object external_url_linkshimmed;
            public boolean followed_by_viewer;
            public boolean follows_viewer;
            public String full_name;
            public boolean has_blocked_viewer;
            public boolean has_channel;
            public boolean has_requested_viewer;
            /**
             * An int that defaults to 0, so an unset value reads the same as a real zero.
             */
            public int highlight_reel_count;
            /**
             * A String id, compared with equals; it is separate from OwnerBean.id in
             * EdgeOwnerMediaBean and nothing here links the two.
             */
            public String id;
            public boolean is_business_account;
            public boolean is_joined_recently;
            public boolean is_private;
            public boolean is_verified;
            /**
             * Two picture URLs set independently; nothing fills one from the other, so either can
             * be null while the other is set.
             */
            public String profile_pic_url;
            public String profile_pic_url_hd;
            public boolean requested_by_viewer;
            public String username;

            public String getBiography() {
                return biography;
            }

            public Object getBusiness_category_name() {
                return business_category_name;
            }

            public Object getConnected_fb_page() {
                return connected_fb_page;
            }

            public EdgeFelixVideoTimelineBean getEdge_felix_video_timeline() {
                return edge_felix_video_timeline;
            }

            public EdgeFollowBean getEdge_follow() {
                return edge_follow;
            }

            public EdgeFollowedByBean getEdge_followed_by() {
                return edge_followed_by;
            }

            public EdgeMediaCollectionsBean getEdge_media_collections() {
                return edge_media_collections;
            }

            public EdgeMutualFollowedByBean getEdge_mutual_followed_by() {
                return edge_mutual_followed_by;
            }

            public EdgeOwnerMediaBean getEdge_owner_to_timeline_media() {
                return edge_owner_to_timeline_media;
            }

            public EdgeSavedMediaBean getEdge_saved_media() {
                return edge_saved_media;
            }

            public Object getExternal_url() {
                return external_url;
            }

            public Object getExternal_url_linkshimmed() {
                return external_url_linkshimmed;
            }

            public String getFull_name() {
                return full_name;
            }

            public int getHighlight_reel_count() {
                return highlight_reel_count;
            }

            public String getId() {
                return id;
            }

            public String getProfile_pic_url() {
                return profile_pic_url;
            }

            public String getProfile_pic_url_hd() {
                return profile_pic_url_hd;
            }

            public String getUsername() {
                return username;
            }

            public boolean isBlocked_by_viewer() {
                return blocked_by_viewer;
            }

            public boolean isCountry_block() {
                return country_block;
            }

            public boolean isFollowed_by_viewer() {
                return followed_by_viewer;
            }

            public boolean isFollows_viewer() {
                return follows_viewer;
            }

            public boolean isHas_blocked_viewer() {
                return has_blocked_viewer;
            }

            public boolean isHas_channel() {
                return has_channel;
            }

            public boolean isHas_requested_viewer() {
                return has_requested_viewer;
            }

            /**
             * isIs_business_account maps back to the property is_business_account, because
             * introspection drops the "is" prefix and lowercases the next letter.
             */
            public boolean isIs_business_account() {
                return is_business_account;
            }

            public boolean isIs_joined_recently() {
                return is_joined_recently;
            }

            public boolean isIs_private() {
                return is_private;
            }

            public boolean isIs_verified() {
                return is_verified;
            }

            public boolean isRequested_by_viewer() {
                return requested_by_viewer;
            }

            public void setBiography(String biography) {
                this.biography = biography;
            }

            public void setBlocked_by_viewer(boolean blocked_by_viewer) {
                this.blocked_by_viewer = blocked_by_viewer;
            }

            public void setBusiness_category_name(Object business_category_name) {
                this.business_category_name = business_category_name;
            }

            public void setConnected_fb_page(Object connected_fb_page) {
                this.connected_fb_page = connected_fb_page;
            }

            public void setCountry_block(boolean country_block) {
                this.country_block = country_block;
            }

            public void setEdge_felix_video_timeline(EdgeFelixVideoTimelineBean edge_felix_video_timeline) {
                this.edge_felix_video_timeline = edge_felix_video_timeline;
            }

            public void setEdge_follow(EdgeFollowBean edge_follow) {
                this.edge_follow = edge_follow;
            }

            public void setEdge_followed_by(EdgeFollowedByBean edge_followed_by) {
                this.edge_followed_by = edge_followed_by;
            }

            public void setEdge_media_collections(EdgeMediaCollectionsBean edge_media_collections) {
                this.edge_media_collections = edge_media_collections;
            }

            public void setEdge_mutual_followed_by(EdgeMutualFollowedByBean edge_mutual_followed_by) {
                this.edge_mutual_followed_by = edge_mutual_followed_by;
            }

            public void setEdge_owner_to_timeline_media(EdgeOwnerMediaBean edge_owner_to_timeline_media) {
                this.edge_owner_to_timeline_media = edge_owner_to_timeline_media;
            }

            public void setEdge_saved_media(EdgeSavedMediaBean edge_saved_media) {
                this.edge_saved_media = edge_saved_media;
            }

            public void setExternal_url(Object external_url) {
                this.external_url = external_url;
            }

            public void setExternal_url_linkshimmed(Object external_url_linkshimmed) {
                this.external_url_linkshimmed = external_url_linkshimmed;
            }

            public void setFollowed_by_viewer(boolean followed_by_viewer) {
                this.followed_by_viewer = followed_by_viewer;
            }

            public void setFollows_viewer(boolean follows_viewer) {
                this.follows_viewer = follows_viewer;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setHas_blocked_viewer(boolean has_blocked_viewer) {
                this.has_blocked_viewer = has_blocked_viewer;
            }

            public void setHas_channel(boolean has_channel) {
                this.has_channel = has_channel;
            }

            public void setHas_requested_viewer(boolean has_requested_viewer) {
                this.has_requested_viewer = has_requested_viewer;
            }

            public void setHighlight_reel_count(int highlight_reel_count) {
                this.highlight_reel_count = highlight_reel_count;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIs_business_account(boolean is_business_account) {
                this.is_business_account = is_business_account;
            }

            public void setIs_joined_recently(boolean is_joined_recently) {
                this.is_joined_recently = is_joined_recently;
            }

            public void setIs_private(boolean is_private) {
                this.is_private = is_private;
            }

            public void setIs_verified(boolean is_verified) {
                this.is_verified = is_verified;
            }

            public void setProfile_pic_url(String profile_pic_url) {
                this.profile_pic_url = profile_pic_url;
            }

            public void setProfile_pic_url_hd(String profile_pic_url_hd) {
                this.profile_pic_url_hd = profile_pic_url_hd;
            }

            public void setRequested_by_viewer(boolean requested_by_viewer) {
                this.requested_by_viewer = requested_by_viewer;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            /**
             * count is kept apart from edges, so the list can be shorter than the count; each
             * edge's node carries only a username.
             */
            public static class EdgeMutualFollowedByBean {
                public int count;
                public List<EdgesBean> edges;

                public int getCount() {
                    return count;
                }

                public List<EdgesBean> getEdges() {
                    return edges;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setEdges(List<EdgesBean> edges) {
                    this.edges = edges;
                }

                /**
                 * One mutual-follower entry; node is null until set.
                 */
                public static class EdgesBean {

                    public NodeBean node;

                    public NodeBean getNode() {
                        return node;
                    }

                    public void setNode(NodeBean node) {
                        this.node = node;
                    }

                    public static class NodeBean {

                        public String username;

                        public String getUsername() {
                            return username;
                        }

                        public void setUsername(String username) {
                            this.username = username;
                        }
                    }
                }
            }

            /**
             * Same count, edges and page_info shape as the other collections, with its own
             * page-info type.
             */
            public static class EdgeSavedMediaBean {
                public int count;
                /**
                 * List<?> leaves the element type unknown, so elements come out as Object and only
                 * null can be added through this reference.
                 */
                public List<?> edges;
                public PageInfoBeanXX page_info;

                public int getCount() {
                    return count;
                }

                public List<?> getEdges() {
                    return edges;
                }

                public PageInfoBeanXX getPage_info() {
                    return page_info;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setEdges(List<?> edges) {
                    this.edges = edges;
                }

                public void setPage_info(PageInfoBeanXX page_info) {
                    this.page_info = page_info;
                }

                /**
                 * Its cursor is Object-typed, unlike the String cursor in
                 * EdgeOwnerMediaBean.PageInfoBean, so it needs a check and cast before use as
                 * text.
                 */
                public static class PageInfoBeanXX {
                    public Object end_cursor;
                    public boolean has_next_page;

                    public Object getEnd_cursor() {
                        return end_cursor;
                    }

                    public boolean isHas_next_page() {
                        return has_next_page;
                    }

                    public void setEnd_cursor(Object end_cursor) {
                        this.end_cursor = end_cursor;
                    }

                    public void setHas_next_page(boolean has_next_page) {
                        this.has_next_page = has_next_page;
                    }
                }
            }

            /**
             * Count only, with no list; it defaults to 0 when unset.
             */
            public static class EdgeFollowedByBean {
                public int count;

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }

            /**
             * Another count, edges and page_info holder; its nested PageInfoBean shares a simple
             * name with EdgeOwnerMediaBean.PageInfoBean but is a separate type.
             */
            public static class EdgeFelixVideoTimelineBean {
                public int count;
                public List<?> edges;
                public PageInfoBean page_info;

                public int getCount() {
                    return count;
                }

                public List<?> getEdges() {
                    return edges;
                }

                public PageInfoBean getPage_info() {
                    return page_info;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setEdges(List<?> edges) {
                    this.edges = edges;
                }

                public void setPage_info(PageInfoBean page_info) {
                    this.page_info = page_info;
                }

                /**
                 * Object cursor plus a flag; has_next_page defaults to false, so an unset block
                 * reads as having no further page.
                 */
                public static class PageInfoBean {
                    public Object end_cursor;
                    public boolean has_next_page;

                    public Object getEnd_cursor() {
                        return end_cursor;
                    }

                    public boolean isHas_next_page() {
                        return has_next_page;
                    }

                    public void setEnd_cursor(Object end_cursor) {
                        this.end_cursor = end_cursor;
                    }

                    public void setHas_next_page(boolean has_next_page) {
                        this.has_next_page = has_next_page;
                    }
                }
            }

            /**
             * Count-only holder shaped like EdgeFollowedByBean but a distinct type.
             */
            public static class EdgeFollowBean {
                public int count;

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }

            /**
             * Count, untyped edges and a page-info block, matching the saved-media holder in shape
             * only.
             */
            public static class EdgeMediaCollectionsBean {
                public int count;
                public List<?> edges;
                public PageInfoBeanXXX page_info;

                public int getCount() {
                    return count;
                }

                public List<?> getEdges() {
                    return edges;
                }

                public PageInfoBeanXXX getPage_info() {
                    return page_info;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setEdges(List<?> edges) {
                    this.edges = edges;
                }

                public void setPage_info(PageInfoBeanXXX page_info) {
                    this.page_info = page_info;
                }

                /**
                 * A third copy of the Object-cursor page-info shape; these copies share no common
                 * type, so code cannot treat them uniformly without a cast or reflection.
                 */
                public static class PageInfoBeanXXX {
                    public Object end_cursor;
                    public boolean has_next_page;

                    public Object getEnd_cursor() {
                        return end_cursor;
                    }

                    public boolean isHas_next_page() {
                        return has_next_page;
                    }

                    public void setEnd_cursor(Object end_cursor) {
                        this.end_cursor = end_cursor;
                    }

                    public void setHas_next_page(boolean has_next_page) {
                        this.has_next_page = has_next_page;
                    }
                }
            }
        }
    }
}
