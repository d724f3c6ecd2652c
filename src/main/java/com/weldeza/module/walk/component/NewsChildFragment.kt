/*
 * Shows a paged news list in a RecyclerView inside a pull-to-refresh layout, inserts ad
 * placeholder entries between news items, and fills those placeholders with ad views once they
 * scroll into view. onFirstLoad reads the arguments, initViews wires the observers and listeners,
 * and loadData asks WalkViewModel for a page. The news observer builds the mixed list and either
 * replaces or appends to the adapter data. The scroll listener works out which rows are at least
 * half visible and passes that range to loadAdViews, which requests ad data for each free
 * placeholder. Paging state (page, postBody, adOffset) and the companion-level firstLoad flag
 * decide whether a response replaces or extends the list.
 */
package com.weldeza.module.walk.component

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weldeza.module.walk.R
import com.weldeza.module.walk.adapter.NewsAdapter
import com.weldeza.module.walk.data.AdViewEntity
import com.weldeza.module.walk.data.NewsAdBaseEntity
import com.weldeza.module.walk.data.NewsEntity
import com.weldeza.module.walk.data.PostBody
import com.weldeza.module.walk.viewmodeule.WalkViewModel
import configs.Constants
import lib.base.common.log.Logger
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_news_child.*
import ads.core.AdManager

@Route(path = "/module_news/index")
class NewsChildFragment : BaseFragment() {
    companion object {
        /**
         * Lives in the companion, so every instance of this fragment shares one flag; a refresh or
         * load-more in one instance changes how the next response is handled in all of them.
         */
        var firstLoad = true
        /**
         * The arguments are only read back in onFirstLoad, so they must be set before the
         * fragment's first load.
         */
        fun newInstance(position: Int, index: Int, viewType: String): Fragment {
            return NewsChildFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("index", index)//在viewpager中的索引,
                    putString("viewType", viewType)//新闻类型
                }
            }
        }
    }

    /**
     * Inflated once and returned again on later onCreateView calls, so views and listeners set up
     * in initViews stay attached.
     */
    private lateinit var cachedView: View
    /**
     * Request body returned with the last page; while it is null, loadData sends the fixed
     * first-page map instead.
     */
    private var postBody: PostBody? = null
    private var position = 0
    private var index = 0
    private var page = 0
    /**
     * Half the pixel height of item 0, used as the threshold for whether an edge row counts as
     * visible.
     */
    private var itemHalfHeight = 0
    var viewType = "kk"
    private var adapter: NewsAdapter? = null
    /**
     * Remainder of news items since the last inserted ad, carried between pages so the every-third
     * spacing continues across page boundaries.
     */
    var adOffset = 0
    private val defaultHalfHeight = 250
    private var layoutManager: LinearLayoutManager =
        LinearLayoutManager(context)
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(WalkViewModel::class.java)
    }

    var sspName = ""
    /**
     * Adapter positions whose ad request is in flight, which keeps one placeholder from being
     * requested twice.
     */
    private val adPositions = ArrayList<Int>()
    private val gson = Gson()
    private fun loadData() {
        if (postBody == null) {
            viewModel.fetchNextNews(
                mapOf(
                    "page" to page,
                    "last_news_id" to 0,
                    "column_id" to 6,
                    "column" to "yangsheng",
                    "qid" to "z00999",
                    "size" to 10
                )
            )
        } else {
            // The Gson round trip turns the PostBody fields into a map so the server-supplied body
            // is sent back for the next page.
            viewModel.fetchNextNews(gson.fromJson(gson.toJson(postBody), Map::class.java) as Map<String, String>)
        }
    }

    private fun initViews() {
        refreshView.setEnableLoadMore(true)
        recyclerView.apply {
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = this@NewsChildFragment.layoutManager
            // Reusing the existing adapter keeps the loaded data if initViews runs against a new
            // view.
            if (this@NewsChildFragment.adapter == null) {
                this@NewsChildFragment.adapter = NewsAdapter(viewType)
            }
            adapter = this@NewsChildFragment.adapter
        }
        viewModel.getNews().observe(this, Observer { newsEntity: NewsEntity? ->
            if (newsEntity == null) {
                return@Observer
            }
            val listNews = newsEntity.list
            // Saved so the next load-more call sends this body back.
            postBody = newsEntity.post_body
            //穿插广告
            val listData: MutableList<NewsAdBaseEntity> = ArrayList()
            listNews.forEachIndexed { index, any ->
                listData.add(any)
                if (!Constants.Companion.isAdDisabled()) {
                    // First page: an ad follows indexes 0, 3, 6 and 9 of a 10-item page, and
                    // adOffset becomes (10-1)%3 = 0. On the next page, (0+index+1)%3 puts ads
                    // after indexes 2, 5 and 8, which keeps three news items between ads.
                    if (firstLoad) {
                        if (index == 0 || index % 3 == 0) {
                            listData.add(AdViewEntity())
                        }
                    } else {
                        if ((adOffset + index + 1) % 3 == 0) {
                            listData.add(AdViewEntity())
                        }
                    }
                }
            }
            // Continuing the example, after the second page adOffset is (10+0)%3 = 1, so the third
            // page places ads after indexes 1, 4 and 7.
            adOffset = if (firstLoad) {
                (listNews.size - 1) % 3
            } else {
                (listNews.size + adOffset) % 3
            }
            if (firstLoad) {
                // A first load or refresh replaces the list; load-more appends to it.
                adapter?.setNewData(listData)
                //触发首次加载广告
                if (recyclerView.getGlobalVisibleRect(Rect())) {
                    context?.let { loadAdViews(it, 1, 1) }
                }
            } else {
                adapter?.addData(listData)
            }
            refresh_layout.visibility = View.VISIBLE
        })
        //刷新
        refreshView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // The spinner is closed after 500 ms whether or not the request has answered.
                refreshView.finishRefresh(500)
                // Resetting firstLoad, page and postBody makes the response replace the list and
                // restart ad spacing from scratch.
                firstLoad = true
                page = 0
                postBody = null
                loadData()
            }
        })
        //加载下一页
        refreshView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                refreshView.finishLoadMore(500)
                // With firstLoad false, the response is appended and ad placement uses adOffset.
                firstLoad = false
                page += 1
                loadData()
            }
        })
        //点击重新刷新新闻
        refresh_layout.setOnClickListener {
            // autoRefresh triggers the onRefresh listener above, so tapping reloads from the first
            // page.
            refreshView.setEnableLoadMore(true)
            recyclerView.scrollToPosition(0)
            refreshView.autoRefresh()
        }
        //滚动到那个展示广告
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Visibility is only measured once scrolling stops, which limits ad requests to
                // rows the user settles on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    var firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    var lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // Measured again while it still holds the 250 fallback, because item 0 may not
                    // have been laid out on an earlier pass.
                    if (itemHalfHeight == 0 || itemHalfHeight == defaultHalfHeight) {
                        val itemview0 = layoutManager.findViewByPosition(0)
                        itemHalfHeight =
                            (itemview0?.height?.div(2)) ?: defaultHalfHeight
                    }
                    val firstview = layoutManager.findViewByPosition(firstVisibleItemPosition)
                    val lastview = layoutManager.findViewByPosition(lastVisibleItemPosition)
                    // The elvis operator binds looser than minus, so this is firstview.bottom, and
                    // it becomes -recyclerView.top only when the view is missing.
                    val top = firstview?.bottom ?: 0 - recyclerView.top
                    // With itemHalfHeight 150 and a first row whose bottom is at 100, less than
                    // half of that row shows, so the range starts one row later and skips a
                    // following ad entry too.
                    if (top < itemHalfHeight) {
                        firstVisibleItemPosition += 1
                        val item = adapter?.data?.get(firstVisibleItemPosition)
                        if (item is AdViewEntity) {
                            firstVisibleItemPosition += 1
                        }
                        "(firstview.bottom=${firstview?.bottom}, recyclerView.top=${recyclerView.top},$viewType 第一个item=${firstVisibleItemPosition}不足一半,itemHalfHeight=$itemHalfHeight"
                    } else {
                        "(firstview.bottom=${firstview?.bottom}, recyclerView.top=${recyclerView.top},$viewType 第一个item=${firstVisibleItemPosition}超过一半,itemHalfHeight=$itemHalfHeight"
                    }

                    // Visible height of the last row, measured from its top to the list's bottom
                    // edge.
                    val height = recyclerView.bottom.minus(lastview?.top ?: 0)
                    if (height < itemHalfHeight) {
                        "(recyclerView.bottom=" + recyclerView.bottom + ", lastview.top=${lastview?.top},$viewType 最后一个item=${lastVisibleItemPosition}不足一半,itemHalfHeight=" + itemHalfHeight
                        lastVisibleItemPosition -= 1
                        val item = if (adapter == null) null else adapter?.data?.get(lastVisibleItemPosition)
                        if (item is AdViewEntity) {
                            lastVisibleItemPosition -= 1
                        }
                    } else {
                        "(recyclerView.bottom=" + recyclerView.bottom + ", lastview.top=${lastview?.top},$viewType 最后一个item=${lastVisibleItemPosition}超过一半,itemHalfHeight=" + itemHalfHeight
                    }
                    // Requests ads only when the trimmed range still holds at least one position.
                    if (lastVisibleItemPosition - firstVisibleItemPosition >= 0) {
                        context?.let { loadAdViews(it, firstVisibleItemPosition, lastVisibleItemPosition) }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Reloads only when position is 0, i matches this fragment's index, and the list is empty.
        LiveEventBus.get("refreshNews", Int::class.java).observe(this, Observer { i ->
            if (position == 0 && index == i) {
                val bool = adapter?.data?.isEmpty() == true || adapter?.data == null
                if (bool) loadData()
            }
        })
    }

    /**
     * Goes through each position in the range above 0. For each ad placeholder that has no view
     * and no request in flight, it picks the next slot name and asks AdManager for ad data.
     */
    private fun loadAdViews(context: Context, firstPosition: Int, lastPosition: Int) {
        for (adshowposition in (firstPosition..lastPosition).filter { it > 0 }) {
            val item = adapter?.data?.get(adshowposition)
            if (item is AdViewEntity && !adPositions.contains(adshowposition) && item.adView == null) {
                //轮换广告位
                sspName = when (sspName) {
                    "app_news4_dialog", "" -> "app_news2_dialog"
                    "app_news2_dialog" -> "app_news3_dialog"
                    else -> "app_news4_dialog"
                }
                adPositions.add(adshowposition)
                Logger.tag("zmloadadviewtag")
                    .d("firstPosition=$firstPosition,lastPosition=$lastPosition,adshowposition=$adshowposition,sspName=$sspName")
                try {
                    val liveData = AdManager.getAdData(sspName)
                    if (liveData != null) {
                        // Observed with this fragment as lifecycle owner, so delivery stops when
                        // the fragment is destroyed.
                        liveData.observe(this, { item2 ->
                            if (item2 != null && item2.isSuccess()) {
                                // createAdView renders into this temporary container. The
                                // hierarchy listener catches the child as soon as it is added and
                                // moves it into the list entry.
                                val container = FrameLayout(context)
                                container!!.layoutParams =
                                    FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                container!!.setOnHierarchyChangeListener(object :
                                    ViewGroup.OnHierarchyChangeListener {
                                    override fun onChildViewAdded(
                                        parent: View?,
                                        child: View?
                                    ) {
                                        // The get extension returns the container's first child,
                                        // which becomes the entry's ad view.
                                        item.adView = container!![0]
                                        adPositions.remove(adshowposition)
                                        // Detaching the child frees it from this parent, because a
                                        // View can have only one parent and the adapter attaches
                                        // it to the row.
                                        container!!.removeAllViews()
                                        adapter?.notifyItemChanged(adshowposition)
                                    }

                                    override fun onChildViewRemoved(
                                        parent: View?,
                                        child: View?
                                    ) {
                                    }
                                })
                                val adView =
                                    AdManager.createAdView(item2, container!!)
                                // After a close the entry is cleared and no longer marked in
                                // flight, so a later scroll can request a new ad for that row.
                                adView?.onAdClosed(fun() {
                                    item.adView = null
                                    adPositions.remove(adshowposition)
                                    adapter?.notifyItemChanged(adshowposition)
                                })
                                // Clearing the in-flight mark lets a later scroll retry this
                                // placeholder.
                                adView?.onNoAd(fun() {
                                    adPositions.remove(adshowposition)
                                    item.adView = null
                                })
                            }
                        })
                    } else {
                        // Without ad data the position is released so it can be retried later.
                        item.adView = null
                        adPositions.remove(adshowposition)
                    }
                } catch (e: Exception) {
                    item.adView = null
                    adPositions.remove(adshowposition)
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!::cachedView.isInitialized) {
            cachedView = inflater.inflate(R.layout.fragment_news_child, container, false)
        }
        return cachedView
    }

    /**
     * The adapter null check makes the setup and first fetch run only once per instance, while
     * firstLoad is reset on every call.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()
        firstLoad = true
        if (adapter == null) {
            position = arguments?.getInt("position", 0) ?: 0
            index = arguments?.getInt("index", 0) ?: 0
            viewType = arguments?.getString("viewType", "kk") ?: "kk"
            page = 0
            initViews()
            loadData()
        }
    }
}
