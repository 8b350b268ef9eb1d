/* Stand-in for the mediation ad SDK's reward (an ad service, not part of this project). */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
