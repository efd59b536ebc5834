// Stand-in for the iSpeech cloud voice SDK (org.ispeech), which no registry serves: it hands the text
// on to Android's own TextToSpeech and reports to the SpeechSynthesisEvent.
package org.ispeech;

public interface SpeechSynthesisEvent {
	void onPlayStart();

	void onPlayCanceled();

	void onPlayStopped();

	void onPlayFailed(Exception e);

	void onPlaySuccessful();
}
