// Stand-in for the iSpeech cloud voice SDK (org.ispeech), which no registry serves: it hands the text
// on to Android's own TextToSpeech and reports to the SpeechSynthesisEvent.
package org.ispeech.error;

public class BusyException extends Exception {
	private static final long serialVersionUID = 1L;
}
