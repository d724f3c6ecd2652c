/*
 * Shows a help page and a feedback-list page in a ViewPager, with two header tabs that follow the
 * selected page. onViewCreated calls initViews, which wires the toolbar, starts a feedback-list
 * load on an activity-scoped FeedBackListViewModel and installs the pager adapter and listeners.
 * Tapping a header layout sets the pager's item, and onPageSelected then updates the header
 * indicators and text colors. The list is loaded again whenever the fragment is shown after being
 * hidden, but only once initViews has assigned viewModel.
 */
package com.weldeza.rr.module.mine.component

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.adapter.HelpViewpagerAdapter
import com.weldeza.rr.module.mine.viewmodel.FeedBackListViewModel

@Route(path = "/module_mine/index/help")
class HelpFragment : BaseFragment() {

    /**
     * Assigned only inside initViews, so any other caller must check isInitialized first, as
     * onHiddenChanged does.
     */
    lateinit var viewModel: FeedBackListViewModel

    private fun initViews() {
        val nameToolbar = requireView().findViewById<TextView>(R.id.name_toolbar)
        nameToolbar.text = "帮助与反馈"
        // Tapping the toolbar title, not a separate button, opens the feedback-sending route.
        requireView().findViewById<TextView>(R.id.name_toolbar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                router.navigate("/module_mine/index/feedback_send")
            }
        })
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                router.back()
            }
        })
        // Scoping to the current activity means every fragment in that activity that requests
        // FeedBackListViewModel gets this same instance; the !! throws if
        // BaseActivity.currentActivity() returns null.
        viewModel = ViewModelProviders.of(BaseActivity.currentActivity()!!).get(FeedBackListViewModel::class.java)
        viewModel.loadFeedBackList()
        requireView().findViewById<ViewPager>(R.id.viewpager_content).apply {
            // childFragmentManager makes the page fragments children of this fragment, so they are
            // restored and destroyed with it.
            adapter = HelpViewpagerAdapter(childFragmentManager)
        }

        // ViewPager does not call onPageSelected for the page shown at start, so the headers'
        // first look comes from the layout.
        requireView().findViewById<ViewPager>(R.id.viewpager_content).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Position 0 is treated as the help page and every other position as the problem page.
            // Example: selecting 1 makes problem_block VISIBLE, makes help_block INVISIBLE and
            // colors problem_text with colorPrimary. INVISIBLE keeps the hidden block's layout
            // space.
            override fun onPageSelected(position: Int) {
                val SDK_INT = Build.VERSION.SDK_INT
                if(position == 0){
                    requireView().findViewById<TextView>(R.id.help_block).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.problem_block).visibility = View.INVISIBLE
                    // Context.getColor(int) exists only from API 23, so older devices fall back to
                    // Resources.getColor(int).
                    if (SDK_INT < Build.VERSION_CODES.M) {
                        requireView().findViewById<TextView>(R.id.help_text).setTextColor(resources.getColor(R.color.colorPrimary));
                        requireView().findViewById<TextView>(R.id.problem_text).setTextColor(resources.getColor(R.color.feedback_title_normal));
                    } else {
                        requireView().findViewById<TextView>(R.id.help_text).setTextColor(context!!.getColor(R.color.colorPrimary));
                        requireView().findViewById<TextView>(R.id.problem_text).setTextColor(context!!.getColor(R.color.feedback_title_normal));
                    }

                }else{
                    requireView().findViewById<TextView>(R.id.problem_block).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.help_block).visibility = View.INVISIBLE
                    if (SDK_INT < Build.VERSION_CODES.M) {
                        requireView().findViewById<TextView>(R.id.problem_text).setTextColor(resources.getColor(R.color.colorPrimary));
                        requireView().findViewById<TextView>(R.id.help_text).setTextColor(resources.getColor(R.color.feedback_title_normal));
                    } else {
                        requireView().findViewById<TextView>(R.id.problem_text).setTextColor(context!!.getColor(R.color.colorPrimary));
                        requireView().findViewById<TextView>(R.id.help_text).setTextColor(context!!.getColor(R.color.feedback_title_normal));
                    }
                }
            }

        })
        // Selecting the page that is already current does not fire onPageSelected, so the headers
        // stay as they are.
        requireView().findViewById<LinearLayout>(R.id.layout_helper).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<ViewPager>(R.id.viewpager_content).setCurrentItem(0)

            }
        })
        requireView().findViewById<LinearLayout>(R.id.layout_problem).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<ViewPager>(R.id.viewpager_content).setCurrentItem(1)
            }
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews uses requireView(), which throws until onCreateView has returned a view, so it
        // has to run here.
        initViews()
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The isInitialized guard covers a hidden-state change that arrives before onViewCreated
        // has run initViews.
        if(!hidden && ::viewModel.isInitialized){
            viewModel.loadFeedBackList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
