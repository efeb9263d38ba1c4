package cn.briletia.violation;

import static cn.briletia.account.Screens.follow;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.violation.activity.vehicle.VehicleRemindGuideActivity;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The violation page opened on its own (from the Me tab's vehicles, or a violation link when
 * the main screen has no violation tab): it shows the violation page in its container, and the
 * guide to the vehicle's reminders over it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationQueryPageHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void thePageHoldsTheViolationTabAndItsGuideShowsItsImage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ViolationQueryTabActivity.start(from, null);
        ViolationQueryTabActivity page = follow(from, ViolationQueryTabActivity.class);
        View container = page.findViewById(R.id.fragment_container);
        idleUntil(() -> container.findViewById(R.id.vpg_vio_warpper) != null);
        assertTrue(container.isShown());

        VehicleRemindGuideActivity guide = follow(page, VehicleRemindGuideActivity.class);
        assertNotNull(((ImageView) guide.findViewById(R.id.image)).getDrawable());
        assertTrue(guide.findViewById(R.id.text).isShown());
    }
}
