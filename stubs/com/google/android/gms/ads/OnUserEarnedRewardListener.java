package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in for the ad network's reward callback. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
