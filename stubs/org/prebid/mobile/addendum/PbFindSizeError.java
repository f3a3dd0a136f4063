// Stand-in for Prebid Mobile's PbFindSizeError (why a Prebid creative size was not found).
package org.prebid.mobile.addendum;

public class PbFindSizeError {
    public static final int NO_VIEW = 1;
    public static final int NO_PREBID_CREATIVE = 2;

    private final int code;
    private final String description;

    public PbFindSizeError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
