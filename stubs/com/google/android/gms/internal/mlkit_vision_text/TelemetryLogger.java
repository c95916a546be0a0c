// Stand-in for ML Kit's telemetry logger; it is only handed on to the recognizer and logs nothing.
package com.google.android.gms.internal.mlkit_vision_text;

public class TelemetryLogger {
}
