/*
 * Feeds a ViewPager one page per Family in familyList. Each page is inflated, added to the
 * container and returned as its own key, and destroyItem removes it again. Both images always come
 * from the bundled default head resource, and only the name, relation and phone text change per
 * member.
 */
package com.peltatix.babyonline.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.peltatix.babyonline.R
import com.peltatix.babyonline.bean.Family
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.BlurTransformation

class FamilyMemberAdapter(var familyList: List<Family>) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return familyList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(container.context, R.layout.item_of_family_members, null)

        // The background is a blurred copy of the same default head, using the transformation's
        // default settings.
        Glide.with(container.context)
                .load(R.mipmap.ic_head_normal)
                .bitmapTransform(BlurTransformation(container.context,Glide.get(container.context).bitmapPool))
                .into(view.findViewById(R.id.iv_background) as ImageView)

        Glide.with(container.context)
                .load(R.mipmap.ic_head_normal)
                .into(view.findViewById(R.id.iv_user_head) as ImageView)


        (view.findViewById(R.id.tv_username) as TextView).text = familyList[position].ass_name
        (view.findViewById(R.id.tv_relation) as TextView).text = familyList[position].ass_relation
        (view.findViewById(R.id.tv_phone) as TextView).text = familyList[position].as_phone
        // The page must be added to the container here, because the pager only displays children
        // it finds in the container.
        container.addView(view)
        return view
    }
}
