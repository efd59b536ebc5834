// Stand-in for the old Google AdMob SDK (com.google.ads), which no registry serves: no ad service is
// reached and no ad is ever served, so the screens show their offer of the full edition.
package com.google.ads;

import com.google.ads.AdRequest.ErrorCode;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
