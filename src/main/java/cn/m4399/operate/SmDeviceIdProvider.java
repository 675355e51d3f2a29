package cn.m4399.operate;

/**
 * The anti-fraud device id of an outside device-fingerprint SDK, which this build does not
 * bundle: there is none, and the device JSON leaves DEVICE_IDENTIFIER_SM out.
 */
class SmDeviceIdProvider {
    void init() {
    }

    String getSmId() {
        // Always null; callers must cope with no id.
        return null;
    }
}
