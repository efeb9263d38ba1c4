package cn.briletia.account;

import static cn.briletia.account.Screens.follow;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.briletia.account.activity.settings.AboutUsActivity;
import cn.briletia.account.activity.settings.importwechat.ImportStartFragment;
import cn.briletia.account.activity.settings.importwechat.ImportWechatBalance;
import cn.briletia.account.model.event.WxRespEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.dev.DevActivity;
import cn.briletia.martin.activity.profile.MoreActivity;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings the Me tab opens: about us shows the version (and its logo the developer
 * login); a city picked becomes the current one. The balance of a WeChat account is
 * imported into the logged-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHostTest {

    private HostServer host;
    private WeicheCity cityBefore;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
        AccountManager.getInstance().updateSession(null);
        cityBefore = LocationManager2.getCurrentCity();
    }

    @After
    public void tearDown() throws Exception {
        // the current city is kept process-wide
        LocationManager2.setCurrentCity(cityBefore);
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void aboutShowsTheVersionAndTheCityPickedBecomesTheCurrentOne() throws Exception {
        JsonObject row = Screens.login(host, "13600136000");
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup();
        MoreActivity settings = controller.get();

        settings.findViewById(R.id.layout_about_us).performClick();
        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        // eight quick taps on the logo open the developer login; a wrong password is refused
        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.logo_image).performClick();
        }
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.pwd_diag_tv_password)).setText("abc");
        login.findViewById(R.id.pwd_diag_etBn_confirm).performClick();
        assertEquals("密码输入错误", ((TextView) login.findViewById(R.id.pwd_diag_tv_msg)).getText().toString());
        ((EditText) login.findViewById(R.id.pwd_diag_tv_password)).setText("rain");
        login.findViewById(R.id.pwd_diag_etBn_confirm).performClick();
        follow(about, DevActivity.class);

        settings.findViewById(R.id.layout_change_city).performClick();
        ChooseCityActivity choose = follow(settings, ChooseCityActivity.class);
        ((EditText) choose.findViewById(R.id.edit_text_search)).setText("shanghai");
        ListView results = choose.findViewById(R.id.search_result_list);
        results.performItemClick(results, 0, 0);
        assertTrue(choose.isFinishing());
        assertEquals("上海", LocationManager2.getCurrentCity().getName());
        idleUntil(() -> row.has("city_id"));
        assertEquals(2, row.get("city_id").getAsInt());

        controller.pause().resume();
        assertEquals("上海", ((TextView) settings.findViewById(R.id.city_text)).getText().toString());
    }

    @Test
    public void theBalanceOfAWeixinAccountIsImportedIntoTheAccount() throws Exception {
        JsonObject row = Screens.login(host, "13600136001");
        JsonObject weixinAccount = new JsonObject();
        weixinAccount.addProperty("code", "wx-import");
        weixinAccount.addProperty("unionid", "union-5");
        weixinAccount.addProperty("balance", 25.5);
        host.store().table(AccountRoutes.WEIXIN_AUTHORIZATIONS).add(weixinAccount);
        MoreActivity settings = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
        settings.findViewById(R.id.layout_recharge).performClick();
        ImportWechatBalance importing = follow(settings, ImportWechatBalance.class);
        importing.findViewById(R.id.start_import_button).performClick();
        // WeChat is not on this machine (the SDK checks its signature), so the app says so; the
        // answer WeChat gives echoes the state of the request, which WXEntryActivity posts
        assertTrue(ShadowToast.showedToast("您还未安装微信"));
        EventBus.getDefault().post(new WxRespEvent(requestState(importing), "wx-import", 0));

        TextView balance = importing.findViewById(R.id.balance_view);
        idleUntil(() -> "25.50".equals(balance.getText().toString()));
        importing.findViewById(R.id.import_button).performClick();
        TextView imported = importing.findViewById(R.id.balance_text);
        idleUntil(() -> "\uffe525.50".equals(imported.getText().toString()));
        assertEquals(25.5, row.get("balance").getAsDouble(), 0.001);
        assertEquals(0.0, weixinAccount.get("balance").getAsDouble(), 0.001);
    }

    /** The state of the WeChat authorization request the import's first step made. */
    private static String requestState(ImportWechatBalance importing) throws Exception {
        Field helperField = ImportStartFragment.class.getDeclaredField("wechatLogin");
        helperField.setAccessible(true);
        for (Fragment step : importing.getSupportFragmentManager().getFragments()) {
            if (step instanceof ImportStartFragment) {
                Object helper = helperField.get(step);
                Field state = helper.getClass().getDeclaredField("state");
                state.setAccessible(true);
                return (String) state.get(helper);
            }
        }
        throw new AssertionError("no start step");
    }
}
