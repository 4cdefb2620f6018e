package com.norteza.opioid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvirel.senstrobe.dfu.FirmwareManager52;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.ui.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StandInStrobe;

/**
 * The start: launches the app in Robolectric as the phone's launcher would (permissions granted,
 * location on, two stand-in strobes advertising nearby), lets the splash hand over to the main
 * screen, and prints what each screen shows, with a screenshot of it in target/screens; then, with
 * a third strobe switched on in DFU mode, it opens the drawer, and from it the firmware update and
 * language screens, which show what the app fetched from the stand-in bucket. Run it with the README's start command; the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StrobeTest.grantPermissions();
        new StandInStrobe("C0:FF:EE:00:00:01", "OA-Strobe-1").switchOn();
        new StandInStrobe("C0:FF:EE:00:00:02", "OA-Strobe-2").switchOn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ActivitySplash.class.getName());
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        show("splash", splash);

        Intent next = null;
        while (next == null) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("main", main);

        // The firmware and the language list come from the bucket in the background.
        for (int i = 0; i < 50 && (FirmwareManager52.lastDownloadedFirmwareVersion == 0 || Translator.languages.size() < 2); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        new StandInStrobe("C0:FF:EE:00:00:07", "OA-Strobe-7").advertiseDfu();
        main.findViewById(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show("drawer", main);
        open(main, R.id.btn3, "firmware");
        open(main, R.id.btn5, "languages");
    }

    /** Taps a drawer item and shows the screen it opens. */
    private static void open(Activity main, int item, String name) throws Exception {
        main.findViewById(item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        show(name, screen);
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty()) {
            System.out.println(indent + id + ": [image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
