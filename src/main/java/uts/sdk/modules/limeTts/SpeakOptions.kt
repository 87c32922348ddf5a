package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSObject

// MARK: - Speak Options
open class SpeakOptions : UTSObject {
    open var speed: Number? = null
    open var volume: Number? = null
    open var pitch: Number? = null
    open var language: String? = null
    open var audioType: String? = null
    open var playType: Number? = null
    open var soundChannel: Number? = null
    open var queueMode: Number? = null
    open var person: Any? = null
    /**
     * Every field is optional and defaults to null; in speak a null pitch or speed means 1, a
     * null volume leaves the engine's own, and a null queueMode means queued.
     */
    constructor(speed: Number? = null, volume: Number? = null, pitch: Number? = null, language: String? = null, audioType: String? = null, playType: Number? = null, soundChannel: Number? = null, queueMode: Number? = null, person: Any? = null) {
        this.speed = speed
        this.volume = volume
        this.pitch = pitch
        this.language = language
        this.audioType = audioType
        this.playType = playType
        this.soundChannel = soundChannel
        this.queueMode = queueMode
        this.person = person
    }
}
