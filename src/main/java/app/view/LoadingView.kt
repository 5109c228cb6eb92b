/*
 * View contract with one callback for entering a loading state.
 */
package app.view

interface LoadingView : BaseView {
    fun showLoading()
}
