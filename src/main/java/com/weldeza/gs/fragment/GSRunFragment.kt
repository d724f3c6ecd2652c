/*
 * Drives the main run screen: three buttons lead to the running screen, a share dialog and the
 * leaderboard. On its first visible pass, the screen fills a top-three preview and the distance,
 * time and calories from the activity-scoped view model. Observers are registered before
 * loadRankList and getStoredStep are called, so the loaded values reach the views. The layout's
 * GIF view must hold a GifDrawable, since its drawable is cast and started without a check.
 */
package com.weldeza.gs.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.base.common.BaseFragment
import com.bumptech.glide.Glide
import com.weldeza.gs.R
import com.weldeza.gs.modle.HwRunViewModel
import com.weldeza.module.walk.core.SportStepJsonUtils
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GSRunFragment : BaseFragment() {

    /**
     * This is the same activity-scoped model the rank screen observes, so values loaded here are
     * visible there.
     */
    private val viewModel: HwRunViewModel by lazy {
        ViewModelProviders.of(activity!!)
                .get(HwRunViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageView>(R.id.gs_dd_run_start).setOnClickListener {
            router.navigate("/rr_gs/gs_running")
        }

        requireView().findViewById<ImageView>(R.id.gs_dd_btn_share).setOnClickListener {
            // The dialog is shown through the child fragment manager, so it belongs to this
            // fragment, and its class name serves as the tag.
            val dialogFragment = MyDialogFragment()
            dialogFragment.show(childFragmentManager, MyDialogFragment::class.java.name)
        }

        requireView().findViewById<ImageView>(R.id.gs_dd_btn_rank).setOnClickListener {
            router.navigate("/rr_gs/gs_rank")
        }



    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gs_run_fragment, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        viewModel.rankList.observe(this, Observer {
            // Needs at least three entries; only avatars and names appear here, without distances.
            Glide.with(activity!!).load(it[0].headimgurl).into(requireView().findViewById<ImageView>(R.id.gs_run_img1))
            Glide.with(activity!!).load(it[1].headimgurl).into(requireView().findViewById<ImageView>(R.id.gs_run_img2))
            Glide.with(activity!!).load(it[2].headimgurl).into(requireView().findViewById<ImageView>(R.id.gs_run_img3))

            requireView().findViewById<TextView>(R.id.gs_run_name1).text = it[0].nickname
            requireView().findViewById<TextView>(R.id.gs_run_name2).text = it[1].nickname
            requireView().findViewById<TextView>(R.id.gs_run_name3).text = it[2].nickname
        })

        viewModel.stepCount.observe(this, Observer {
            // One step count feeds all three figures, each converted by SportStepJsonUtils.
            val distance = SportStepJsonUtils.getDistanceByStep(it)
            val time = SportStepJsonUtils.getTimeByStep(it)
            requireView().findViewById<TextView>(R.id.gs_run_distance).text = distance
            requireView().findViewById<TextView>(R.id.gs_run_time).text = time
            requireView().findViewById<TextView>(R.id.gs_run_kcal).text = SportStepJsonUtils.getCalorieByStep(it)
        })
        // These calls come after the observers are registered, so those observers receive whatever
        // the loads publish.
        viewModel.loadRankList()
        viewModel.getStoredStep()
        (requireView().findViewById<GifImageView>(R.id.gs_run_gif).drawable as GifDrawable).start()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): GSRunFragment {
            return GSRunFragment()
        }
    }
}
