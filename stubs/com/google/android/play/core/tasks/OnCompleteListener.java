// Stand-in for Play Core's completion listener (the Play Store service is not here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
