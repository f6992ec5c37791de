// Stand-in for the Flutter embedding (host engine), written for this project.
// Channels register their handlers here by name; DartExecutor plays the Dart side against them.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Registers the handler for method calls on the channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Registers the handler for listen and cancel requests on the channel; null removes it. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
