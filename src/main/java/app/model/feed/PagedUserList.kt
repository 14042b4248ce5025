/*
 * Holds UserSummary entries plus cursor fields; unlike FeedPage, not Serializable.
 */
package app.model.feed

import java.util.ArrayList

class PagedUserList {

    var hasNextPage:Boolean? = false
    var endCursor:String? = null
    var items: ArrayList<UserSummary>? = null
}
