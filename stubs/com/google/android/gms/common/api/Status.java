// Stand-in for GMS's API call status (outside code, not rebuilt).
package com.google.android.gms.common.api;

public final class Status {
}
