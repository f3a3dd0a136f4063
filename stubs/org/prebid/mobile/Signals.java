// Stand-in for Prebid Mobile's Signals (OpenRTB constants). Each value carries its OpenRTB code.
package org.prebid.mobile;

/**
 * Unlike the library's enums, which expose their OpenRTB code through getValue(), these keep it
 * private with no getter.
 */
public class Signals {
    private Signals() {}

    public enum Api {
        VPAID_1(1), VPAID_2(2), MRAID_1(3), ORMMA(4), MRAID_2(5), MRAID_3(6), OMID_1(7);
        private final int value;
        Api(int value) { this.value = value; }
    }

    public enum Placement {
        InStream(1), InBanner(2), InArticle(3), InFeed(4), Interstitial(5), Slider(5), Floating(5);
        private final int value;
        Placement(int value) { this.value = value; }
    }

    public enum Plcmt {
        InStream(1), AccompanyingContent(2), Interstitial(3), NoContent(4), Standalone(4);
        private final int value;
        Plcmt(int value) { this.value = value; }
    }

    public enum PlaybackMethod {
        AutoPlaySoundOn(1), AutoPlaySoundOff(2), ClickToPlay(3), MouseOver(4), EnterSoundOn(5), EnterSoundOff(6);
        private final int value;
        PlaybackMethod(int value) { this.value = value; }
    }

    public enum Protocols {
        VAST_1_0(1), VAST_2_0(2), VAST_3_0(3), VAST_1_0_Wrapper(4), VAST_2_0_Wrapper(5),
        VAST_3_0_Wrapper(6), VAST_4_0(7), VAST_4_0_Wrapper(8), DAAST_1_0(9), DAAST_1_0_WRAPPER(10);
        private final int value;
        Protocols(int value) { this.value = value; }
    }
}
