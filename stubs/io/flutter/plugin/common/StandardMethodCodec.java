// Stand-in for the Flutter engine's standard method codec (outside code, not rebuilt). Calls pass
// through the stand-in messenger as objects, so the codec only names itself.
package io.flutter.plugin.common;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
