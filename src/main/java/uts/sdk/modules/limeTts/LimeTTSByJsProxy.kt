/*
 * Exposes a LimeTTS instance to JavaScript, with each ByJs method forwarding to the wrapped
 * instance. JSON speak options are converted into SpeakOptions, and the voice promise is turned
 * into a Deferred. Each JavaScript callback is wrapped once in a Kotlin function stored on its
 * fnJS field. Because of that cache, on and off pass the very same function object, so removal by
 * identity can match.
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

open class LimeTTSByJsProxy {
    open var __instance: LimeTTS
    constructor(ins: LimeTTS) {
        this.__instance = ins
    }

    open fun speakByJs(text: String) {
        return this.__instance.speak(text)
    }

    /**
     * A null options object passes null, so speak falls back to its defaults; otherwise every
     * field is copied unchanged.
     */
    open fun speakByJs(text: String, options: SpeakOptionsJSONObject?) {
        return this.__instance.speak(text, options?.let { SpeakOptions(
            speed = it.speed,
            volume = it.volume,
            pitch = it.pitch,
            language = it.language,
            audioType = it.audioType,
            playType = it.playType,
            soundChannel = it.soundChannel,
            queueMode = it.queueMode,
            person = it.person
        ) })
    }

    open fun stopByJs() {
        return this.__instance.stop()
    }

    open fun pauseByJs() {
        return this.__instance.pause()
    }

    open fun resumeByJs() {
        return this.__instance.resume()
    }

    open suspend fun getVoicesByJs(): Deferred<UTSArray<VoiceInfo>> {
        return this.__instance.getVoices().toDeferred()
    }

    open fun getStatusByJs(): String {
        return this.__instance.getStatus()
    }

    open fun destroyByJs() {
        return this.__instance.destroy()
    }

    // The wrapper is cached on the callback so that off() can find the same function again
    open fun onByJs(event: String, callback: UTSCallback) {
        return this.__instance.on(event, (callback.fnJS ?: run {
            callback.fnJS = fun(event: UTSJSONObject) {
                callback.invoke(event)
            }
            callback.fnJS
        }) as (event: UTSJSONObject) -> Unit)
    }

    open fun offByJs(event: String) {
        return this.__instance.off(event)
    }

    /**
     * A null callback removes every listener for the event; otherwise the cached wrapper is used,
     * created here if on never ran for this callback, and is matched by identity.
     */
    open fun offByJs(event: String, callback: UTSCallback?) {
        return this.__instance.off(event, if (callback == null) null else (callback.fnJS ?: run {
            callback.fnJS = fun(event: UTSJSONObject) {
                callback.invoke(event)
            }
            callback.fnJS
        }) as (event: UTSJSONObject) -> Unit)
    }
}
