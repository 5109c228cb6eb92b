/*
 * Single-callback view contract asking the implementer to display its empty state.
 */
package app.view

interface EmptyStateView : BaseView {
    fun showEmpty()
}
