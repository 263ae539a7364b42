package gallery

/** A video of PostSplitActivity's grid: its path and whether it is selected. */
class VideoItem(val path: String) {
    var selected = false
}
