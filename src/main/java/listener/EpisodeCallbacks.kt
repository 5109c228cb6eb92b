package listener

interface EpisodeCallbacks {

    interface OnEpisodeClickListener {
        /** vedioIndex: the zero-based index of the picked episode. */
        fun onEpisodeClick(vedioIndex: Int)
    }
}
