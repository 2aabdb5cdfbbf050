/*
 * Feeds a ViewPager one page per Baby in babyList. instantiateItem inflates a page, fills it from
 * the entry at that position, adds it to the container and returns the view itself as the page
 * key. isViewFromObject and destroyItem both depend on that key being the view. After babyList is
 * reassigned, the pager only picks up the new count once notifyDataSetChanged is called.
 */
package com.peltatix.babyonline.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.peltatix.babyonline.R
import com.peltatix.babyonline.bean.Baby
import com.peltatix.babyonline.utils.Util
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.BlurTransformation

class BabyAdapter(var babyList: List<Baby>) : PagerAdapter() {
    /**
     * The key returned by instantiateItem is the page view, so a page matches its key only when
     * they are the same view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return babyList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Sets four text fields from the entry. A sex of exactly 1 picks the first label and any other
     * value the second. age must be non-null or the !! throws. The phone comes from Util.UserInfo,
     * so it is the same on every page.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(container.context, R.layout.item_of_baby, null)
        // The head image and the blurred background load the same simg path, so both show one
        // picture.
        Glide.with(container.context)
                .load("http://media.example/baby/${babyList[position].simg}")
                .into(view.findViewById(R.id.iv_user_head) as ImageView)

        // Blurred copy of the head image as the page background
        Glide.with(container.context)
                .load("http://media.example/baby/${babyList[position].simg}")
                .bitmapTransform(BlurTransformation(container.context, Glide.get(container.context).bitmapPool, 5))
                .into(view.findViewById(R.id.iv_background) as ImageView)

        (view.findViewById(R.id.tv_username) as TextView).text = babyList[position].name
        (view.findViewById(R.id.tv_gender) as TextView).text = if (babyList[position].sex == 1) "男" else "女"
        (view.findViewById(R.id.tv_age) as TextView).text = babyList[position].age!!.toString()
        (view.findViewById(R.id.tv_school) as TextView).text = babyList[position].school_name
        (view.findViewById(R.id.tv_phone) as TextView).text = Util.UserInfo.phone
        // PagerAdapter leaves adding the page to the adapter; without this line the pager has no
        // child to show.
        container.addView(view)
        return view
    }
}
