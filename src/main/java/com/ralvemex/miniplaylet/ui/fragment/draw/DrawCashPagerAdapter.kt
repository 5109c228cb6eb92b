package com.ralvemex.miniplaylet.ui.fragment.draw

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One DrawCashFragment page per tab value, in the order of tabs.
 */
class DrawCashPagerAdapter(private val tabs: MutableList<Int>, fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = DrawCashFragment.newInstance(tabs[position])
}
