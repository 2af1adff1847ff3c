package com.elnora.yxc;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnora.yxc.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: launching, idling the main looper, tapping and typing.
 */
public final class TestHelper {

    static {
        // before the app builds its one OkHttpClient, which reads the trust store then
        backend();
    }

    /**
     * The backend stand-in, up with its data as in its data file.
     */
    public static Backend backend() {
        try {
            return Backend.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> clazz) {
        T activity = Robolectric.setupActivity(clazz);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (work on other threads comes back through it).
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /**
     * A view of the login screen's page (0: password, 1: quick).
     */
    public static <V extends View> V page(LoginActivity activity, int page, int id) {
        return activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
    }

    public static void type(LoginActivity activity, int page, int id, String text) {
        TextView view = page(activity, page, id);
        view.setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
