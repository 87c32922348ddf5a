/*
 * Carries the required text and three optional callbacks; the tests expect success then complete
 * after a good engine start, or fail then complete with the error in msg.
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSObject

// MARK: - LimeTTS Options
open class LimeTTSOptions : UTSObject {
    open var text: String
    open var success: ((res: LimeTTSResult) -> Unit)? = null
    open var fail: ((res: LimeTTSResult) -> Unit)? = null
    open var complete: ((res: LimeTTSResult) -> Unit)? = null
    constructor(text: String, success: ((res: LimeTTSResult) -> Unit)? = null, fail: ((res: LimeTTSResult) -> Unit)? = null, complete: ((res: LimeTTSResult) -> Unit)? = null) {
        this.text = text
        this.success = success
        this.fail = fail
        this.complete = complete
    }
}
