package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;

import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.model.beans.PaymentChannelInfo;
import cn.briletia.martin.util.PaymentChannelPresenter.PaymentBusiness;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay pages' default channel: WeChat until the user pays with another channel, then that one,
 * remembered per signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelPresenterTest {

    private static void signIn(int userId) {
        User user = new User();
        user.setUser_id(userId);
        AccountManager.getInstance().saveUser(user);
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().saveUser(new User());
    }

    @Test
    public void theChannelUsedLastIsTheDefaultForThatUserOnly() {
        signIn(7);
        PaymentChannelPresenter presenter = new PaymentChannelPresenter(PaymentBusiness.VIOLATION);
        assertEquals("weixin", presenter.getDefaultChannel());

        PaymentChannelInfo alipay = new Gson().fromJson("{\"channel\":\"alipay\",\"available\":true}", PaymentChannelInfo.class);
        presenter.updateChannels(Collections.singletonList(alipay));
        presenter.setSelectedChannel(presenter.getAlipayInfo());
        presenter.saveDefaultChannel();

        assertEquals("alipay", new PaymentChannelPresenter(PaymentBusiness.REFUEL).getDefaultChannel());
        signIn(8);
        assertEquals("weixin", new PaymentChannelPresenter(PaymentBusiness.VIOLATION).getDefaultChannel());
    }
}
