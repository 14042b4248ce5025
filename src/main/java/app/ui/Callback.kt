package app.ui

/**
 * Asked for the next page of a paged list (the feed's load-more row calls it on retry).
 */
interface Callback {
    fun onComplete()
}
