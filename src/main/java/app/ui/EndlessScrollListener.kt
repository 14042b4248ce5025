package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when the list is scrolled to within a few rows of its end, unless isLastPage
 * says no further page may be loaded now.
 */
abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private val visibleThreshold = 2
    private var currentPage = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (totalItemCount > 0 && !isLastPage() && lastVisible + visibleThreshold >= totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, recyclerView)
        }
    }

    abstract fun isLastPage(): Boolean

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?)
}
