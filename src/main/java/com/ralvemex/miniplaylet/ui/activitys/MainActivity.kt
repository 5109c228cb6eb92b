/*
 * Hosts the app's four bottom tabs and swaps their fragments inside content_layout. initViews adds
 * the home fragment. Each tab click goes through a show*Tab method, which creates its fragment on
 * first use, then hands a fresh transaction to switchFragment, which hides the current fragment
 * and adds or shows the target. Those methods also write the tab index into AppConfig.currentTab
 * and refresh the selected state of every icon and label. The activity also takes over volume and
 * back keys, and lets other code change the content area's bottom margin.
 */
package com.ralvemex.miniplaylet.ui.activitys

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.miniplaylet.ui.fragment.MainFragment
import com.ralvemex.miniplaylet.ui.fragment.MusicFragment
import com.ralvemex.miniplaylet.ui.fragment.MyFragment
import com.ralvemex.miniplaylet.ui.fragment.RedpkgFragment
import com.ralvemex.miniplaylet.ui.widgets.WindowInsetsFrameLayout
import com.ralvemex.miniplaylet.utils.AdViewUtils
import com.ralvemex.miniplaylet.video.csj.DpSdkManager

import config.AppConfig

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Tab fragments are created lazily and kept for the activity's lifetime, so switching back to
     * a tab reuses the same instance and its state.
     */
    private var mainFragment: Fragment? = null
    private var musicFragment: Fragment? = null
    private var redpkgFragment: Fragment? = null
    private var myFragment: Fragment? = null
    /**
     * The fragment now visible in content_layout, which switchFragment hides before showing
     * another; compared by identity.
     */
    private var currentFragment: Fragment? = null

    private var audioManager: AudioManager? = null
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    private var lastBackPressTime = 0L
    override fun isImmersive(): Boolean {
        return false
    }

    /**
     * Because super is not called, neither the view hierarchy nor the fragment manager state goes
     * into the bundle, so a recreated activity starts from initViews with no restored fragments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally skips saving state.
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initViews() {
        DpSdkManager.init(MintsApplication.context)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        findViewById<LinearLayout>(R.id.tab_rl_main).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_music).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_redpkg).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_my).setOnClickListener(this)

        // The home icon and label start selected, matching tab index 0 and the fragment added
        // below.
        findViewById<ImageView>(R.id.tab_iv_main).setSelected(true)
        findViewById<TextView>(R.id.tab_tv_main).setSelected(true)
        AppConfig.currentTab = 0

        // 默认页面
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        // The isAdded guard keeps a repeated call from adding the same instance twice;
        // currentFragment is only set when the add happens.
        if (!mainFragment!!.isAdded) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.content_layout, mainFragment!!).commitAllowingStateLoss()
            currentFragment = mainFragment
        }

    }

    /**
     * Commits the given transaction itself, so callers must not commit it. A target that was never
     * added is added, otherwise only shown, and the old fragment is hidden rather than removed,
     * keeping its views alive. Selecting the visible fragment returns without committing.
     */
    private fun switchFragment(ft: FragmentTransaction, fragment: Fragment) {
        if (currentFragment === fragment) {
            return
        }
        if (!fragment.isAdded) {
            ft.hide(currentFragment!!)
                .add(R.id.content_layout, fragment)
                .commitAllowingStateLoss()
        } else {
            ft.hide(currentFragment!!)
                .show(fragment)
                .commitAllowingStateLoss()
        }
        currentFragment = fragment
    }

    /**
     * Tab indexes are 0 home, 1 music, 2 redpkg and 3 my. All four show methods follow the same
     * steps and set all eight icon and label views, so only the chosen tab ends up selected.
     */
    fun showHomeTab() {
        AppConfig.currentTab = 0
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        val ft = supportFragmentManager.beginTransaction()
        switchFragment(ft, mainFragment!!)
        findViewById<ImageView>(R.id.tab_iv_main).setSelected(true)
        findViewById<TextView>(R.id.tab_tv_main).setSelected(true)
        findViewById<ImageView>(R.id.tab_iv_music).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_music).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_redpkg).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_redpkg).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_my).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_my).setSelected(false)
    }

    fun showMusicTab() {
        AppConfig.currentTab = 1
        if (musicFragment == null) {
            musicFragment = MusicFragment()
        }
        val ft = supportFragmentManager.beginTransaction()
        switchFragment(ft, musicFragment!!)
        findViewById<ImageView>(R.id.tab_iv_main).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_main).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_music).setSelected(true)
        findViewById<TextView>(R.id.tab_tv_music).setSelected(true)
        findViewById<ImageView>(R.id.tab_iv_redpkg).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_redpkg).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_my).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_my).setSelected(false)
    }

    /**
     * Each of the four tab containers is routed to its show method; any other view id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_rl_main -> showHomeTab()  // 首页
            R.id.tab_rl_music -> showMusicTab()  //动态
            R.id.tab_rl_redpkg -> showRedpkgTab()
            R.id.tab_rl_my -> showMyTab()    // 我的
        }
    }


    /**
     * Drops the fragment and audio references once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    /**
     * Reassigning layoutParams makes the view lay out again with the new margin; the cast needs
     * content_layout's parent to be a RelativeLayout.
     */
    fun resetContentMargin(){
        val layoutParams = findViewById<WindowInsetsFrameLayout>(R.id.content_layout).layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = 0
        findViewById<WindowInsetsFrameLayout>(R.id.content_layout).layoutParams = layoutParams
    }

    /**
     * Reserves 50 dp below the content, converted to pixels by AdViewUtils.dpToPx, and undone by
     * resetContentMargin.
     */
    fun applyBottomMargin(){
        val layoutParams = findViewById<WindowInsetsFrameLayout>(R.id.content_layout).layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = AdViewUtils.dpToPx(this, 50F)
        findViewById<WindowInsetsFrameLayout>(R.id.content_layout).layoutParams = layoutParams
    }

    /**
     * Returns true for every key code, so the system never handles any key here, including the
     * default back action that would close the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 调节音量
        when(keyCode){
            // Volume keys always adjust the music stream and show the system volume panel,
            // whatever stream is playing.
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI)
                return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN ->{
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI)
                return true
            }

            // Two back presses within 2000 ms exit the app. With a first press at 10000 ms and a
            // second at 11500, the gap is 1500 and the app exits. A second press at 12500 gives a
            // gap of 2500, so the hint shows again and the time resets.
            KeyEvent.KEYCODE_BACK ->{
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastBackPressTime < 2 *1000) {
                    getAppManager().exitApp()
                } else {
                    showToast("再次点击退出" + getString(R.string.app_name))
                    lastBackPressTime = currentTimeMillis
                }
            }
            else -> {}
        }
        return true
    }

    fun showRedpkgTab() {
        AppConfig.currentTab = 2
        if (redpkgFragment == null) {
            redpkgFragment = RedpkgFragment()
        }
        val ft = supportFragmentManager.beginTransaction()
        switchFragment(ft, redpkgFragment!!)
        findViewById<ImageView>(R.id.tab_iv_main).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_main).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_music).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_music).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_redpkg).setSelected(true)
        findViewById<TextView>(R.id.tab_tv_redpkg).setSelected(true)
        findViewById<ImageView>(R.id.tab_iv_my).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_my).setSelected(false)
    }

    fun showMyTab() {
        AppConfig.currentTab = 3
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        val ft = supportFragmentManager.beginTransaction()
        switchFragment(ft, myFragment!!)
        findViewById<ImageView>(R.id.tab_iv_main).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_main).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_music).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_music).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_redpkg).setSelected(false)
        findViewById<TextView>(R.id.tab_tv_redpkg).setSelected(false)
        findViewById<ImageView>(R.id.tab_iv_my).setSelected(true)
        findViewById<TextView>(R.id.tab_tv_my).setSelected(true)
    }

    /**
     * The cast works on the lazily created field, so this expects showMyTab to have created the My
     * fragment first.
     */
    fun refreshMyFragment() {
        (myFragment as MyFragment).dismissDrawDialog()
    }

}
