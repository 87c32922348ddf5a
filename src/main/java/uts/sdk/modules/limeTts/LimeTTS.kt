/*
 * Declares what the page and the tests use to drive speech: speak with optional options, stop,
 * pause and resume, a status string, voices delivered through a promise, teardown, and named event
 * listeners that off removes by function or by whole name.
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise

// MARK: - LimeTTS
interface LimeTTS {
    fun speak(text: String)
    fun speak(text: String, options: SpeakOptions?)
    fun stop()
    fun pause()
    fun resume()
    fun getVoices(): UTSPromise<UTSArray<VoiceInfo>>
    fun getStatus(): String
    fun destroy()
    fun on(event: String, callback: ((UTSJSONObject) -> Unit))
    fun off(event: String)
    fun off(event: String, callback: ((UTSJSONObject) -> Unit)?)
}
