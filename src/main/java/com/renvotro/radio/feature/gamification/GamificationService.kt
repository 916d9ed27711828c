/*
 * Declares the gamification HTTP endpoints as Retrofit suspend calls with paths relative to the
 * base URL. The state read and the freeze and reward actions return GamificationState, check-in
 * returns CheckinResult, and the referral and review-bonus posts return nothing.
 */
package com.renvotro.radio.feature.gamification

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface GamificationService {
    @GET("gamification/me/")
    suspend fun me(): GamificationState

    @POST("gamification/checkin/")
    suspend fun checkin(): CheckinResult

    @POST("gamification/streak/freeze/")
    suspend fun freeze(): GamificationState

    /**
     * The only call that sends a request body.
     */
    @POST("gamification/reward/")
    suspend fun reward(@Body body: RewardBody): GamificationState

    // /gamification/referrals/
    @GET("gamification/referrals/")
    suspend fun referrals(): ReferralsInfo

    // /gamification/use-referral/
    @POST("gamification/use-referral/")
    suspend fun useReferral(@Body body: UseReferralBody)

    // /gamification/review-bonus/
    @POST("gamification/review-bonus/")
    suspend fun reviewBonus()
}
