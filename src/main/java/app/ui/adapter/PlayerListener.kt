package app.ui.adapter

import com.google.android.exoplayer2.Player

// the other callbacks keep the interface's default implementations
class PlayerListener : Player.Listener {

    /**
     * Playing-state changes arrive here but are not acted on.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {

    }
}
