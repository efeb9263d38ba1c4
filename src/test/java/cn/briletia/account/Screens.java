package cn.briletia.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.net.ApiRequests;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper of the account screens: waits on the main looper, logs in through the stand-in. */
public final class Screens {

    private Screens() {
    }

    /** Idles the main looper until the condition holds (the app's requests answer on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // the clock moves too: the refresh layouts start their loads after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen of this class that the activity started (by the Intent it built), set up. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            for (Intent started = shadowOf(from).getNextStartedActivity(); started != null && next[0] == null;
                    started = shadowOf(from).getNextStartedActivity()) {
                next[0] = expected.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
            return next[0] != null;
        });
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The shown TextView with this text under the view, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The code the stand-in sent to the phone. */
    public static String codeSentTo(HostServer host, String phone) {
        return AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", phone).get("code").getAsString();
    }

    /** Logs in by SMS code as the login screen does; answers the user's row of the stand-in. */
    public static com.google.gson.JsonObject login(HostServer host, String phone) throws Exception {
        ApiRequests.getSmsCaptcha(phone, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        User user = ApiRequests.loginByPhoneCaptcha(phone, codeSentTo(host, phone)).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
        return AccountRoutes.findBy(host.store(), AccountRoutes.USERS, "user_phone", phone);
    }
}
