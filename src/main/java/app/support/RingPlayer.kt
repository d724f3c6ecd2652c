/*
 * Plays short bundled sound clips through one shared MediaPlayer kept in mediaPlayer. The alert,
 * dialog, gold and addition sounds can also vibrate for 300 ms. Each play method first tears down
 * the previous player and then reads the vibrate_open and ring_open preferences, which both
 * default to true. It vibrates through RingCoordinator unless the ringer is silent, then builds a
 * new player from an asset file descriptor and prepares and starts it synchronously. Failures are
 * logged, not thrown. stopPlayer also cancels a running vibration, while releasePlayer leaves it
 * alone.
 */
package app.support

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.base.common.BaseApplication
import com.base.common.Custom
import configs.configPreferences
import lib.base.common.log.Logger

object RingPlayer {

    /**
     * Each error listener only logs; returning true marks the error as handled, so MediaPlayer
     * does not also call a completion listener.
     */
    object AlertErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.tag("MediaError").log("what = $what mp = $player extra = $extra")
            return true
        }
    }

    /**
     * Behaves the same as AlertErrorListener; the listeners differ only in which sound's player
     * they are attached to.
     */
    object ButtonErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.tag("MediaError").log("what = $what mp = $player extra = $extra")
            return true
        }
    }

    object DialogErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.tag("MediaError").log("what = $what mp = $player extra = $extra")
            return true
        }
    }

    object GoldErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.tag("MediaError").log("what = $what mp = $player extra = $extra")
            return true
        }
    }

    object AdditionErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.tag("MediaError").log("what = $what mp = $player extra = $extra")
            return true
        }
    }

    private var logTag = "RingUtils"
    /**
     * Holds the player of the latest sound. Each play method replaces it, and stopPlayer or
     * releasePlayer tear it down and clear it.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Steps run in order: stop the previous sound and vibration, vibrate if allowed, then play
     * a_c.mp3 once on the ring stream.
     */
    fun playAlertSound() {
        try {
            // Stopping first makes a new sound cut off the previous one instead of overlapping it,
            // and releases the old player before the field is overwritten.
            stopPlayer()
            // Preferences are read on every call, so changing vibrate_open or ring_open takes
            // effect on the next sound without a restart.
            if (configPreferences(Custom.getInstance())
                    .getBoolean("vibrate_open", true)
            ) {
                val audioManager = (BaseApplication.getContext())
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Vibration is skipped only in silent mode; normal and vibrate ringer modes both
                // vibrate.
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    RingCoordinator.vibrate(300)
                }
            }

            if (configPreferences(Custom.getInstance())
                    .getBoolean("ring_open", true)
            ) {
                val player = MediaPlayer()
                // openFd only works for assets stored uncompressed in the APK; the descriptor's
                // offset and length select the clip inside the package file.
                val assetFileDescriptor = BaseApplication.getContext().assets.openFd("a_c.mp3")
                player.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )
                // STREAM_RING ties the clip's volume to the ringer volume, not the media volume.
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                // assign mediaPlayer
                mediaPlayer = player

                player.setOnErrorListener(AlertErrorListener)
                // prepare blocks the calling thread until the clip is ready. Because mediaPlayer
                // was already set, a player whose prepare throws is still torn down by the next
                // stop or release call.
                player.prepare()
                player.start()
            }
        } catch (e: Throwable) {
            // Catching Throwable covers missing assets, IO errors and player state errors; the
            // sound is then skipped, and a vibration already started keeps running.
            Logger.tag(logTag).e(e)
        }
    }

    /**
     * Unlike the other sounds, this one never vibrates and calls releasePlayer instead of
     * stopPlayer, so a vibration started by an earlier sound is not cut short.
     */
    fun playButtonSound() {
        try {
            releasePlayer()
            if (configPreferences(Custom.getInstance())
                    .getBoolean("ring_open", true)
            ) {
                val player = MediaPlayer()
                val assetFileDescriptor = BaseApplication.getContext().assets.openFd("btn.mp3")
                player.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )

                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player

                player.setOnErrorListener(ButtonErrorListener)

                player.prepare()
                player.start()
            }

        } catch (e: Throwable) {
            Logger.tag(logTag).e(e)
        }
    }

    /**
     * Same sequence as playAlertSound, but with dialog.mp3 and DialogErrorListener.
     */
    fun playDialogSound() {
        try {
            stopPlayer()
            if (configPreferences(Custom.getInstance())
                    .getBoolean("vibrate_open", true)
            ) {
                val audioManager = (BaseApplication.getContext())
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    RingCoordinator.vibrate(300)
                }
            }
            if (configPreferences(Custom.getInstance())
                    .getBoolean("ring_open", true)
            ) {
                val player = MediaPlayer()
                val assetFileDescriptor = BaseApplication.getContext().assets.openFd("dialog.mp3")
                player.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )

                // Routes the clip to the ring stream through AudioAttributes with a legacy stream
                // type instead of setAudioStreamType, which gives the same volume behaviour.
                player.setAudioAttributes(
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING)
                        .build()
                )
                player.isLooping = false
                mediaPlayer = player

                player.setOnErrorListener(DialogErrorListener)

                player.prepare()
                player.start()
            }

        } catch (e: Throwable) {
            Logger.tag(logTag).e(e)
        }
    }

    /**
     * Same sequence as playAlertSound, but with gold.mp3 and GoldErrorListener.
     */
    fun playGoldSound() {
        try {
            stopPlayer()
            if (configPreferences(Custom.getInstance())
                    .getBoolean("vibrate_open", true)
            ) {
                val audioManager = (BaseApplication.getContext())
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    RingCoordinator.vibrate(300)
                }
            }
            if (configPreferences(Custom.getInstance())
                    .getBoolean("ring_open", true)
            ) {
                val player = MediaPlayer()
                val assetFileDescriptor = BaseApplication.getContext().assets.openFd("gold.mp3")
                player.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                player.setOnErrorListener(GoldErrorListener)
                player.prepare()
                player.start()
            }

        } catch (e: Throwable) {
            Logger.tag(logTag).e(e)
        }
    }


    /**
     * Same sequence as playAlertSound, but with addition.mp3 and AdditionErrorListener.
     */
    fun playAdditionSound() {
        try {
            stopPlayer()
            if (configPreferences(Custom.getInstance())
                    .getBoolean("vibrate_open", true)
            ) {
                val audioManager = (BaseApplication.getContext())
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    RingCoordinator.vibrate(300)
                }
            }
            if (configPreferences(Custom.getInstance())
                    .getBoolean("ring_open", true)
            ) {
                val player = MediaPlayer()
                val assetFileDescriptor = BaseApplication.getContext().assets.openFd("addition.mp3")
                player.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                player.setOnErrorListener(AdditionErrorListener)
                player.prepare()
                player.start()
            }

        } catch (e: Throwable) {
            Logger.tag(logTag).e(e)
        }
    }


    /**
     * Tears down the shared player without touching vibration; errors from stop, reset or release
     * are swallowed so a play method can always continue afterwards.
     */
    fun releasePlayer() {
        try {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                    it.reset()
                    it.release()
                }
            }
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Throwable) {
        }
    }

    /**
     * Same teardown as releasePlayer, but it cancels the vibration first, which is why the sounds
     * that vibrate call this one.
     */
    fun stopPlayer() {
        try {
            RingCoordinator.cancelVibrate()
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                    it.reset()
                    it.release()
                }
            }
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Throwable) {
        }
    }
}
