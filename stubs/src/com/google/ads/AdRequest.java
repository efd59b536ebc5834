// Stand-in for the old Google AdMob SDK (com.google.ads), which no registry serves: no ad service is
// reached and no ad is ever served, so the screens show their offer of the full edition.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
