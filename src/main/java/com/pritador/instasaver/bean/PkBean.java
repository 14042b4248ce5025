package com.pritador.instasaver.bean;

/**
 * One side of a PK comparison: the user, and the statistics of their posts as display strings.
 */
public class PkBean {
    public String userName;
    public String userProfileUrl;
    public String most_liker_media_count;
    public String display_url;
    public String averageLikesCount;
    public String most_comment_media_count;
    public String averageCommentCount;
    public String display_url_comment;
    public String totalPosts;
    public boolean isLeft;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public String getMost_liker_media_count() {
        return most_liker_media_count;
    }

    public void setMost_liker_media_count(String most_liker_media_count) {
        this.most_liker_media_count = most_liker_media_count;
    }

    public String getDisplay_url() {
        return display_url;
    }

    public void setDisplay_url(String display_url) {
        this.display_url = display_url;
    }

    public String getAverageLikesCount() {
        return averageLikesCount;
    }

    public void setAverageLikesCount(String averageLikesCount) {
        this.averageLikesCount = averageLikesCount;
    }

    public String getMost_comment_media_count() {
        return most_comment_media_count;
    }

    public void setMost_comment_media_count(String most_comment_media_count) {
        this.most_comment_media_count = most_comment_media_count;
    }

    public String getAverageCommentCount() {
        return averageCommentCount;
    }

    public void setAverageCommentCount(String averageCommentCount) {
        this.averageCommentCount = averageCommentCount;
    }

    public String getDisplay_url_comment() {
        return display_url_comment;
    }

    public void setDisplay_url_comment(String display_url_comment) {
        this.display_url_comment = display_url_comment;
    }

    public String getTotalPosts() {
        return totalPosts;
    }

    public void setTotalPosts(String totalPosts) {
        this.totalPosts = totalPosts;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    @Override
    public String toString() {
        return "PkBean{userName=" + userName + ", totalPosts=" + totalPosts + ", isLeft=" + isLeft + "}";
    }
}
