/*
 * Groups enums naming video signal values for Prebid outstream requests: placement, plcmnt, API
 * frameworks, playback methods and protocols.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Prebid Signals.
 */
object R89PrebidSignals {
    enum class Placement { InStream, InBanner, InArticle, InFeed, Interstitial, Slider, Floating }
    /**
     * Plcmnt is separate from Placement despite shared names like InStream and Interstitial, so
     * qualify references.
     */
    enum class Plcmnt { InStream, AccompanyingContent, Interstitial, NoContent, Standalone }
    enum class Api { VPAID_1, VPAID_2, MRAID_1, MRAID_2, MRAID_3, OMID_1, ORMMA }
    enum class PlaybackMethod {
        AutoPlaySoundOn, AutoPlaySoundOff, ClickToPlay, MouseOver, EnterSoundOn, EnterSoundOff
    }

    /**
     * Wrapper variants are distinct constants from their base VAST and DAAST versions.
     */
    enum class Protocols {
        VAST_1_0, VAST_2_0, VAST_3_0, VAST_1_0_Wrapper, VAST_2_0_Wrapper, VAST_3_0_Wrapper,
        VAST_4_0, VAST_4_0_Wrapper, DAAST_1_0, DAAST_1_0_WRAPPER
    }
}
