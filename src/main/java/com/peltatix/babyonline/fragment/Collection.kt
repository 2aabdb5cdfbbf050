/*
 * Shows the current user's collected items of one type as a paged, pull-to-refresh list, and opens
 * a tapped item in a video or image-detail screen. onCreateView restores type and calls initView,
 * which wires the views, adapter and listeners and then issues the first request through
 * refresh(). The reply arrives in handler as message 10001, and updatePage merges it into
 * collectionList, which the adapter reads directly. Swipe refresh, the scroll listener and
 * updatePage share pageIndex and pageCount: page 1 replaces the list and later pages append to it.
 */
package com.peltatix.babyonline.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.peltatix.babyonline.R
import com.peltatix.babyonline.activity.VideoActivity
import com.peltatix.babyonline.activity.WonderfulReviewDetailsActivity
import com.peltatix.babyonline.adapter.CollectionAdapter
import com.peltatix.babyonline.bean.Review
import com.peltatix.babyonline.utils.Util
import com.loopj.android.http.RequestHandle
import com.loopj.android.http.RequestParams
import com.nispok.snackbar.Snackbar
import com.nispok.snackbar.SnackbarManager
import com.nispok.snackbar.listeners.ActionClickListener

import java.util.ArrayList

open class Collection(var type: Int) : BaseFragment() {

    // 系统重建页面时用无参构造，type 从参数取回
    constructor() : this(0)

    /**
     * Storing type in arguments lets a re-created fragment, built by the no-arg constructor with
     * 0, read the original type back in onCreateView.
     */
    init {
        arguments = Bundle().apply { putInt("type", type) }
    }

    var progressContainer: LinearLayout? = null
    var listContainer: FrameLayout? = null
    var list: ListView? = null
    var collectionAdapter: CollectionAdapter? = null
    var mSwipeRefresh: SwipeRefreshLayout? = null
    var internalEmpty: TextView? = null
    /**
     * One-based page to request; pageCount is taken from the "page" field of each reply.
     */
    var pageIndex = 1
    var pageCount = 1
    /**
     * The adapter holds this same instance, so the list is cleared and refilled in place rather
     * than reassigned.
     */
    var collectionList = ArrayList<Review>()
    var requestHandle: RequestHandle? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A value in arguments wins over the constructor's; without arguments the current type is
        // kept.
        type = arguments?.getInt("type", type) ?: type
        rootView = inflater?.inflate(R.layout.base_listview, null)
        initView()
        return rootView
    }

    fun initView() {
        // The fragment object can outlive its view, so rows from an earlier view are dropped
        // before the new adapter is built.
        collectionList.clear()
        progressContainer = rootView.findViewById(R.id.progressContainer) as LinearLayout
        listContainer = rootView.findViewById(R.id.listContainer) as FrameLayout
        mSwipeRefresh = rootView.findViewById(R.id.mSwipeRefresh) as SwipeRefreshLayout
        list = rootView.findViewById(R.id.list) as ListView
        collectionAdapter = CollectionAdapter(collectionList)
        list?.adapter = collectionAdapter
        internalEmpty = rootView.findViewById(R.id.internalEmpty) as TextView
        // Type 1 gets the picture message; every other value gets the video message.
        internalEmpty?.text = if (type == 1) "没有收藏图片" else "没有收藏视频"
        progressContainer?.visibility = View.VISIBLE
        listContainer?.visibility = View.GONE
        list?.setOnScrollListener(scrollListener)
        mSwipeRefresh?.setOnRefreshListener {
            // Resetting to page 1 makes updatePage clear the old rows before adding the reply.
            pageIndex = 1
            refresh()
        }

        list!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            // The type is compared in lower case, so "MP4" also opens the video screen, which
            // receives only the first wm_img entry.
            if ("mp4" == collectionList[position].file_type.lowercase()) {
                //视频
                intent.setClass(mContext, VideoActivity::class.java)
                intent.putExtra("title", collectionList[position].title)
                intent.putExtra("wm_img", collectionList[position].wm_img[0])
            } else {
                intent.setClass(mContext, WonderfulReviewDetailsActivity::class.java)
                intent.putExtra("content", collectionList[position].content)
                intent.putExtra("imageUrl", collectionList[position].wm_img)
            }
            startActivity(intent)
        }
        refresh()
    }

    fun refresh() {
        val params = RequestParams()
        params.put("user_id", Util.UserInfo.user_id)
        params.put("type", type)
        params.put("p", pageIndex)
        // 10001 is the message code that handler routes to updatePage.
        requestHandle = Post("http://api.example/baby/index.php/Index/Action/user_collect", params, handler, 10001)
    }

    var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            when (msg.what) {
                10001 -> updatePage(msg.obj.toString())
                // 请求失败：关闭加载进度、刷新和加载更多提示
                404 -> {
                    progressContainer?.visibility = View.GONE
                    mSwipeRefresh?.isRefreshing = false
                    SnackbarManager.dismiss()
                }
            }
        }
    }

    var scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // For example, with pageIndex 1, pageCount 3 and 20 rows, first visible 15 plus 5
            // visible reaches 20, so page 2 is loaded. The isFinished check stops repeated
            // onScroll calls from sending duplicate requests, and it needs the first refresh() to
            // have set requestHandle.
            if (pageIndex < pageCount && firstVisibleItem + visibleItemCount >= totalItemCount && requestHandle!!.isFinished) {
                // pageIndex is advanced before refresh() so the request asks for the next page. If
                // the user cancels, the index steps back so that page is requested again.
                pageIndex++
                val loadingSnackBar = Snackbar
                        .with(mContext)
                        .text("正在加载更多...")
                        .actionLabel("取消")
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xFF434142.toInt())
                        .actionListener(object : ActionClickListener {
                            override fun onActionClicked(snackbar: Snackbar) {
                                // The index is only stepped back if the request was still running;
                                // a reply that has already arrived keeps it.
                                if (requestHandle?.isFinished == false) {
                                    requestHandle?.cancel(true)
                                    pageIndex--
                                }
                            }

                        }).actionColor(resources.getColor(R.color.primary))

                refresh()
                // The snackbar stays until updatePage or the 404 branch dismisses it.
                SnackbarManager.show(loadingSnackBar)
            }
        }

    }

    fun updatePage(data: String) {
        Log.e("------", data)
        val rootObject = JSON.parseObject(data)
        // Without a "list" field, pageCount and the rows stay unchanged, but the views below are
        // still updated.
        if (rootObject.getString("list") != null) {
            pageCount = rootObject.getIntValue("page")
            // Page 1 replaces the rows; any later page appends to them.
            if (pageIndex == 1)
                collectionList.clear()
            collectionList.addAll(JSON.parseArray(rootObject.getString("list"), Review::class.java))
        }
        collectionAdapter?.notifyDataSetChanged()

        listContainer!!.visibility = View.VISIBLE
        progressContainer!!.visibility = View.GONE
        // An empty result hides the swipe layout and shows the message chosen by type in initView.
        if (collectionList.isEmpty()) {
            mSwipeRefresh!!.visibility = View.GONE
            internalEmpty!!.visibility = View.VISIBLE
            internalEmpty!!.visibility = View.VISIBLE
        } else {
            mSwipeRefresh!!.visibility = View.VISIBLE
            internalEmpty!!.visibility = View.GONE
        }
        // Ends both the pull-to-refresh spinner and the load-more snackbar, whichever started the
        // request.
        mSwipeRefresh?.isRefreshing = false
        SnackbarManager.dismiss()
    }
}
