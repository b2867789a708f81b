// Stand-in for a Flutter engine channel handler, merged with a value holder (outside code, not rebuilt):
// h holds the object it serves; calls it cannot serve are answered not-implemented.
package io.flutter.plugin.platform;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class c_2 implements MethodChannel.MethodCallHandler {
    public Object h;

    public c_2(int kind, Object target) {
        this.h = target;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
