package cn.briletia.martin.activity.life.quote.vehiclefilter;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.quote.CarQuotePriceInterval;
import cn.briletia.martin.widget.MaxWidthAndHeightFrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The quote screen's vehicle filters: the "any" entry always leads the list, a chosen entry is
 * selected by value, and clearing the choice selects "any" again.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleFilterTest {

    @Test
    public void anyLeadsAndSelectionFollowsTheChosenValue() {
        PriceFilterFragment fragment = new PriceFilterFragment();
        CarQuotePriceInterval any = new CarQuotePriceInterval(-1, -1);
        CarQuotePriceInterval low = new CarQuotePriceInterval(0, 10);
        CarQuotePriceInterval mid = new CarQuotePriceInterval(10, 20);
        fragment.setItems(Arrays.asList(low, any, mid));
        assertEquals(any, fragment.getSelectedItem());

        fragment.setSelected(new CarQuotePriceInterval(10, 20));
        assertEquals(mid, fragment.getSelectedItem());
        fragment.setSelected(null);
        assertEquals(any, fragment.getSelectedItem());
    }

    @Test
    public void aMaxHeightSetOnceTheViewsExistCapsTheList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PriceFilterFragment fragment = new PriceFilterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.setMaxHeight(360);
        MaxWidthAndHeightFrameLayout content = fragment.getView().findViewById(R.id.content);
        assertEquals(360, content.getMaxHeight());
    }
}
