/*
 * Drives Android's TextToSpeech engine behind the LimeTTS interface. The constructor starts the
 * engine, which calls onInit later; onInit sets isInitialized and reports to the init callbacks,
 * and speak refuses to run until then. Both engine progress callbacks and the public methods
 * update isSpeaking and isPaused, which getStatus reads. Both also report through triggerEvent to
 * listeners that on and off keep per event name. destroy shuts the engine down, clears the
 * listeners and resets the flags.
 */
package uts.sdk.modules.limeTts

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import java.util.LinkedHashSet

open class LimeTTSImpl : TextToSpeech.OnInitListener, LimeTTS {
    private val options: LimeTTSOptions?;
    // MARK: - Core Properties
    private val engine: TextToSpeech
    // MARK: - State Properties
    private var isInitialized: Boolean = false
    /**
     * Set by speak and onStart, and cleared by onDone, onError, stop and pause; it is written from
     * the engine's callback thread as well as the caller's.
     */
    private var isSpeaking: Boolean = false
    /**
     * Only a successful pause sets this to true; speak, stop, resume, onStart and onDone clear it.
     */
    private var isPaused: Boolean = false
    
    // MARK: - Voice Management
    private val voiceMap = Map<String, Voice>()
    /**
     * Holds the names already seen in one getVoices pass, so that for a duplicated name the first
     * voice is kept.
     */
    private val voiceNameSet = LinkedHashSet<String>()
    
    // MARK: - Event Handling
    private val eventListeners = Map<String, UTSArray<((UTSJSONObject) -> Unit)>>()
    
    // MARK: - Progress Tracking
    private var progress: Number = 0
    /**
     * Holds the id of the latest speak call, which is the current time in milliseconds as a
     * decimal string; two speaks in the same millisecond share an id.
     */
    private var currentUtteranceId: String = ""
    
    constructor(options: LimeTTSOptions? = null) {
        this.options = options
        // The engine binds asynchronously and then calls onInit, so isInitialized is still false
        // when the constructor returns.
        this.engine = TextToSpeech(UTSAndroid.getAppContext(), this)
        
        // The progress listener is attached right after creation, before any speak can pass the
        // init check.
        this.setupUtteranceListener()


    }
    
    // MARK: - TextToSpeech.OnInitListener
    override fun onInit(status: Int) {
        // The same result goes to success or fail and then to complete, so complete runs once per
        // onInit call, with msg ok or the failure text.
        var result = LimeTTSResult(msg = "ok")
        if (status == TextToSpeech.SUCCESS) {
            // Every non-negative setLanguage result (LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE,
            // LANG_COUNTRY_VAR_AVAILABLE) is success; LANG_MISSING_DATA and LANG_NOT_SUPPORTED fail.
            val languageResult = this.engine.setLanguage(this.engine.getDefaultVoice().getLocale())
            if (languageResult >= 0) {
                console.info("init success")
                this.isInitialized = true;
                this.options?.success?.invoke(result)
            } else {
                // For example, LANG_NOT_SUPPORTED (-2) gives the msg "init fail,language code:-2".
                result = LimeTTSResult(msg = "init fail,language code:${languageResult.toString()}")
                console.error(result.msg);

                this.isInitialized = false
                this.options?.fail?.invoke(result)
            }
        } else {
            result = LimeTTSResult(msg = "init fail,fail code:${status.toString()}")
            console.error(result.msg);
            this.isInitialized = false
            this.options?.fail?.invoke(result)
        }
        this.options?.complete?.invoke(result)
    }
    
    // MARK: - Setup
    private fun setupUtteranceListener() {
        // These callbacks only change the flags and forward the utterance id to listeners.
        this.engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                isSpeaking = true
                isPaused = false
                triggerEvent("start", _uO("utteranceId" to utteranceId))
            }
            
            override fun onDone(utteranceId: String) {
                isSpeaking = false
                isPaused = false
                triggerEvent("end", _uO("utteranceId" to utteranceId))
            }
            
            // isPaused is left as it was.
            override fun onError(utteranceId: String) {
                isSpeaking = false
                triggerEvent("error", _uO(
                    "utteranceId" to utteranceId,
                    "error" to "Speech synthesis error"
                ))
            }
        })
    }
    
    // MARK: - Internal Methods
    private fun triggerEvent(event: String, data: UTSJSONObject) {
        // A throwing listener is logged and skipped so the rest still run; an event with no
        // listeners does nothing. Listeners run from a copy, as on and off may change the list
        // meanwhile (engine events come on the engine's thread).
        this.eventListeners.get(event)?.toList()?.forEach { listener -> try{

            listener(data )
        }
        catch(error :Throwable ){
             console.error("Error in event listener for $event:", error)
        }
        }
    }
    
    // MARK: - Public Methods
    override fun speak(text: String) {
        speak(text, null)
    }
    
    override fun speak(text: String, options: SpeakOptions?) {
        // Rejected calls report through an error event rather than an exception, so speak's caller
        // never sees a failure directly.
        if (!this.isInitialized) {
            this.triggerEvent("error", object : UTSJSONObject() {
                var error = "TTS not initialized"
            })
            return
        }
        if (text.trim().length == 0) {
            this.triggerEvent("error", object : UTSJSONObject() {
                var error = "Text is empty"
            })
            return
        }
        try {
            this.currentUtteranceId = Date.now().toString(10)
            val params = Bundle()
            // Pitch is also an engine-wide setting, so it is reset to 1 when omitted instead of
            // keeping the previous call's value.
            if (options?.pitch != null) {
                this.engine.setPitch(options.pitch!!.toFloat())
            } else {
                this.engine.setPitch(1f)

            }
            // Speed stays set on the engine too, so it is reset to 1 when omitted; volume goes with
            // this utterance alone.
            this.engine.setSpeechRate(options?.speed?.toFloat() ?: 1f)
            if (options?.volume != null) {
                params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, options.volume!!.toFloat())
            }
            // Only queueMode 1 flushes; null, 0 or any other number appends. For example,
            // queueMode 2 queues the text after the current speech.
            val queueMode = if (!numberEquals(options?.queueMode, 1)) TextToSpeech.QUEUE_ADD else TextToSpeech.QUEUE_FLUSH
            val speakResult = this.engine.speak(text, queueMode, params, this.currentUtteranceId)

            // isSpeaking is set as soon as the engine accepts the request, before onStart fires; a
            // rejected request reports the engine's return code.
            if (speakResult == TextToSpeech.SUCCESS) {
                this.isSpeaking = true
                this.isPaused = false
            } else {
                this.triggerEvent("error", _uO(
                    "error" to "Speak failed",
                    "code" to speakResult
                ))
            }
            
            
        } catch (error: Throwable) {
            // Any thrown error becomes an error event that carries only its message, which may be
            // null.
            this.triggerEvent("error", object : UTSJSONObject() {
                var message = error.message
            })
        }
    }
    
    override fun stop() {
        if (this.engine != null) {
            val result = this.engine?.stop()
            // A stop event fires only on SUCCESS and carries the id of the last speak call, even
            // if that utterance already ended; the flags are cleared either way.
            if (result != null && result == TextToSpeech.SUCCESS) {
                this.triggerEvent("stop", _uO("utteranceId" to this.currentUtteranceId))
            }
        }
        this.isSpeaking = false
        this.isPaused = false
    }
    
    override fun pause() {
        // Android TextToSpeech 不支持暂停，只能停止
        if (this.engine != null && this.isSpeaking) {
            val result = this.engine?.stop()
            // On success the state becomes paused; engine.stop discards current and queued speech,
            // and no stop event is sent.
            if (result == TextToSpeech.SUCCESS) {
                this.isPaused = true
                this.isSpeaking = false
            }
        }
    }
    
    override fun resume() {
        // Android TextToSpeech 不支持恢复，需要重新开始
        if (this.engine != null && this.isPaused) {
            // getStatus moves from paused to ready, and nothing is spoken again until speak is
            // called.
            this.isPaused = false
        }
    }
    
    override fun getVoices(): UTSPromise<UTSArray<VoiceInfo>> {
        // One VoiceInfo per voice name, in the engine's order.
        this.voiceMap.clear()
        this.voiceNameSet.clear()
        val voices = UTSArray<VoiceInfo>()
        // A null voice set from the engine yields an empty array.
        this.engine.getVoices()?.forEach { voice ->
            if (this.voiceNameSet.add(voice.getName())) {
                this.voiceMap.set(voice.getName(), voice)
                voices.push(VoiceInfo(name = voice.getName(), language = voice.getLocale().toLanguageTag()))
            }
        }
        // The voice list is built synchronously, so the promise is already resolved.
        return UTSPromise.resolve(voices)
    }
    
    /**
     * The first matching check wins; for example, isSpeaking and isPaused both true would report
     * speaking.
     */
    override fun getStatus(): String {
        if (!this.isInitialized) {
            return "uninitialized"
        }
        if (this.isSpeaking) {
            return "speaking"
        }
        if (this.isPaused) {
            return "paused"
        }
        return "ready"
    }
    
    override fun destroy() {
        if (this.engine != null) {
            this.engine?.shutdown()
        }
        this.eventListeners.clear()
        this.isInitialized = false
        this.isSpeaking = false
        this.isPaused = false
    }
    
    /**
     * Duplicates are allowed: adding the same function twice makes it run twice per event, and
     * each off call removes only its first copy.
     */
    override fun on(event: String, callback: ((UTSJSONObject) -> Unit)) {
        if (!this.eventListeners.has(event)) {
            this.eventListeners.set(event, UTSArray<(UTSJSONObject) -> Unit>())
        }
        this.eventListeners.get(event)!!.push(callback)
    }
    
    override fun off(event: String) {
        this.off(event, null)
    }
    
    override fun off(event: String, callback: ((UTSJSONObject) -> Unit)?) {
        if (callback == null) {
            this.eventListeners.delete(event)
        } else {
            val listeners = this.eventListeners.get(event)
            if (listeners != null) {
                // Matching is by identity, which is why the JavaScript proxy caches its wrapper on
                // fnJS.
                val index = listeners.indexOf(callback)
                if (index > -1) {
                    listeners.splice(index, 1)
                }
            }
        }
    }
}
