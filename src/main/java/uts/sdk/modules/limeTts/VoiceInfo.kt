package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSObject

// MARK: - Voice Info
open class VoiceInfo : UTSObject {
    open var name: String
    /**
     * The voice locale's language tag, such as "en-US".
     */
    open var language: String
    constructor(name: String, language: String) {
        this.name = name
        this.language = language
    }
}
