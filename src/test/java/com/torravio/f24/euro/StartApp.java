package com.torravio.f24.euro;

import android.graphics.Bitmap;
import android.view.View;

import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app from its manifest against the server replacement until the menu shows
 * today's matches, prints the texts on the screen and writes the screen to target/start.png.
 * Not a test: surefire runs it only when named, as in mvn test -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase
{
    @Test
    public void start() throws Exception
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().visible().get();
        View screen = menu.getWindow().getDecorView();
        // Start-up is done when today's matches were asked for and the screen has stood still for a second.
        List<List<String>> shown = new ArrayList<>();
        if (!waitUntil(() -> server().getRequests().contains("/v2/matches/day") && stands(shown, texts(screen))))
            System.out.println("Start-up did not finish within ten seconds; the screen as it stands:");
        for (String text : texts(screen))
            System.out.println(text);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static boolean stands(List<List<String>> shown, List<String> now)
    {
        if (!shown.isEmpty() && !shown.get(shown.size() - 1).equals(now))
            shown.clear();
        shown.add(now);
        return shown.size() > 20;
    }
}
