// Stand-in for the Google Play services interface OnFailureListener. The stand-in's tasks never fail, so it is never called.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
