/*
 * Lists video MIME types for Prebid outstream requests, each carrying its MIME string.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Prebid Mimes.
 */
enum class R89PrebidMimes(val mimeStr: String) {
    VideoMP4("video/mp4"),
    Video3GPP("video/3gp"),
    VideoHLS("video/hls"),
    VideoWebM("video/webm"),
    VideoMov("video/mov")
}
