// Stand-in for the Flutter engine's accessibility bridge (outside code, not rebuilt).
package io.flutter.view;

public class o_2 {
}
