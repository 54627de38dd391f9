package com.galvidex.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvidex.account.view.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start under Robolectric, its host here (run with -Dtest=StartApp, outside the default
 * test run). -Dinbox=FILE fills the SMS inbox first, one message a line: address,date,body with
 * the date in epoch milliseconds. Saves the screen as target/screen.png and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppDriver {
    @Test
    public void startApp() throws Exception {
        String inboxFile = System.getProperty("inbox");
        if (inboxFile != null && !inboxFile.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(inboxFile), StandardCharsets.UTF_8)) {
                String[] fields = line.split(",", 3);
                if (fields.length == 3) {
                    addSms(fields[0].trim(), Long.parseLong(fields[1].trim()), fields[2]);
                }
            }
        }
        MainActivity activity = start().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + texts(screen));
    }
}
