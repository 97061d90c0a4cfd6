// Stand-in for Play in-app review's flow token (the Play Store service is not here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
