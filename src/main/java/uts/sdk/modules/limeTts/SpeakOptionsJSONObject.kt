/*
 * Holds per-utterance options from JavaScript as a JSON object; speakByJs copies every field into
 * SpeakOptions, and any field may be null.
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSJSONObject

open class SpeakOptionsJSONObject : UTSJSONObject {
    constructor()  {
    }
    open var speed: Number? = null
    open var volume: Number? = null
    open var pitch: Number? = null
    open var language: String? = null
    open var audioType: String? = null
    open var playType: Number? = null
    open var soundChannel: Number? = null
    open var queueMode: Number? = null
    open var person: Any? = null
}
