/*
 * Backs a list of Review entries, one row each. getView reuses a recycled row when one is passed
 * in, and keeps child lookups in a ViewHolder held in the row's tag. Entries whose file_type is
 * "mp4" show their fm_img cover and a player icon. All other entries show the first wm_img picture
 * with the icon hidden.
 */
package com.peltatix.babyonline.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.peltatix.babyonline.R
import com.peltatix.babyonline.bean.Review
import com.bumptech.glide.Glide
import java.util.ArrayList

class CollectionAdapter(collList: ArrayList<Review>) : BaseAdapter() {
    var collectionList: ArrayList<Review> = collList

    override fun getCount(): Int {
        return collectionList.size
    }

    override fun getItem(position: Int): Any? {
        return collectionList[position]
    }

    /**
     * The id is just the position, so it follows the row's place in the list and not the Review
     * itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        lateinit var viewHolder: ViewHolder
        lateinit var view: View
        // A new row stores its holder in the tag, and a recycled row reads it back, so each row
        // view calls findViewById only once.
        if (convertView == null) {
            view = View.inflate(parent.context, R.layout.item_of_collection, null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView as View
            viewHolder = view.tag as ViewHolder
        }

        // Videos show their cover image, other entries their first picture
        Glide.with(parent.context)
                .load("http://media.example/baby/${if ("mp4" == collectionList[position].file_type) collectionList[position].fm_img else collectionList[position].wm_img[0]}")
                .into(viewHolder.imageView)
        // The icon is also hidden on non-video rows so a recycled row cannot keep it. Those rows
        // read wm_img[0], so their wm_img must not be empty.
        viewHolder.iv_is_player.visibility = if ("mp4" == collectionList[position].file_type) View.VISIBLE else View.GONE
        viewHolder.content_text.text = collectionList[position].content
        return view
    }

    /**
     * Holds the three child views found once when the row is inflated.
     */
    class ViewHolder(view: View) {
        var imageView = view.findViewById(R.id.imageView) as ImageView
        var content_text = view.findViewById(R.id.content_text) as TextView
        var iv_is_player = view.findViewById(R.id.iv_is_player) as ImageView
    }
}
