// Stand-in for the Flutter embedding (host engine), written for this project.
// Keeps the handlers that channels register and plays the Dart side against them: invokeMethod
// calls a method on a channel, listen and cancel open and close an event stream. Handlers are
// called directly on the calling thread. Values are passed as they are, without a message codec.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    /** The open stream of each channel that Dart listens on. */
    private final Map<String, Stream> streams = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /**
     * Calls the method as Dart would and returns the reply, which the handler may also give later.
     * With no handler on the channel the reply is "not implemented", which Dart cannot tell from
     * notImplemented(). A RuntimeException thrown by the handler is logged and, if no reply was
     * given yet, becomes the error reply "error" with the exception message and stack trace.
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            reply.submit();
            reply.notImplemented = true;
            return reply;
        }
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply.submit();
                reply.result = value;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.submit();
                reply.error = true;
                reply.errorCode = errorCode;
                reply.errorMessage = errorMessage;
                reply.errorDetails = errorDetails;
            }

            @Override
            public void notImplemented() {
                reply.submit();
                reply.notImplemented = true;
            }
        };
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            if (!reply.replied) {
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        }
        return reply;
    }

    /**
     * Starts listening on the channel as Dart would: events the handler sends reach the given sink
     * until cancel, endOfStream or the next listen. A stream already open is cancelled first.
     * Returns false when no handler is registered or its onListen throws (the exception is logged).
     */
    public boolean listen(String channel, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        Stream stream = new Stream(channel, events);
        if (streams.put(channel, stream) != null) {
            try {
                handler.onCancel(null);
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + channel, "Failed to close existing event stream", e);
            }
        }
        try {
            handler.onListen(null, stream);
            return true;
        } catch (RuntimeException e) {
            streams.remove(channel);
            Log.e("EventChannel#" + channel, "Failed to open event stream", e);
            return false;
        }
    }

    /** Stops listening on the channel as Dart would; later events are dropped. */
    public void cancel(String channel) {
        Stream stream = streams.remove(channel);
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (stream == null || handler == null) {
            return;
        }
        try {
            handler.onCancel(null);
        } catch (RuntimeException e) {
            Log.e("EventChannel#" + channel, "Failed to close event stream", e);
        }
    }

    /** What Dart got back from a method call. A second reply throws, as in Flutter. */
    public static final class Reply {

        private boolean replied;
        private boolean error;
        private boolean notImplemented;
        private Object result;
        private String errorCode;
        private String errorMessage;
        private Object errorDetails;

        private void submit() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
        }

        public boolean hasReplied() {
            return replied;
        }

        public boolean isError() {
            return error;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        /** The value given to success(). */
        public Object getResult() {
            return result;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Object getErrorDetails() {
            return errorDetails;
        }
    }

    /** The sink given to the handler; it forwards to Dart's sink only while its stream is open. */
    private final class Stream implements EventChannel.EventSink {

        private final String channel;
        private final EventChannel.EventSink events;
        private boolean ended;

        Stream(String channel, EventChannel.EventSink events) {
            this.channel = channel;
            this.events = events;
        }

        private boolean isOpen() {
            return !ended && streams.get(channel) == this;
        }

        @Override
        public void success(Object event) {
            if (isOpen()) {
                events.success(event);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (isOpen()) {
                events.error(errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void endOfStream() {
            if (isOpen()) {
                ended = true;
                events.endOfStream();
            }
        }
    }
}
