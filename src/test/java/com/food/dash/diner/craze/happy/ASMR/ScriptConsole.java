/*
 * The start command: Robolectric, the app's host here, creates MyGameApplication from the manifest
 * and builds AppActivity with the stand-in server running; then each line of standard input is one
 * call the game's script would make (see README). After each line the main looper runs until the
 * app's work has settled; activities of the app's own manifest that the app started are started,
 * every other intent and every dialog shown is printed. What the script receives is printed by the
 * Cocos stand-in as window.callbackFromJava('<id>|<message>').
 */
package com.food.dash.diner.craze.happy.ASMR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.game.ChannelSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptConsole {
    private ActivityController<AppActivity> controller;
    /**
     * getShownDialogs returns every dialog shown so far. This list makes sure each one is printed
     * only once.
     */
    private final List<Dialog> seenDialogs = new ArrayList<>();
    /**
     * The activity whose window click searches when no dialog is showing. reportStarted replaces
     * it with each activity it builds.
     */
    private Activity top;

    /**
     * Runs this class through JUnit so that Robolectric provides the Android environment. Failure
     * traces are printed, and the exit code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScriptConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer.start();
        // The device's own Android id, which a real device has from its first boot.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d1ce");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        top = controller.get();
        settle();
        // Reads until end of input. Each line is handled, and the looper is settled, before the
        // next one is read.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and # comments are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A failing call is printed and the loop goes on, so one bad line does not end the
            // session.
            try {
                handle(line);
            } catch (Throwable t) {
                System.out.println("script bridge error: " + t);
            }
            try {
                settle();
            } catch (RuntimeException e) {
                // Thrown by a task on the main thread: on a device this would end the app.
                System.out.println("uncaught on the main thread: " + e);
            }
        }
    }

    private void handle(String line) throws Exception {
        // The limit of 3 keeps the value whole, spaces included. "isAdReady 1" gives two words and
        // an empty value. A line holding only a key makes words[1] throw, and run prints that
        // error.
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "hideSplash":
                AppActivity.hideSplash();
                break;
            case "!result":
                // The format is "!result request result key=value...", split at every space, so no
                // value may contain a space. "!result 5 -1 id=g-42" delivers request 5 and result
                // -1 with the extra id=g-42. A pair without "=" gets an empty value.
                String[] parts = line.split(" ");
                Intent data = new Intent();
                for (int i = 3; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                // onActivityResult is protected, so it is called through reflection on the main
                // activity.
                ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "onActivityResult",
                        ClassParameter.from(int.class, Integer.parseInt(parts[1])),
                        ClassParameter.from(int.class, Integer.parseInt(parts[2])),
                        ClassParameter.from(Intent.class, data));
                break;
            case "!pause":
                controller.pause();
                break;
            case "!resume":
                controller.resume();
                break;
            case "!back":
                controller.get().onBackPressed();
                break;
            case "!destroy":
                controller.pause().stop().destroy();
                break;
            case "!click":
                click(words[1]);
                break;
            default:
                // Any other first word is a bridge key followed by the callback id and an optional
                // value. The id must parse as an integer.
                ChannelSDK.doInvoke(words[0], words.length > 2 ? words[2] : "", Integer.parseInt(words[1]));
        }
    }

    /** Clicks the view with that resource id name (or, for views with no id, that text) in the dialog or window on top. */
    private void click(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing. Otherwise the top activity's
        // window is searched.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        // getIdentifier gives 0 for a name that is no id, and the search then falls back to the
        // view's text.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            view = findByText(root, name);
        }
        if (view == null) {
            System.out.println("no view " + name);
        } else {
            view.performClick();
        }
    }

    private static View findByText(View view, String text) {
        // Unlike ShellTest's search, the whole text must match, ignoring case.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock following real time, until nothing has run for a second. */
    private void settle() throws InterruptedException {
        // quietSince moves forward each time the looper has pending work. The loop ends after 1 s
        // with no pending work seen, or after 15 s at most.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Started intents and dialogs are reported every round, so anything a task started is
            // printed before input resumes.
            reportStarted();
        }
    }

    private void reportStarted() {
        Intent intent;
        // Drains every intent started since the last round, oldest first.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
            // Only the app's own activities other than AppActivity are built, and each one becomes
            // top. Anything else is printed as its URI.
            if (info != null && info.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())
                    && !AppActivity.class.getName().equals(info.name)) {
                System.out.println("start activity " + info.name);
                try {
                    top = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("no activity class " + info.name);
                }
            } else {
                System.out.println("intent " + intent.toUri(0));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!seenDialogs.contains(dialog)) {
                seenDialogs.add(dialog);
                System.out.println("dialog " + dialog.getClass().getName() + " " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /**
     * A TextView gives its text in brackets. A ViewGroup gives its children's texts joined in
     * depth-first order. Any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
