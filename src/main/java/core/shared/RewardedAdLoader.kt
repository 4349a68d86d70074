/*
 * Records whether a reward came in since the sources were last reset, runs the one-shot onReward
 * hook and then posts msg_ad_unlock_reward. Closing posts msg_ad_unlock_close instead of the
 * interstitial close message.
 */
package core.shared

import amoled.vpn.alpha.open.R

/** The loader of a rewarded scene: the reward is earned only when the source reports onRewarded. */
class RewardedAdLoader(name: String, placementId: Int) : InterstitialAdLoader(name, placementId) {

    override val closeMessage = R.id.msg_ad_unlock_close

    private var rewardEarned = false

    /** Runs once, when the next reward is earned. */
    var onReward: (() -> Unit)? = null

    fun isRewardEarned() = rewardEarned

    override fun onSourcesReset() {
        rewardEarned = false
    }

    override fun onRewardEarned() {
        rewardEarned = true
        onReward?.invoke()
        onReward = null
        post(R.id.msg_ad_unlock_reward)
    }
}
