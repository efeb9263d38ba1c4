package cn.briletia.account;

import static cn.briletia.account.Screens.follow;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.membership.DriverInfoActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.util.RedirectUtils;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver proof the link opens (after login): the server's copy shows with its review's
 * message on the name, and the corrected proof is submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
        AccountManager.getInstance().updateSession(null);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void theReviewedProofShowsItsMessageAndTheCorrectedOneIsSubmitted() throws Exception {
        int userId = Screens.login(host, "13700137000").get("user_id").getAsInt();
        JsonObject proof = new JsonObject();
        proof.addProperty("user_id", userId);
        proof.addProperty("user_name_error_message", "姓名与证件不符");
        proof.addProperty("phone", "13700137000");
        proof.addProperty("license_plate_num", "京A12345");
        proof.addProperty("vehicle_license_image_0", "http://img.example/l0.jpg");
        proof.addProperty("vehicle_license_image_1", "http://img.example/l1.jpg");
        proof.addProperty("identity_image", "http://img.example/id.jpg");
        proof.addProperty("income_proof_image", "http://img.example/income.jpg");
        host.store().table(AccountRoutes.DRIVER_INFOS).add(proof);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://driverinfo");
        LoginActivity login = follow(from, LoginActivity.class);
        DriverInfoActivity screen = follow(login, DriverInfoActivity.class);
        EditText name = screen.findViewById(R.id.name_input);
        idleUntil(() -> "姓名与证件不符".equals(String.valueOf(name.getHint())));
        assertEquals("已上传成功", ((TextView) screen.findViewById(R.id.identity_view)).getText().toString());
        assertEquals("A12345", ((EditText) screen.findViewById(R.id.plate_input)).getText().toString());

        name.setText("李四");
        screen.findViewById(R.id.submit_button).performClick();
        idleUntil(screen::isFinishing);
        JsonObject stored = AccountRoutes.findBy(host.store(), AccountRoutes.DRIVER_INFOS, "user_id", String.valueOf(userId));
        assertEquals("李四", stored.get("user_name").getAsString());
        assertFalse(stored.has("user_name_error_message"));
    }
}
