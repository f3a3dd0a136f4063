// Stand-in for the Google Play services class Task: an already-completed, successful task whose success listeners run at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) { this.result = result; }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // The listener runs at once on the calling thread, unlike Play services, which schedules
        // listeners on the main thread.
        listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
