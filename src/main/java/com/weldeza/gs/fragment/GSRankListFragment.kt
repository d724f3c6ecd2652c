/*
 * Shows a running leaderboard: the first three entries of the shared rank list fill a podium, the
 * remaining entries fill a scrolling list, and a header row shows the signed-in user. The view
 * model belongs to the hosting activity, so this fragment only observes the rank list and step
 * count that another screen loads. On first visibility it sets the title, registers both
 * observers, then reads the local user off the main thread for the header.
 */
package com.weldeza.gs.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.base.common.util.ScreenUtils
import com.bumptech.glide.Glide
import app.db.user.UserDatabaseHolder
import com.weldeza.gs.R
import com.weldeza.gs.adapter.KotlinDataAdapter
import com.weldeza.gs.bean.RankEntity
import com.weldeza.gs.modle.HwRunViewModel
import com.weldeza.module.walk.core.SportStepJsonUtils
import configs.Constants
import configs.loadImage
import configs.loadImageRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Random

@Route(path = "/rr_gs/gs_rank")
class GSRankListFragment : BaseFragment() {

    /**
     * Filled by router injection; when non-empty it takes precedence over any "title" argument in
     * the bundle.
     */
    @Autowired
    @JvmField
    var title = ""

    /**
     * Scoped to the activity, so fragments in the same activity share this instance and its data;
     * the lazy body throws if no activity is attached at first use.
     */
    private val viewModel: HwRunViewModel by lazy {
        ViewModelProviders.of(activity!!)
                .get(HwRunViewModel::class.java)
    }
    /**
     * Pixel radius for the rounded avatars in list rows and in the user header.
     */
    private val cornerRadius = ScreenUtils.dp2px(32f)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView finds the inflated toolbar.
        toolbar.setNavigationOnClickListener {
            router.back()
        }
    }

    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gs_rank_list_fragment, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val bundle = arguments

        // Title order: injected title first, then the bundle's "title"; if both are empty the
        // layout's toolbar text stays.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(bundle?.getString("title"))) {
                requireView().findViewById<TextView>(R.id.name_toolbar).text = bundle?.getString("title")
            }
        } else {
            requireView().findViewById<TextView>(R.id.name_toolbar).text = title
        }
        // nextInt(200) yields 0..199, so the displayed number is 150..349; for example 42 becomes
        // 192.
        val nextInt = Random().nextInt(200)

        val yourName = nextInt + 150


        requireView().findViewById<TextView>(R.id.hw_rank_num).text =  yourName.toString()

        viewModel.stepCount.observe(this, Observer {
            val distance = SportStepJsonUtils.getDistanceByStep(it)
            requireView().findViewById<TextView>(R.id.hw_rank_step).text = "$distance" + "公里"
        })

        // Indexes 0 to 2 are read without a size check, so an emitted list with fewer than three
        // entries throws here.
        viewModel.rankList.observe(this, Observer {
            Glide.with(activity!!).load(it[0].headimgurl).into(requireView().findViewById<ImageView>(R.id.hw_run_img1))
            Glide.with(activity!!).load(it[1].headimgurl).into(requireView().findViewById<ImageView>(R.id.hw_run_img2))
            Glide.with(activity!!).load(it[2].headimgurl).into(requireView().findViewById<ImageView>(R.id.hw_run_img3))

            requireView().findViewById<TextView>(R.id.hw_run_name1).text = it[0].nickname
            requireView().findViewById<TextView>(R.id.hw_run_name2).text = it[1].nickname
            requireView().findViewById<TextView>(R.id.hw_run_name3).text = it[2].nickname

            requireView().findViewById<TextView>(R.id.hw_run_step1).text =
                "${SportStepJsonUtils.getDistanceByStep(it[0].step)}" + "公里"
            requireView().findViewById<TextView>(R.id.hw_run_step2).text =
                "${SportStepJsonUtils.getDistanceByStep(it[1].step)}" + "公里"
            requireView().findViewById<TextView>(R.id.hw_run_step3).text =
                "${SportStepJsonUtils.getDistanceByStep(it[2].step)}" + "公里"

            // Entries after the podium are numbered from 4 in list order; with five entries, the
            // fourth and fifth get ranks 4 and 5. onEach writes rank onto the entity objects
            // themselves, which the model's list also holds.
            var startWith = 4
            val rankList =  it.drop(3).onEach { rankEntity ->
                rankEntity.rank = startWith
                startWith += 1
            }
            val mLayoutManager = LinearLayoutManager(getActivity())//创建布局管理
            requireView().findViewById<RecyclerView>(R.id.hw_rank_list).setLayoutManager(mLayoutManager) //设置布局管理器
            // A fresh adapter is built on every emission and replaces the previous one.
            val adapter = KotlinDataAdapter.Builder<RankEntity>()
                .setItems(rankList)
                .setLayoutId(R.layout.item_rank)
                .setItemBind{ itemView, itemData ->
                    itemView.findViewById<TextView>(R.id.hw_rank_num).text = "${itemData.rank}"
                    loadImage(itemView.findViewById<ImageView>(R.id.hw_rank_img), itemData.headimgurl, cornerRadius =  cornerRadius)
                    itemView.findViewById<TextView>(R.id.hw_rank_name).text = itemData.nickname
                    val distanceByStep = SportStepJsonUtils.getDistanceByStep(itemData.step)
                    itemView.findViewById<TextView>(R.id.hw_rank_step).text = "$distanceByStep" +"公里"
                }
                .build()
            requireView().findViewById<RecyclerView>(R.id.hw_rank_list).adapter = adapter
        })

        initData()
    }

    private fun initData() {
        // GlobalScope is not tied to this fragment, so the checks below guard against the screen
        // going away while the query runs.
        GlobalScope.launch (Dispatchers.Main){
            val user = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance().database.getUserDao().getOnlineUser()
            }
            // With no signed-in user the header stays as laid out.
            if (user == null) {
                return@launch
            }
            // Skip when the activity is gone or finishing
            if (activity?.isFinishing != false) {
                return@launch
            }
            // An empty head image URL falls back to a bundled avatar: gender 1 picks the male
            // image, any other value the female one.
            if (user.getHead_img().isNullOrEmpty()) {
                if (Constants.getGender() == 1){
                    view?.findViewById<ImageView>(R.id.hw_rank_img)?.let {
                        loadImageRes(it, com.weldeza.rr.module.mine.R.drawable.img_head_man)
                    }
                }else {
                    view?.findViewById<ImageView>(R.id.hw_rank_img)?.let {
                        loadImageRes(it, com.weldeza.rr.module.mine.R.drawable.img_head_woman)
                    }
                }
            } else {
                view?.findViewById<ImageView>(R.id.hw_rank_img)?.let {
                    loadImage(it, user.getHead_img(), cornerRadius = cornerRadius)
                }
            }

            // The null-safe view access turns these updates into no-ops if the view is destroyed
            // while the activity lives on.
            view?.findViewById<TextView>(R.id.hw_rank_name)?.text = user.getUser_name()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates an instance with no arguments, so the title comes only from router injection or
         * stays as laid out.
         */
        fun newInstance(): GSRankListFragment {
            return GSRankListFragment()
        }
    }
}
