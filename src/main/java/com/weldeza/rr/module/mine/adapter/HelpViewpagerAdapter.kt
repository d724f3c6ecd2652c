/*
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page. getItem creates a page only
 * when the FragmentManager has none for that position. ProblemPage keeps its rows in a field list
 * that its ItemAdapter reads by reference. An activity-scoped FeedBackListViewModel feeds it, and
 * each emission refills the list and redraws. Rows are built in code with no layout file.
 */
package com.weldeza.rr.module.mine.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.H5Urls
import com.weldeza.rr.module.mine.model.FeedBackListEntity
import com.weldeza.rr.module.mine.viewmodel.FeedBackListViewModel

/** The two pages of help and feedback: the help page, and the user's feedbacks with their replies. */
class HelpViewpagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Always two pages, so getItem's else branch serves position 1.
     */
    override fun getCount() = 2

    override fun getItem(position: Int): Fragment = if (position == 0) HelpPage() else ProblemPage()

    class HelpPage : Fragment() {
        // A WebView with default settings, loading H5Urls.problemUrl.
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            WebView(inflater.context).apply { loadUrl(H5Urls.problemUrl) }
    }

    class ProblemPage : Fragment() {
        /**
         * A field of the fragment, so the list outlives a recreated view, and the new adapter
         * shows the rows already loaded.
         */
        private val items = mutableListOf<FeedBackListEntity.FeedBackItem>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(inflater.context).apply {
                layoutManager = LinearLayoutManager(inflater.context)
                // The adapter gets this same list instance, not a copy, which is why refilling it
                // and calling notifyDataSetChanged shows the new rows.
                adapter = ItemAdapter(items)
            }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Scoped to the activity, so the host and this page share one view model. Observing
            // with viewLifecycleOwner removes the observer when the view goes, so a recreated view
            // does not add duplicates.
            ViewModelProviders.of(requireActivity()).get(FeedBackListViewModel::class.java).getFeedBackList()
                .observe(viewLifecycleOwner, Observer {
                    items.clear()
                    // A null value or null list clears every row.
                    items.addAll(it?.list.orEmpty())
                    (view as RecyclerView).adapter?.notifyDataSetChanged()
                })
        }
    }

    private class ItemAdapter(val items: List<FeedBackListEntity.FeedBackItem>) : RecyclerView.Adapter<ItemAdapter.Holder>() {
        /**
         * Each row gets exactly two TextViews, added in order: content first, then reply.
         */
        class Holder(val root: LinearLayout) : RecyclerView.ViewHolder(root) {
            val content = TextView(root.context).also { root.addView(it) }
            val reply = TextView(root.context).also { root.addView(it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                // Full width and content height, so each row grows with its text.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.content.text = items[position].content
            // Only an empty reply shows "等待回复"; a reply of spaces is shown as it is.
            holder.reply.text = items[position].reply.ifEmpty { "等待回复" }
        }
    }
}
