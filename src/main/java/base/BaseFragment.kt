/*
 * Subclasses supply a layout and override the empty hooks. The base keeps the attach context for
 * toasts, holds at most one loading dialog, and starts activities from requireContext().
 */
package base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId, then runs initPresenter and initView on the new view. onVisible and
 * onInvisible follow resume/pause while the fragment is not hidden, and the hide/show that
 * MainActivity uses to switch tabs.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach, so calling showToast before attach throws on the uninitialised lateinit.
     */
    lateinit var mContext: Context
    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    open fun initPresenter() {}

    open fun initView() {}

    open fun onVisible() {}

    open fun onInvisible() {}

    open fun onFragmentStart() {}

    open fun onReleaseResources() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is set up first, so initView can already use it.
        initPresenter()
        initView()
    }

    override fun onStart() {
        super.onStart()
        onFragmentStart()
    }

    override fun onResume() {
        super.onResume()
        // A hidden tab gets no onVisible when the activity resumes; it gets one later through
        // onHiddenChanged(false).
        if (!isHidden) onVisible()
    }

    override fun onPause() {
        super.onPause()
        // A hidden tab already got onInvisible when it was hidden, so pause skips it.
        if (!isHidden) onInvisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) onInvisible() else onVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs when the view is destroyed, which can happen while the fragment object itself stays
        // alive.
        onReleaseResources()
    }

    fun showLoading(msg: String, cancelable: Boolean) {
        // Dismisses any earlier dialog first, so only one is open at a time.
        hideLoading()
        loadingDialog = ProgressDialog(requireContext()).apply {
            setMessage(msg)
            setCancelable(cancelable)
            show()
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showToast(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>) {
        startActivity(Intent(requireContext(), cls))
    }

    fun openActivityWithBundle(cls: Class<*>, bundle: Bundle) {
        startActivity(Intent(requireContext(), cls).putExtras(bundle))
    }

    fun launchActivityForResult(cls: Class<*>, requestCode: Int, bundle: Bundle) {
        // The result comes back to this fragment's onActivityResult with requestCode.
        startActivityForResult(Intent(requireContext(), cls).putExtras(bundle), requestCode)
    }
}
