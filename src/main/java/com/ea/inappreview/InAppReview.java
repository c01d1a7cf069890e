/*
 * Asks Google Play for an in-app review flow on the current Unity activity and, once that request
 * finishes, tells Unity whether it succeeded.
 */
package com.ea.inappreview;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class InAppReview {

    public static void requestStoreReview() {
        final ReviewManager reviewManager = ReviewManagerFactory.create(UnityPlayer.currentActivity);

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();

        // Runs once the asynchronous request settles; the review UI is launched only when review
        // info was obtained.
        request.addOnCompleteListener(task -> {
            boolean didComplete = true;

            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                reviewManager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
            } else {
          Log.w("InAppReview", task.getException());
                didComplete = false;
            }

            // Sent on both paths with "true" or "false"; it reflects only whether review info was
            // fetched, not whether the launched flow finished.
            UnityPlayer.UnitySendMessage(
                "GoogleInAppReviewListener",
                "OnGooglePlayInAppReviewRequestCompleted",
                String.valueOf(didComplete)
            );
        });
    }

}
