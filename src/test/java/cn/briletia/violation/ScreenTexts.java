package cn.briletia.violation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.host.HostServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** What the violation screens' tests look at: the texts a screen shows, and waiting for them. */
final class ScreenTexts {

    private ScreenTexts() {
    }

    /** Runs the main looper until the condition holds (the loads run on background threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** Runs the main looper until the screen shows the text; else fails with what it shows and the calls. */
    static void waitForText(HostServer host, View root, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !texts(root).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StringBuilder calls = new StringBuilder();
        host.received().forEach(r -> calls.append(r.method).append(' ').append(r.path).append("; "));
        assertTrue(texts(root) + "; toast: " + ShadowToast.getTextOfLatestToast() + "; calls: " + calls,
                texts(root).contains(text));
    }

    /** As waitForText, with the clock advancing: the list's rows and the pager's pages come with layout passes, which run on its frames. */
    static void waitForDrawn(HostServer host, View root, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !texts(root).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        waitForText(host, root, text);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
