/*
 * Holds JavaScript init options: text plus optional success, fail and complete callbacks, which
 * useTTSByJs wraps into LimeTTSOptions.
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LimeTTSOptionsJSONObject : UTSJSONObject {
    constructor()  {
    }
    lateinit open var text: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
