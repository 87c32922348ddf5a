/*
 * Tests LimeTTS against Robolectric's TextToSpeech shadow: each test builds an instance with
 * useTTS or useTTSByJs, makes languages or voices available, then fires the engine's init listener
 * by hand to choose when and how the engine comes up. Listener events are checked only after the
 * main looper is idled, because start and end arrive through it. The getters always read the most
 * recently created engine, and pitch and rate come through reflection from its mParams bundle.
 */
package uts.sdk.modules.limeTts

import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LimeTTSTest {
    /**
     * A getter, not a stored value, so it follows the engine made by the latest useTTS call.
     */
    private val engine get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    /**
     * The tests show values stored as 100 times the option: pitch 1.5 reads 150, speed 2 reads
     * rate 200, and an absent one reads 100.
     */
    private val engineParams get() = ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")
    private val enginePitch get() = engineParams.getInt("pitch")
    /**
     * Volume passed with the last speak call rather than set on the engine; null when the call
     * gave none.
     */
    private val lastVolume get() = ShadowTextToSpeech.getLastParams()!!.get(TextToSpeech.Engine.KEY_PARAM_VOLUME)

    /**
     * SUCCESS by default; ERROR models an engine that fails to start.
     */
    private fun engineUp(status: Int = TextToSpeech.SUCCESS) = engine.onInitListener.onInit(status)
    private fun runLooper() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Locale.US is made available before creation so the language check on init passes and the
     * instance ends ready.
     */
    private fun readyTTS(): LimeTTS {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        val tts = useTTS(LimeTTSOptions(text = ""))
        engineUp()
        return tts
    }

    /**
     * One listener per event name logs the name with its payload, so tests can compare event order
     * and read fields such as utteranceId.
     */
    private fun record(tts: LimeTTS, vararg events: String): MutableList<Pair<String, UTSJSONObject>> {
        val log = mutableListOf<Pair<String, UTSJSONObject>>()
        events.forEach { event -> tts.on(event) { log.add(event to it) } }
        return log
    }

    /**
     * Built the way the page passes a function; records its name on every call whatever the
     * arguments.
     */
    private fun jsFunction(calls: MutableList<String>, name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = calls.add(name)
    }

    @Test
    fun `start - the engine's own language calls success then complete, status ready`() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        val calls = mutableListOf<String>()
        // lateinit lets the success lambda read the status of the instance being built; that
        // lambda runs only inside engineUp, after tts is assigned.
        lateinit var tts: LimeTTS
        tts = useTTS(LimeTTSOptions(text = "Hello",
            success = { calls.add("success ${it.msg} ${tts.getStatus()}") },
            fail = { calls.add("fail") },
            complete = { calls.add("complete ${it.msg}") }))
        // Before the init listener fires, status is uninitialized and no callback has run.
        assertEquals("uninitialized", tts.getStatus())
        engineUp()
        assertEquals(listOf("success ok ready", "complete ok"), calls)
    }

    @Test
    fun `start - an engine or language that fails calls fail then complete, status uninitialized`() {
        // SUCCESS with no language available makes setLanguage answer LANG_NOT_SUPPORTED (-2).
        for ((status, code) in listOf(TextToSpeech.ERROR to "-1", TextToSpeech.SUCCESS to "-2")) {
            val calls = mutableListOf<String>()
            val tts = useTTS(LimeTTSOptions(text = "Hello",
                success = { calls.add("success") },
                fail = { calls.add("fail"); assertTrue(it.msg, it.msg.endsWith(code)) },
                complete = { calls.add("complete") }))
            // ERROR should give a msg ending in -1; SUCCESS with no available language ends in -2.
            // Either way fail then complete runs, never success, and status stays uninitialized.
            engineUp(status)
            assertEquals(listOf("fail", "complete"), calls)
            assertEquals("uninitialized", tts.getStatus())
        }
    }

    @Test
    fun `js bridge - useTTSByJs registers a proxy that forwards callbacks, options and listeners`() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        val calls = mutableListOf<String>()
        val handle = useTTSByJs(LimeTTSOptionsJSONObject().apply {
            text = "Hello"
            success = jsFunction(calls, "success")
            complete = jsFunction(calls, "complete")
        })
        // The cast holds because useTTSByJs registers a LimeTTSByJsProxy under the handle it
        // returns.
        val proxy = UTSBridge.getJavaScriptClassInstance(handle) as LimeTTSByJsProxy
        engineUp()
        assertEquals(listOf("success", "complete"), calls)

        val onStart = jsFunction(calls, "start")
        proxy.onByJs("start", onStart)
        proxy.onByJs("end", jsFunction(calls, "end"))
        // pitch 2 arrives as an Int in the JSON object yet is applied as 200; queueMode 1 flushes
        // the queue.
        proxy.speakByJs("Bonjour", SpeakOptionsJSONObject().apply { pitch = 2; queueMode = 1 })
        assertEquals("speaking", proxy.getStatusByJs())
        assertEquals(200, enginePitch)
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.queueMode)
        // Removing onStart by the same function object before the looper runs keeps start out of
        // calls, so only end follows success and complete.
        proxy.offByJs("start", onStart)
        runLooper()
        assertEquals(listOf("success", "complete", "end"), calls)
    }

    @Test
    fun `speak - start and end carry the utterance id, status speaking then ready`() {
        val tts = readyTTS()
        val log = record(tts, "start", "end")
        tts.speak("Hello")
        assertEquals("Hello", engine.lastSpokenText)
        assertEquals("speaking", tts.getStatus())
        runLooper()
        assertEquals(listOf("start", "end"), log.map { it.first })
        // Each utterance gets an id of digits only, shared by its start and end events.
        val id = log[0].second["utteranceId"] as String
        assertTrue(id, id.matches(Regex("\\d+")))
        assertEquals(id, log[1].second["utteranceId"])
        assertEquals("ready", tts.getStatus())
    }

    @Test
    fun `speak - pitch and speed are reset to 1 when absent, volume goes with the call, queueMode 1 flushes and anything else queues`() {
        val tts = readyTTS()
        // speed 2 becomes rate 200, pitch 1.5 becomes 150, and volume 0.5 goes with this call
        // only.
        tts.speak("One", SpeakOptions(speed = 2, volume = 0.5, pitch = 1.5, queueMode = 1))
        assertEquals(150, enginePitch)
        assertEquals(200, engineParams.getInt("rate"))
        assertEquals(0.5f, lastVolume)
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.queueMode)
        // Without speed and pitch both return to 100 instead of keeping 200 and 150; queueMode 2,
        // like any value but 1, queues.
        tts.speak("Two", SpeakOptions(queueMode = 2))
        assertEquals(100, enginePitch)
        assertEquals(100, engineParams.getInt("rate"))
        assertEquals(null, lastVolume)
        assertEquals(TextToSpeech.QUEUE_ADD, engine.queueMode)
    }

    @Test
    fun `speak - refusals come as error events`() {
        // No language is available yet, so the first speak comes before a usable engine.
        val tts = useTTS(LimeTTSOptions(text = ""))
        val log = record(tts, "error")
        tts.speak("Hello")
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        engineUp()
        tts.speak(" \n")
        // Shutting the engine down directly makes the instance's next speak fail on the engine
        // side.
        ShadowTextToSpeech.getLastTextToSpeechInstance().shutdown()
        tts.speak("Hello")
        // Three refusals in order: before init, whitespace-only text, then the engine's own
        // failure, which also carries code TextToSpeech.ERROR; none reaches the engine.
        assertEquals(listOf("TTS not initialized", "Text is empty", "Speak failed"), log.map { it.second["error"] })
        assertEquals(TextToSpeech.ERROR, log[2].second["code"])
        assertTrue(engine.spokenTextList.isEmpty())
    }

    @Test
    fun `stop - stops the engine with a stop event for the utterance, status ready`() {
        val tts = readyTTS()
        val log = record(tts, "start", "stop")
        tts.speak("Hello")
        // stop comes right after speak, before the looper delivers start.
        tts.stop()
        assertTrue(engine.isStopped)
        assertEquals("ready", tts.getStatus())
        runLooper()
        // stop is logged ahead of start, so it does not wait behind the queued start event; both
        // carry the same utteranceId.
        assertEquals(listOf("stop", "start"), log.map { it.first })
        assertEquals(log[1].second["utteranceId"], log[0].second["utteranceId"])
    }

    @Test
    fun `pause, resume and status - pause stops the engine only while speaking, resume returns to ready`() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        // No options at all; a plain useTTS() call still starts the engine.
        val tts = useTTS()
        val seen = mutableListOf(tts.getStatus())
        engineUp()
        tts.speak("Done")
        runLooper()
        // Pause while ready leaves the engine running and status ready; only pausing during speech
        // stops the engine and reports paused.
        tts.pause()
        assertFalse(engine.isStopped)
        seen.add(tts.getStatus())
        tts.speak("Hello")
        seen.add(tts.getStatus())
        tts.pause()
        assertTrue(engine.isStopped)
        seen.add(tts.getStatus())
        // resume does not restart the stopped speech; status simply returns to ready.
        tts.resume()
        seen.add(tts.getStatus())
        assertEquals(listOf("uninitialized", "ready", "speaking", "paused", "ready"), seen)
    }

    @Test
    fun `voices - one VoiceInfo per voice name of the engine, in its order`() {
        ShadowTextToSpeech.addVoice(Voice("en-one", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        ShadowTextToSpeech.addVoice(Voice("fr-two", Locale.FRANCE, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        ShadowTextToSpeech.addVoice(Voice("en-one", Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        val proxy = UTSBridge.getJavaScriptClassInstance(useTTSByJs(LimeTTSOptionsJSONObject().apply { text = "" })) as LimeTTSByJsProxy
        engineUp()
        // en-one appears twice, so the expected list keeps the first voice of each name, in the
        // engine's order, with its locale as a language tag.
        val expected = ShadowTextToSpeech.getLastTextToSpeechInstance().voices
            .distinctBy { it.name }.map { "${it.name} ${it.locale.toLanguageTag()}" }
        // Confirms the duplicate name collapsed to one entry; order itself is checked against the
        // engine's list below.
        assertEquals(listOf("en-one", "fr-two"), expected.map { it.substringBefore(' ') }.sorted())
        // A second request must match the first, neither losing nor repeating entries.
        repeat(2) {
            val voices = runBlocking { proxy.getVoicesByJs().await() }
            assertEquals(expected, voices.map { "${it.name} ${it.language}" })
        }
    }

    @Test
    fun `events - listeners run in order with duplicates, a throwing one is skipped, off by function and by name`() {
        val tts = readyTTS()
        val calls = mutableListOf<String>()
        val a: (UTSJSONObject) -> Unit = { calls.add("a") }
        // Registered first and throws; the listeners after it must still run.
        tts.on("start") { throw IllegalStateException("listener fails") }
        tts.on("start", a)
        tts.on("start") { calls.add("b") }
        // The same function added twice runs twice, giving "aba".
        tts.on("start", a)
        // Speaks, drains the looper, returns the names run in order, then clears for the next
        // round.
        val fire = { tts.speak("Hello"); runLooper(); calls.joinToString("").also { calls.clear() } }
        assertEquals("aba", fire())
        // off with a function removes every registration of it: "aba" becomes "ba".
        tts.off("start", a)
        assertEquals("ba", fire())
        // off by name drops all remaining start listeners, the throwing one included.
        tts.off("start")
        assertEquals("", fire())
    }

    @Test
    fun `destroy - shuts the engine down and drops every listener`() {
        val tts = readyTTS()
        val log = record(tts, "error")
        tts.destroy()
        assertTrue(engine.isShutdown)
        // No error event arrives even though the engine is shut down, unlike the refusals test,
        // because destroy also removed the listeners.
        tts.speak("Hello")
        assertTrue(log.isEmpty())
    }
}
