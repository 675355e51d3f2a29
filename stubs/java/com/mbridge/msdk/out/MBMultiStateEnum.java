package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral ad SDK's on/off setting (the SDK can't be had here).
 */
public enum MBMultiStateEnum {
    positive
}
