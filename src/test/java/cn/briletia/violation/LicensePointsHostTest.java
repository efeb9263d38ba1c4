package cn.briletia.violation;

import static cn.briletia.violation.ScreenTexts.texts;
import static cn.briletia.violation.ScreenTexts.waitFor;
import static cn.briletia.violation.ScreenTexts.waitForDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import cn.briletia.violation.mvp.presenter.CollectDriverLicenseActivity;
import cn.briletia.violation.mvp.presenter.DriverLicenseInquiryPointActivity;
import cn.briletia.violation.mvp.presenter.LicensePointLoginActivity;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Licence points: the licence query entry sends a signed-in user without a licence to the
 * licence form; the typed licence reaches the server, and the points page opens on it with the
 * points the server counts for it in the current scoring year.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensePointsHostTest {

    private static final String LICENSE_ID = "11010519491231002X";

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Signs in by SMS code, as the login screen does (the stand-in sends the code). */
    static void logIn(HostServer host, String phone) throws Exception {
        ApiRequests.getSmsCaptcha(phone, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", phone).get("code").getAsString();
        User user = ApiRequests.loginByPhoneCaptcha(phone, code).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
    }

    @Test
    public void typedLicenceReachesTheServerAndItsPointsShow() throws Exception {
        host = HostServer.start(new AccountRoutes(), new VehicleRoutes(), new ViolationRoutes());
        logIn(host, "13800138000");
        JsonObject violation = new JsonObject();
        violation.addProperty("license_plate_num", "京A12345");
        violation.addProperty("driver_license_id", LICENSE_ID);
        violation.addProperty("violation_points", 9);
        violation.addProperty("violation_time", System.currentTimeMillis() / 1000 - 5 * 86400);
        host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", violation);

        Application app = RuntimeEnvironment.getApplication();
        LicensePointLoginActivity entry = Robolectric.buildActivity(LicensePointLoginActivity.class,
                new Intent(app, LicensePointLoginActivity.class)).setup().get();
        Intent formIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(CollectDriverLicenseActivity.class.getName(), formIntent.getComponent().getClassName());

        CollectDriverLicenseActivity form = Robolectric.buildActivity(CollectDriverLicenseActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.edit_plate_number)).setText(LICENSE_ID);
        ((EditText) form.findViewById(R.id.edit_engine_number)).setText("110012345678");
        form.findViewById(R.id.text_query_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar received = Calendar.getInstance();
        received.add(Calendar.YEAR, -3);
        received.add(Calendar.DAY_OF_MONTH, -30);
        picker.updateDate(received.get(Calendar.YEAR), received.get(Calendar.MONTH), received.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the form takes one tap of a burst (its clicks are debounced by 500 ms)
        Thread.sleep(600);
        form.findViewById(R.id.btn_collect_form_submit).performClick();

        waitFor(form::isFinishing);
        List<JsonObject> saved = host.store().table(ViolationRoutes.DRIVER_LICENSES);
        assertEquals(1, saved.size());
        assertEquals("110012345678", saved.get(0).get("document_num").getAsString());
        Intent pointsIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(DriverLicenseInquiryPointActivity.class.getName(), pointsIntent.getComponent().getClassName());
        // the licence the points page pages through, with the points the server counted this year
        DriverLicense kept = RemoteConfig.getInstance().getConfig().getDrive_license().get(0);
        assertEquals(LICENSE_ID, kept.getDriver_license_id());
        assertEquals(9, kept.getPoints());

        // the points page builds the licence's page (its card is the scroll view the pull follows) and shows the points' advice
        DriverLicenseInquiryPointActivity points = Robolectric.buildActivity(DriverLicenseInquiryPointActivity.class, pointsIntent).setup().get();
        waitForDrawn(host, points.getWindow().getDecorView(), "要小心哦！扣12分是要重新考试滴");
        assertTrue(texts(points.getWindow().getDecorView()).contains("求支援"));
    }
}
