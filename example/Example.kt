// The page's part, run under Robolectric: `mvn -q test -Dtest=Example`.
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import uts.sdk.modules.limeTts.LimeTTSByJsProxy
import uts.sdk.modules.limeTts.LimeTTSResult
import uts.sdk.modules.limeTts.LimeTTSOptionsJSONObject
import uts.sdk.modules.limeTts.SpeakOptionsJSONObject
import uts.sdk.modules.limeTts.useTTSByJs

/** A JS function as the page writes it: prints what it is called with. */
class PrintingCallback(private val name: String) : UTSCallback() {
    /**
     * Prints every argument on one line, showing a LimeTTSResult by its msg alone, and gives null
     * back as the function's result.
     */
    override fun invoke(vararg args: Any?): Any? {
        println("$name: " + args.joinToString { if (it is LimeTTSResult) "{msg: ${it.msg}}" else "$it" })
        return null
    }
}

/**
 * Robolectric shadows TextToSpeech and the main Looper, so the ShadowTextToSpeech calls below
 * decide the engine's languages, voices and init result.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val options = LimeTTSOptionsJSONObject().apply {
            text = "Hello"
            success = PrintingCallback("success")
            fail = PrintingCallback("fail")
            complete = PrintingCallback("complete")
        }
        // The page holds only this Int handle; UTSBridge maps it back to the proxy, whose status
        // is printed before the engine has reported in.
        val handle = useTTSByJs(options)
        val tts = UTSBridge.getJavaScriptClassInstance(handle) as LimeTTSByJsProxy
        println("handle $handle, status ${tts.getStatusByJs()}")

        // The device's engine comes up with its own language and two voices.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        ShadowTextToSpeech.addVoice(Voice("en-us-x-one", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        ShadowTextToSpeech.addVoice(Voice("fr-fr-x-two", Locale.FRANCE, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        // Fires the init listener by hand with SUCCESS; the success and complete callbacks in
        // options can run only from here, after the default locale was made available.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        println("status ${tts.getStatusByJs()}")

        for (event in listOf("start", "end", "error", "stop")) tts.onByJs(event, PrintingCallback(event))
        tts.speakByJs("Hello from the page")
        println("status ${tts.getStatusByJs()}")
        Thread.sleep(2)
        // In the tests, pitch 1.5 is applied to the engine as 150 and queueMode 1 maps to
        // QUEUE_FLUSH, which the next print checks through engine.queueMode.
        tts.speakByJs("Bonjour", SpeakOptionsJSONObject().apply { pitch = 1.5; queueMode = 1 })
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        println("engine spoke ${engine.spokenTextList}, the last one flushing the queue: ${engine.queueMode == TextToSpeech.QUEUE_FLUSH}")
        // Start and end events reach the printing listeners only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        println("status ${tts.getStatusByJs()}")
        // Whitespace-only text; the tests expect an "error" event "Text is empty" and nothing
        // spoken.
        tts.speakByJs(" ")

        // The promise is awaited inside runBlocking; each engine voice name shows up once.
        val voices = runBlocking { tts.getVoicesByJs().await() }
        println("voices " + voices.joinToString { "${it.name} (${it.language})" })
        tts.destroyByJs()
        println("destroyed, engine shut down: ${engine.isShutdown}")
    }
}
