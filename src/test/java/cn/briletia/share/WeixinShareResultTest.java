package cn.briletia.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.briletia.share.activity.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinShareResultTest {

    @Test
    public void weixinAnswersReachTheCallbackOfTheirChannel() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        ShareCallback callback = new ShareCallback() {
            public void onSuccess(ShareChannel channel, String extra) { calls.add("success " + channel.NAME + " " + extra); }
            public void onFailed(ShareChannel channel, String extra) { calls.add("failed " + channel.NAME); }
            public void onCanceled(ShareChannel channel, String extra) { calls.add("canceled " + channel.NAME + " " + extra); }
            public void onOvertime(ShareChannel channel, String extra) { calls.add("overtime " + channel.NAME); }
            public void onStart(ShareChannel channel) { }
            public void onPrepared(ShareChannel channel, String extra) { }
        };
        ShareController.getInstance(app).registerCallback(ShareChannel.FRIEND_CIRCLE, callback, "article-7");
        ShareController.getInstance(app).registerCallback(ShareChannel.WEIXIN, callback, "violation-3");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.transaction = ShareChannel.FRIEND_CIRCLE.NAME + "_1700000000000";
        entry.onResp(ok);

        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancel);

        assertEquals("[success " + ShareChannel.FRIEND_CIRCLE.NAME + " article-7, canceled "
                + ShareChannel.WEIXIN.NAME + " violation-3]", calls.toString());
    }
}
