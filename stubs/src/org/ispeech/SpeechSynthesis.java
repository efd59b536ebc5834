// Stand-in for the iSpeech cloud voice SDK (org.ispeech), which no registry serves: it hands the text
// on to Android's own TextToSpeech and reports to the SpeechSynthesisEvent.
package org.ispeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechSynthesis {
	private static SpeechSynthesis instance;

	final TextToSpeech tts;
	SpeechSynthesisEvent event;
	String voiceType;

	private SpeechSynthesis(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), null);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (event != null) event.onPlayStart();
			}

			@Override
			public void onDone(String utteranceId) {
				if (event != null) event.onPlaySuccessful();
			}

			@Override
			public void onError(String utteranceId) {
				if (event != null) event.onPlayFailed(new Exception("TextToSpeech failed on " + utteranceId));
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				if (event != null) event.onPlayStopped();
			}
		});
	}

	public static synchronized SpeechSynthesis getInstance(Context context) throws InvalidApiKeyException {
		if (instance == null) instance = new SpeechSynthesis(context);
		return instance;
	}

	public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
		this.event = event;
	}

	// the voice names a language of the iSpeech service; TextToSpeech speaks in its own default voice
	public void setVoiceType(String voiceType) {
		this.voiceType = voiceType;
	}

	public void speak(String text) throws BusyException, NoNetworkException {
		if (tts.isSpeaking()) throw new BusyException();
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, voiceType);
	}
}
