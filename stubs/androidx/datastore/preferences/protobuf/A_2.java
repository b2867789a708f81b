// Stand-in for protobuf-lite's InvalidProtocolBufferException (AndroidX internals, not rebuilt): bytes that are not valid encoded data.
package androidx.datastore.preferences.protobuf;

import java.io.IOException;

public class A_2 extends IOException {
}
