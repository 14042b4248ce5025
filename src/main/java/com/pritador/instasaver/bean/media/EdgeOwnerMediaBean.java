/*
 * Holds one page of media entries as plain mutable data: a total count, a pagination block and a
 * list of edges, each wrapping a node with the media's URLs, size, owner, caption and counters.
 * Nothing here computes anything; each getter returns its field, each setter overwrites it, and
 * the public fields can also be read or written directly. UserMediaBean reaches this type through
 * UserBean.edge_owner_to_timeline_media, so reading one item walks graphql, then user, then this
 * object, then edges, then node. Unset references stay null and unset numbers and flags stay 0 or
 * false, so each level needs a check before it is dereferenced.
 */
package com.pritador.instasaver.bean.media;

import java.util.List;

public class EdgeOwnerMediaBean {
    /**
     * Stored apart from edges, and nothing here keeps the two in step, so edges.size() can differ
     * from count, e.g. count 120 with 12 edges held.
     */
    public int count;
    /**
     * Null when never set; it holds the end cursor and the has-next flag for this batch of edges.
     */
    public PageInfoBean page_info;
    /**
     * May be null or empty; each element wraps one media node, and the order is whatever order the
     * setter or binder supplied.
     */
    public List<EdgesBeanX> edges;

    public int getCount() {
        return count;
    }

    public List<EdgesBeanX> getEdges() {
        return edges;
    }

    public PageInfoBean getPage_info() {
        return page_info;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEdges(List<EdgesBeanX> edges) {
        this.edges = edges;
    }

    public void setPage_info(PageInfoBean page_info) {
        this.page_info = page_info;
    }

    /**
     * Pagination state for this batch; it shares its simple name with
     * EdgeFelixVideoTimelineBean.PageInfoBean in UserMediaBean but is a different type, so an
     * import must name the right one.
     */
    public static class PageInfoBean {
        /**
         * Typed String here, unlike the Object cursors in UserMediaBean's page-info classes, so it
         * can be used as text without a cast; null when unset.
         */
        public String end_cursor;
        public boolean has_next_page;

        public String getEnd_cursor() {
            return end_cursor;
        }

        /**
         * Bean introspection drops the "is" prefix of isHas_next_page and lowercases the next
         * letter, giving the property has_next_page, which matches the field; renaming either side
         * breaks that match.
         */
        public boolean isHas_next_page() {
            return has_next_page;
        }

        public void setEnd_cursor(String end_cursor) {
            this.end_cursor = end_cursor;
        }

        public void setHas_next_page(boolean has_next_page) {
            this.has_next_page = has_next_page;
        }
    }

    /**
     * One list entry; node is null until set, so edges.get(i).node needs a check before its fields
     * are read.
     */
    public static class EdgesBeanX {
        public NodeBeanX node;

        public NodeBeanX getNode() {
            return node;
        }

        public void setNode(NodeBeanX node) {
            this.node = node;
        }

        /**
         * One media item with flat values plus several nested holders, each of which can be null
         * independently of the others.
         */
        public static class NodeBeanX {
            /**
             * The double underscore is kept in get__typename and set__typename, so introspection
             * yields the property __typename, the same spelling as the field.
             */
            public String __typename;
            /**
             * Held as a String rather than a number, so ids are compared with equals, not ==.
             */
            public String id;
            public String shortcode;
            public DimensionsBean dimensions;
            public String display_url;
            /**
             * The accessor isIs_video maps back to the property is_video by the same prefix rule
             * as isHas_next_page; the default is false.
             */
            public boolean is_video;
            /**
             * An int, so it tops out at 2147483647; it stays 0 when never set.
             */
            public int video_view_count;
            /**
             * These five fields are typed Object, so they hold whatever value was assigned;
             * callers must test with instanceof before casting.
             */
            public Object gating_info;
            public Object fact_check_overall_rating;
            public Object fact_check_information;
            public Object felix_profile_grid_crop;
            public Object location;
            public String media_preview;
            public OwnerBean owner;
            public String thumbnail_src;
            /**
             * Several sizes of the same thumbnail, each with its own src and int sizes; order is
             * kept as supplied, so picking a size means scanning the list rather than indexing by
             * position.
             */
            public List<ThumbnailResourcesBean> thumbnail_resources;
            /**
             * Caption text sits three levels down, at
             * edge_media_to_caption.edges.get(0).node.text, and each level may be null or the list
             * empty.
             */
            public EdgeMediaToCaptionBean edge_media_to_caption;
            public boolean comments_disabled;
            /**
             * Stored as an int, so it holds at most 2147483647; multiplying it, e.g. by 1000,
             * overflows int unless it is widened to long first.
             */
            public int taken_at_timestamp;
            /**
             * This and the next two fields are separate count-only holders; any of them may be
             * null, so getEdge_liked_by().count needs a null check first.
             */
            public EdgeMediaPreviewLikeBean edge_media_preview_like;
            public EdgeMediaToCommentBean edge_media_to_comment;
            public EdgeLikedByBean edge_liked_by;

            public DimensionsBean getDimensions() {
                return dimensions;
            }

            public String getDisplay_url() {
                return display_url;
            }

            public EdgeLikedByBean getEdge_liked_by() {
                return edge_liked_by;
            }

            public EdgeMediaPreviewLikeBean getEdge_media_preview_like() {
                return edge_media_preview_like;
            }

            public EdgeMediaToCaptionBean getEdge_media_to_caption() {
                return edge_media_to_caption;
            }

            public EdgeMediaToCommentBean getEdge_media_to_comment() {
                return edge_media_to_comment;
            }

            public Object getFact_check_information() {
                return fact_check_information;
            }

            public Object getFact_check_overall_rating() {
                return fact_check_overall_rating;
            }

            public Object getFelix_profile_grid_crop() {
                return felix_profile_grid_crop;
            }

            public Object getGating_info() {
                return gating_info;
            }

            public String getId() {
                return id;
            }

            public Object getLocation() {
                return location;
            }

            public String getMedia_preview() {
                return media_preview;
            }

            public OwnerBean getOwner() {
                return owner;
            }

            public String getShortcode() {
                return shortcode;
            }

            public int getTaken_at_timestamp() {
                return taken_at_timestamp;
            }

            public List<ThumbnailResourcesBean> getThumbnail_resources() {
                return thumbnail_resources;
            }

            public String getThumbnail_src() {
                return thumbnail_src;
            }

            public int getVideo_view_count() {
                return video_view_count;
            }

            public String get__typename() {
                return __typename;
            }

            public boolean isComments_disabled() {
                return comments_disabled;
            }

            public boolean isIs_video() {
                return is_video;
            }

            public void setComments_disabled(boolean comments_disabled) {
                this.comments_disabled = comments_disabled;
            }

            public void setDimensions(DimensionsBean dimensions) {
                this.dimensions = dimensions;
            }

            public void setDisplay_url(String display_url) {
                this.display_url = display_url;
            }

            public void setEdge_liked_by(EdgeLikedByBean edge_liked_by) {
                this.edge_liked_by = edge_liked_by;
            }

            public void setEdge_media_preview_like(EdgeMediaPreviewLikeBean edge_media_preview_like) {
                this.edge_media_preview_like = edge_media_preview_like;
            }

            public void setEdge_media_to_caption(EdgeMediaToCaptionBean edge_media_to_caption) {
                this.edge_media_to_caption = edge_media_to_caption;
            }

            public void setEdge_media_to_comment(EdgeMediaToCommentBean edge_media_to_comment) {
                this.edge_media_to_comment = edge_media_to_comment;
            }

            public void setFact_check_information(Object fact_check_information) {
                this.fact_check_information = fact_check_information;
            }

            public void setFact_check_overall_rating(Object fact_check_overall_rating) {
                this.fact_check_overall_rating = fact_check_overall_rating;
            }

            public void setFelix_profile_grid_crop(Object felix_profile_grid_crop) {
                this.felix_profile_grid_crop = felix_profile_grid_crop;
            }

            public void setGating_info(Object gating_info) {
                this.gating_info = gating_info;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIs_video(boolean is_video) {
                this.is_video = is_video;
            }

            public void setLocation(Object location) {
                this.location = location;
            }

            public void setMedia_preview(String media_preview) {
                this.media_preview = media_preview;
            }

            public void setOwner(OwnerBean owner) {
                this.owner = owner;
            }

            public void setShortcode(String shortcode) {
                this.shortcode = shortcode;
            }

            public void setTaken_at_timestamp(int taken_at_timestamp) {
                this.taken_at_timestamp = taken_at_timestamp;
            }

            public void setThumbnail_resources(List<ThumbnailResourcesBean> thumbnail_resources) {
                this.thumbnail_resources = thumbnail_resources;
            }

            public void setThumbnail_src(String thumbnail_src) {
                this.thumbnail_src = thumbnail_src;
            }

            public void setVideo_view_count(int video_view_count) {
                this.video_view_count = video_view_count;
            }

            public void set__typename(String __typename) {
                this.__typename = __typename;
            }

            /**
             * Both sides default to 0; a ratio computed in int arithmetic truncates, e.g. 1080 /
             * 1350 gives 0, so a cast to double is needed, and a zero height divides by zero.
             */
            public static class DimensionsBean {
                public int height;
                public int width;

                public int getHeight() {
                    return height;
                }

                public int getWidth() {
                    return width;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public void setWidth(int width) {
                    this.width = width;
                }
            }

            /**
             * Two independent Strings for the item's owner; either is null when unset.
             */
            public static class OwnerBean {
                public String id;
                public String username;

                public String getId() {
                    return id;
                }

                public String getUsername() {
                    return username;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setUsername(String username) {
                    this.username = username;
                }
            }

            /**
             * Wraps a list of caption edges rather than a single string, so an item with no
             * caption can come as a null or empty list.
             */
            public static class EdgeMediaToCaptionBean {
                public List<EdgesBean> edges;

                public List<EdgesBean> getEdges() {
                    return edges;
                }

                public void setEdges(List<EdgesBean> edges) {
                    this.edges = edges;
                }

                public static class EdgesBean {
                    public NodeBean node;

                    public NodeBean getNode() {
                        return node;
                    }

                    public void setNode(NodeBean node) {
                        this.node = node;
                    }

                    /**
                     * Only a text field; it is null when the node was built without one.
                     */
                    public static class NodeBean {
                        public String text;

                        public String getText() {
                            return text;
                        }

                        public void setText(String text) {
                            this.text = text;
                        }
                    }
                }
            }

            /**
             * This holder and the two below have the same single-int shape but are distinct types,
             * so one cannot be assigned where another is expected.
             */
            public static class EdgeMediaPreviewLikeBean {
                public int count;

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }

            public static class EdgeMediaToCommentBean {
                public int count;

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }

            public static class EdgeLikedByBean {
                public int count;

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }

            /**
             * Pairs one src string with two int sizes; both sizes are 0 when unset, so a zero size
             * must not be treated as a real match.
             */
            public static class ThumbnailResourcesBean {
                public int config_height;
                public String src;
                public int config_width;

                public int getConfig_height() {
                    return config_height;
                }

                public int getConfig_width() {
                    return config_width;
                }

                public String getSrc() {
                    return src;
                }

                public void setConfig_height(int config_height) {
                    this.config_height = config_height;
                }

                public void setConfig_width(int config_width) {
                    this.config_width = config_width;
                }

                public void setSrc(String src) {
                    this.src = src;
                }
            }
        }
    }
}
