/*
 * Wraps the single msg string given to start callbacks, such as "ok".
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSObject

// MARK: - LimeTTS Result
open class LimeTTSResult : UTSObject {
    open var msg: String
    constructor(msg: String) {
        this.msg = msg
    }
}
