// Stand-in for Google Play services' OnSuccessListener (play-services-tasks is served only by Google's Maven, not Maven Central): the success callback of a Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
