package cn.briletia.dianping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import cn.briletia.dianping.model.pay.DianPingOrderState;
import cn.briletia.dianping.widget.DianPingAmountView;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ClipboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the shop jobs rest on: the bought count stays within stock, order state codes,
 * the share token in the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ClipboardUtil.enabled = false;
    }

    @Test
    public void boughtCountStaysBetweenOneAndTheStock() {
        DianPingAmountView view = new DianPingAmountView(context);
        List<Integer> reported = new ArrayList<>();
        view.setOnAmountChangeListener((v, amount) -> reported.add(amount));
        view.setGoodsStorage(2);
        assertEquals(1, view.getCurrentAmount());

        view.findViewById(R.id.minus_button).performClick();
        assertEquals(1, view.getCurrentAmount());
        view.findViewById(R.id.plus_button).performClick();
        view.findViewById(R.id.plus_button).performClick();
        assertEquals(2, view.getCurrentAmount());
        assertFalse(view.findViewById(R.id.plus_button).isEnabled());

        // a typed count above the stock falls back to the stock
        ((EditText) view.findViewById(R.id.amount_edit_text)).setText("5");
        assertEquals(2, view.getCurrentAmount());
        assertEquals(Integer.valueOf(2), reported.get(reported.size() - 1));
    }

    @Test
    public void aCountTypedPastTheIntegerRangeFallsBackToTheStock() {
        DianPingAmountView view = new DianPingAmountView(context);
        view.setGoodsStorage(3);
        ((EditText) view.findViewById(R.id.amount_edit_text)).setText("99999999999");
        assertEquals(3, view.getCurrentAmount());
    }

    @Test
    public void soldOutProductCannotBeBought() {
        DianPingAmountView view = new DianPingAmountView(context);
        view.setGoodsStorage(0);
        assertEquals(0, view.getCurrentAmount());
        assertFalse(view.findViewById(R.id.plus_button).isEnabled());
    }

    @Test
    public void orderStateCodesMapToStates() {
        assertEquals(DianPingOrderState.STATE_DAIZHIFU, DianPingOrderState.StateLookup.fromValue(0));
        assertEquals(DianPingOrderState.STATE_DAISHIYONG, DianPingOrderState.StateLookup.fromValue(1));
        assertEquals(DianPingOrderState.STATE_TUIKUANZHONG, DianPingOrderState.StateLookup.fromValue(-2));
        assertEquals(DianPingOrderState.STATE_IGNORE, DianPingOrderState.StateLookup.fromValue(42));
    }

    @Test
    public void shareTokenIsTheTextBetweenTwoYuanSigns() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "打开微车查看￥Ab12Cd34￥"));
        assertEquals("Ab12Cd34", ClipboardUtil.getDecryptedClipText(context));

        // while a token is being shown the clipboard is not read again
        ClipboardUtil.enabled = true;
        assertNull(ClipboardUtil.getDecryptedClipText(context));
        ClipboardUtil.enabled = false;

        clipboard.setPrimaryClip(ClipData.newPlainText("", "￥￥ 没有口令"));
        assertNull(ClipboardUtil.getDecryptedClipText(context));
    }
}
