package app.view

/** What every screen contract extends. */
interface BaseView
