/*
 * Flutter activity that, while the engine is being configured, creates the printer bridge and
 * registers a method-channel handler under CHANNEL, so Dart calls on that name reach native code.
 */
package com.pandapos.pandapos_app;

import app.printer.PrinterBridge;
import app.printing.ListenerAdapter;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's start: the Flutter engine's printer channel is answered by PrinterBridge through
 * ListenerAdapter.
 */
public final class MainActivity extends FlutterActivity {
    /**
     * Dart must use this exact name; tests send on it too.
     */
    public static final String CHANNEL = "app/printer";
    public PrinterBridge printerBridge;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Created before the handler is set, so the bridge exists when the first call arrives. The
        // handler receives the activity rather than the bridge, and tests read the bridge through
        // this public field.
        printerBridge = new PrinterBridge(this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler(new ListenerAdapter(0, this));
    }
}
