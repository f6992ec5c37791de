// Registers the project's Flutter plug-ins with an engine, as Flutter's generated registrant does.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.example.mpush_flutter.MpushFlutterPlugin());
        flutterEngine.getPlugins().add(new com.example.wy_file_preview.WyFilePreviewPlugin());
    }
}
