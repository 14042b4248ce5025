/*
 * Lists user profiles with a photo, an optional real name, the username and a relative last-update
 * time, and forwards row taps to an OnUserClickListener. Every row uses UserViewHolder whatever
 * viewType says. UserViewHolder.bind sets or hides each field on every call, so recycled rows show
 * no leftover data.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.pritador.instasaverx.R
import app.ui.inflate
import de.hdodenhof.circleimageview.CircleImageView
import app.model.feed.UserProfile
import org.ocpsoft.prettytime.PrettyTime
import java.util.Date

class UserListAdapter(
    private val users: List<UserProfile?>?,
    val listener: OnUserClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is returned for every position, but onCreateViewHolder ignores it and always inflates
     * item_user_list.
     */
    var viewType = 0

    override fun getItemCount(): Int {
        // The list must be non-null here, and onBindViewHolder further requires every entry to be
        // non-null.
        return users!!.size
    }

    override fun getItemViewType(position: Int): Int = viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as UserViewHolder
        val item = users!![position]!!
        viewHolder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        var itemView: View = parent.context
            .inflate(parent,
                R.layout.item_user_list)

        return UserViewHolder(itemView, listener)
    }

    class UserViewHolder(v: View, private var listener: OnUserClickListener?) :
        RecyclerView.ViewHolder(v) {

        var view: View = v

        fun bind(user: UserProfile) {

            Picasso
                .get()
                .load(user.image)
                .into(view.findViewById<CircleImageView>(R.id.profile_photo))

            // Both a null and an empty real name hide the name field instead of showing a blank
            // line.
            if (user.realName.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.txt_name).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.txt_name).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_name).text = user.realName
            }

            view.findViewById<TextView>(R.id.txt_username).text = user.userName

            view.setOnClickListener {
                // adapterPosition is read when the click happens, so it gives the row's current
                // place, or RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener?.onUserClicked(adapterPosition, user)
            }

            // last update is stored in seconds
            val timestamp = user.userLastUpdate
            if (timestamp != null) {
                val prettyTime = PrettyTime()
                // Seconds are multiplied into the milliseconds that Date expects; for example,
                // 1,000 s becomes 1,000,000 ms. PrettyTime then words the result relative to now.
                val lastUpdate: Date = Date(timestamp * 1000)
                view.findViewById<TextView>(R.id.txt_lastupdate).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_lastupdate).text =  prettyTime.format(lastUpdate)
            } else
                view.findViewById<TextView>(R.id.txt_lastupdate).visibility = View.GONE

        }

    }

    interface OnUserClickListener {
        fun onUserClicked(position: Int, user: UserProfile?)
    }
}
