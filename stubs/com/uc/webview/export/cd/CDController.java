/*
 * Stand-in for the SDK's CD controller, which CDControllerAdapter and CDManager load by name:
 * parses CD data (JSON) into a CDConsumer, and stores the data in <save dir>/origin, from where
 * parseFromFile reads it back.
 */
package com.uc.webview.export.cd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;

public class CDController {

    private static CDController instance;
    private static boolean printLog;
    private static String saveDir;

    public static synchronized CDController initInstance() {
        if (instance == null) {
            instance = new CDController();
        }
        return instance;
    }

    public static void setEnablePrintLog(boolean enable) {
        printLog = enable;
    }

    public static void setCDSaveDir(String dir) {
        saveDir = dir;
    }

    /** The consumer of data, or null when the data isn't a JSON object. */
    public Object parse(String type, String data) {
        try {
            return new CDConsumer(data);
        } catch (JSONException e) {
            if (printLog) {
                System.out.println("CDController parse failed: " + e);
            }
            return null;
        }
    }

    public Object parseFromFile(String dir) throws IOException {
        File file = new File(dir, "origin");
        return parse(null, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Stores the data that consumer was parsed from in the save dir. */
    public void dataPersistence(String data, Object consumer) throws IOException {
        if (saveDir == null) {
            throw new IOException("no CD save dir");
        }
        File dir = new File(saveDir);
        dir.mkdirs();
        Files.write(new File(dir, "origin").toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    /** The consumer's resources are all in its data: nothing older to take over. */
    public void recoveryUseOldResData(Object consumer) {
    }

    /** The stand-in keeps the consumer's data as it is. */
    public void dataEncrypt(Object consumer) {
    }
}
