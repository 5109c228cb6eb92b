/*
 * Bottom sheet with two withdrawal tabs over a ViewPager2. setupViews fills the list of tab types,
 * sets the pager adapter and links tabs to pages through TabLayoutMediator. A selection listener
 * keeps each tab's custom view styled as selected or unselected. The tab type list feeds both the
 * pager adapter and the tab text, so its order decides which page sits under which tab.
 */
package com.ralvemex.miniplaylet.ui.fragment.draw

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.widgets.bottomsheet.BaseBottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * initialTab is the page index shown at start, where 0 is the first entry of tabs.
 */
class DrawCashDialog(private val initialTab: Int = 0) : BaseBottomSheetDialog() {

    private val tabs: MutableList<Int> = ArrayList()
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private var pagerAdapter: DrawCashPagerAdapter? = null

    public override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_drawcash, group)
        setupViews(view)
        return view
    }

    private fun setupViews(view: View) {
        // The order here fixes the page order: index 0 is type 1 and index 1 is type 2.
        tabs.add(1)
        tabs.add(2)
        tabLayout = view.findViewById(R.id.tab_draw)
        viewPager = view.findViewById(R.id.vp2_draw)
        pagerAdapter = DrawCashPagerAdapter(tabs, this)
        viewPager.adapter = pagerAdapter
        // ViewPager2 keeps its pages in an inner RecyclerView, which is its first child. Nested
        // scrolling is turned off on that list.
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        recyclerView.isNestedScrollingEnabled = false
        val strategy = TabLayoutMediator.TabConfigurationStrategy { tab, pos -> setupTab(tab, pos) }
        val mediator = TabLayoutMediator(tabLayout, viewPager, strategy)
        // attach calls setupTab once per page, so tabs must be filled before this point.
        mediator.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The listener was added after the mediator had already selected tab 0, so that first
        // selection is styled by hand.
        updateTabStyle(tabLayout.getTabAt(0), true)
        // With a nonzero initialTab, the page change selects another tab, and the listener
        // restyles both that tab and tab 0.
        viewPager.setCurrentItem(initialTab)
    }

    private fun setupTab(tab: TabLayout.Tab, pos: Int) {
        tab.setId(pos)
        // pos indexes tabs directly, so tabs needs an entry for every page the adapter reports.
        if (tabs.size > 0) {
            tab.setCustomView(createTabView(tabs[pos]))
        }
    }

    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        // Tabs that have no custom view are left as they are.
        val tabView = tab?.customView ?: return
        val tv = tabView.findViewById<TextView>(R.id.item_tv)
        val indicator = tabView.findViewById<View>(R.id.item_indicator)
        if (isSelected) {
            indicator.visibility = View.VISIBLE
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_text))
        } else {
            indicator.visibility = View.INVISIBLE
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_8D8F90))
        }
    }

    // Type 1 is the red packet tab, any other the coin tab
    private fun createTabView(redPkg: Int): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_draw_tab, null)
        if (redPkg == 1) {
            view.findViewById<View>(R.id.item_indicator).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.item_tv).text = "红包提现"
        } else {
            view.findViewById<View>(R.id.item_indicator).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.item_tv).text = "金元宝提现"
        }
        return view
    }
}
