package com.raltatia.weathersignal.datacollection;

public final class Vector3 {
    /**
     * There is no constructor, so a new instance holds 0f on each axis.
     */
    float xValue;
    float yValue;
    float zValue;
}
