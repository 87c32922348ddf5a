/*
 * Creates a LimeTTS backed by Android speech, or, for JavaScript callers, copies JSON init options
 * into LimeTTSOptions, wraps the engine in a proxy and returns the Int the bridge gives for
 * registering it.
 */
package uts.sdk.modules.limeTts

import io.dcloud.uts.Map
import io.dcloud.uts._uA
import io.dcloud.uts.UTSBridge

val MyAPIErrors: Map<Number, String> = Map(_uA(
    _uA(9010001, "custom error mseeage1"),
    _uA(9010002, "custom error mseeage2"),
))

fun useTTS(options: LimeTTSOptions? = null): LimeTTS {
	return LimeTTSImpl(options)
}

/**
 * A null options object gives useTTS(null), so no init callback is ever invoked.
 */
fun useTTSByJs(options: LimeTTSOptionsJSONObject? = null): Int {
  val tts = useTTS(
    options?.let { LimeTTSOptions(
      text = it.text,
      success = { res ->
        it.success?.invoke(res)
      },
      fail = { res ->
        it.fail?.invoke(res)
      },
      complete = { res ->
        it.complete?.invoke(res)
      }
    ) }
  )
  return UTSBridge.registerJavaScriptClassInstance(LimeTTSByJsProxy(tts))
}
