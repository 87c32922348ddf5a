// Stand-in for the device's TTS engine under Robolectric: ShadowTextToSpeech plays the engine, and
// this shadow adds the one answer it lacks, the device's default voice (one for Locale.getDefault()).
package uts.sdk.modules.limeTts

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

@Implements(TextToSpeech::class)
class ShadowDefaultVoiceTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    protected fun getDefaultVoice(): Voice =
        Voice("default", Locale.getDefault(), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet())
}
