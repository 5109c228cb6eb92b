package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ralvemex.miniplaylet.mvp.model.HotStyleTypesBean
import com.ralvemex.miniplaylet.ui.fragment.MovieFragment

/** One MovieFragment page per hot-style type. */
class MainPagerAdapter(private val items: MutableList<HotStyleTypesBean>, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    /** The pages created so far, by position; a position with no page gives null. */
    val fragments = HashMap<Int, Fragment>()

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment =
        MovieFragment.newInstance(items[position].type).also { fragments[position] = it }
}
