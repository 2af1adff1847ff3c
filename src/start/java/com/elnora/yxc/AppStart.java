/*
 * Starts Backend, then creates and resumes LoginActivity under Robolectric on a 411×891 dp screen.
 * It runs the main looper until idle, then prints the content view tree depth-first, one line per
 * visible view.
 */
package com.elnora.yxc;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnora.yxc.login.LoginActivity;

import org.junit.Test;
import standin.Backend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start: runs the launcher activity in its host, Robolectric, and prints the screen
 * (each visible view with its id and text). Not a test: run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Without idling, tasks posted to the main looper during setup would not have run when the
        // screen is printed.
        shadowOf(getMainLooper()).idle();
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // An invisible or off-screen view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Ids print as their resource entry name, so a view with R.id.tv_title shows as #tv_title.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
