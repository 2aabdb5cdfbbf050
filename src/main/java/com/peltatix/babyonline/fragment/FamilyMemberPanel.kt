/*
 * Fragment that inflates the item_of_baby layout and keeps its image and text views in nullable
 * fields. onCreateView inflates into rootView, inherited from BaseFragment, then calls initView to
 * look up the views, so initView must run only after rootView is set.
 */
package com.peltatix.babyonline.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.peltatix.babyonline.R

class FamilyMemberPanel :BaseFragment(){

    var iv_background : ImageView? = null
    var iv_user_head : ImageView? = null
    var tv_username : AppCompatTextView? = null
    var tv_gender : AppCompatTextView? = null
    var tv_age : AppCompatTextView? = null
    var tv_school : AppCompatTextView? = null
    var tv_phone : AppCompatTextView? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Passing null as the parent means the container's layout params are not applied to the
        // inflated root.
        rootView = inflater?.inflate(R.layout.item_of_baby,null)
        initView()

        return rootView
    }

    fun initView(){
        // Each cast throws if the id is missing or the view found has another type.
        iv_background = rootView.findViewById(R.id.iv_background) as ImageView
        iv_user_head = rootView.findViewById(R.id.iv_user_head) as ImageView
        tv_username = rootView.findViewById(R.id.tv_username) as AppCompatTextView
        tv_gender = rootView.findViewById(R.id.tv_gender) as AppCompatTextView
        tv_age = rootView.findViewById(R.id.tv_age) as AppCompatTextView
        tv_school = rootView.findViewById(R.id.tv_school) as AppCompatTextView
        tv_phone = rootView.findViewById(R.id.tv_phone) as AppCompatTextView
    }
}
