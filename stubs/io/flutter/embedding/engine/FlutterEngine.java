// Stand-in for the Flutter engine (a host program that can't run here): it holds the messenger
// through which the UI's side and the app's channels talk, and the engine's native bridge.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {
    public final FlutterJNI a = new FlutterJNI();
    public final io.flutter.plugin.common.BinaryMessenger messenger = new io.flutter.plugin.common.BinaryMessenger();
    public final Context context;

    public FlutterEngine(Context context) {
        this.context = context;
    }
}
