package cn.briletia.martin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR code of a card (the oil member and coupon cards show their code with it): the view builds
 * a code of its content as large as its content area, and a refresh builds it again.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeViewTest {

    private static Bitmap awaitBitmap(QRCodeView view, Bitmap previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = view.getQRBitmap();
            if (bitmap != null && bitmap != previous) {
                return bitmap;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void showsTheCodeOfItsContentAndBuildsItAgainOnRefresh() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeView view = new QRCodeView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);

        view.setImageQRCode("8800123456");
        Bitmap bitmap = awaitBitmap(view, null);
        assertNotNull(bitmap);
        // 5% padding on each side of 300 leaves 270
        assertEquals(270, bitmap.getWidth());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("8800123456", decoded);

        view.refresh();
        assertNotSame(bitmap, awaitBitmap(view, bitmap));
    }

    @Test
    public void showsTheSameCodeAgainAfterItWasCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeView view = new QRCodeView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setImageQRCode("8800123456");
        Bitmap bitmap = awaitBitmap(view, null);
        assertNotNull(bitmap);

        view.setImageQRCode("");
        assertNull(view.getDrawable());
        view.setImageQRCode("8800123456");
        awaitBitmap(view, bitmap);
        assertNotNull(view.getDrawable());
    }
}
