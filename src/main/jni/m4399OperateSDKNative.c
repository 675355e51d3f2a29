/* m4399OperateSDKNative: loaded by OperateInitializer.loadNativeLib(). No Java code declares a native method, so it holds no function. */
