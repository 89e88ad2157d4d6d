package com.raltatia.weathersignal.datacollection;

public final class GestureSensorCalibration {
    /**
     * There is no constructor, so a new instance holds 0f in each scale.
     */
    float blueScale;
    float greenScale;
    float redScale;
}
