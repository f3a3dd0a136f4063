// Stand-in for the Google Mobile Ads SDK type MediaContent: the media of a native ad, shown by MediaView as a placeholder.
package com.google.android.gms.ads;

public class MediaContent {
}
