/*
 * Plays the game's short effects through a SoundPool and music files through a single MediaPlayer.
 * The constructor starts asynchronous loads of six raw sounds, and the load callback marks each
 * sample as playable. playSound plays a sound only once it is marked loaded and the sound
 * preference is on. Several public methods add further preference checks before calling it.
 */
package app.crossword

import logging.DebugLog
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.belmelor.android.crossword.R
import kotlin.math.max
import kotlin.math.min

class SoundPlayer(
    private val context: Context,
    private val prefs: SharedPrefsSettings
) {
    /**
     * At most 6 effect streams play at once.
     */
    private val soundPool: SoundPool
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds pool sample ids reported by the load callback, whatever their status value.
     */
    private val loadedSounds: MutableSet<Int> = LinkedHashSet()
    /**
     * Maps a raw resource id to the sample id that SoundPool.load returned for it.
     */
    private val soundIds: HashMap<Int, Int> = HashMap()

    private fun onSoundLoaded(soundPool: SoundPool, sampleId: Int, status: Int) {
        loadedSounds.add(sampleId)
        DebugLog.debug("SoundPool loaded $sampleId $status")
    }

    private fun isEffectsEnabled(): Boolean {
        return (prefs.isSoundC)
    }

    init {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder().setMaxStreams(6)
            .setAudioAttributes(attributes)
            .build()

        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            onSoundLoaded(
                pool,
                sampleId,
                status
            )
        }

        // Loading is asynchronous: until the callback fires for a sample, isLoaded is false and
        // that sound is skipped with only a debug log.
        soundIds[R.raw.type] = soundPool.load(context, R.raw.type, 1)
        soundIds[R.raw.button] = soundPool.load(context, R.raw.button, 1)
        soundIds[R.raw.click] = soundPool.load(context, R.raw.click, 1)
        soundIds[R.raw.swipe] = soundPool.load(context, R.raw.swipe, 1)
        soundIds[R.raw.ok] = soundPool.load(context, R.raw.ok, 1)
        soundIds[R.raw.fail] = soundPool.load(context, R.raw.fail, 1)
    }

    private fun isLoaded(id: Int): Boolean {
        val soundId = soundIds[id]
        return soundId != null && loadedSounds.contains(soundId)
    }

    /**
     * The loop count is clamped to 0..9, so 15 becomes 9 and -3 becomes 0. Volume is applied to
     * both channels at priority 1 and normal rate.
     */
    private fun playSound(id: Int, numLoops: Int = 0, volume: Float = 0.4f) {
        val loaded = isLoaded(id)
        val enabled = isSoundEnabled()
        if (loaded && enabled) {
            try {
                val soundId = soundIds[id]
                if (soundId != null) {
                    val loops = max(0, min(numLoops, 9))
                    soundPool.play(soundId, volume, volume, 1, loops, 1f)
                }
            } catch (e: Exception) {
                DebugLog.error(e, "Sound not played!")
            }
        } else {
            val soundId = soundIds[id]
            DebugLog.debug("Sound not played! soundId = $soundId $loaded $enabled")
        }
    }

    fun isSoundEnabled(): Boolean {
        return (prefs.isSound)
    }

    fun release() {
    }

    /**
     * Compares counts only, so it turns true once as many load callbacks have fired as sounds were
     * requested.
     */
    fun allSoundsLoaded(): Boolean {
        return loadedSounds.size >= soundIds.size
    }

    /**
     * Plays only when both the sound and the effects preferences are on.
     */
    fun playSelect() {
        if (isSoundEnabled() && isEffectsEnabled())
            playSound(R.raw.click)
    }

    fun playButton() {
        if (isSoundEnabled())
            playSound(R.raw.button)
    }

    /**
     * Game result feedback sound
     * @param numLoops
     * 0 == play without loop,
     * a positive number repeats the sound that many times (at most 9)
     */
    fun playFeedback(numLoops: Int) {
        if (isSoundEnabled()) {
            playSound(R.raw.button, numLoops)
        }
    }

    /**
     * Checks the sound preference only through playSound, at half the default volume.
     */
    fun playTyping() {
        playSound(R.raw.type, volume = 0.2f)
    }

    /**
     * Opens assets/au/<name>.mp3 before touching the current player, so a missing file throws
     * first and leaves any playing music alone. On success, the previous player is stopped if
     * playing and then released. The new one plays once at full volume. Any exception gives false.
     */
    fun playMusic(name: String): Boolean {
        try {
            val afd: AssetFileDescriptor =
                context.assets.openFd("au/$name.mp3")
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
            mediaPlayer =  MediaPlayer()
            mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mediaPlayer?.prepare()
            mediaPlayer?.setVolume(1.0f, 1.0f)
            mediaPlayer?.setLooping(false)
            mediaPlayer?.start()
            return true
        } catch (ex: Exception) {
            DebugLog.error(ex)
        }
        return false
    }

    /**
     * Result 2 plays the fail sound; any other value plays the ok sound.
     */
    fun playResult(result: Int = 1) {
        if (isSoundEnabled()) {
            if (result == 2) {
                playSound(R.raw.fail)
            } else {
                playSound(R.raw.ok)
            }

        }
    }

    fun playSwipe() {
        if (isSoundEnabled()) {
            playSound(R.raw.swipe)
        }
    }
}
