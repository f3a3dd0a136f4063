// Stand-in for the Amazon APS SDK class DTBAdSize: a slot's width, height and slot UUID.
package com.amazon.device.ads;

public final class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public String getSlotUUID() { return slotUUID; }
}
