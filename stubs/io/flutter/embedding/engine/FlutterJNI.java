// Stand-in for the Flutter engine's native bridge (a host that can't run here): it keeps what it is told.
package io.flutter.embedding.engine;

public class FlutterJNI {
}
