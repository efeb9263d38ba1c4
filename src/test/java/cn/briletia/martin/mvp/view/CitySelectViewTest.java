package cn.briletia.martin.mvp.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;

import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter.CityListAdapter;
import cn.briletia.martin.model.beans.CitySpell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing a city (the city picker of the price inquiry and vehicle screens): the list shows the
 * located and hot cities first, then one lettered section per initial; a tap on a city row and a
 * search result both hand the city to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySelectViewTest {

    private static CitySpell city(int id, String name, String pinyin) {
        return new CitySpell(new WeicheCity(id, name, pinyin));
    }

    @Test
    public void listsSectionsAndHandsOnTappedAndSearchedCities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CitySpell beijing = city(1, "北京", "beijing");
        final CitySpell shanghai = city(2, "上海", "shanghai");
        CitySpell shenzhen = city(3, "深圳", "shenzhen");
        Map<String, List<CitySpell>> groups = new HashMap<>();
        groups.put("S", Arrays.asList(shanghai, shenzhen));
        groups.put("B", Arrays.asList(beijing));

        final List<CitySpell> picked = new ArrayList<>();
        CitySelectView view = new CitySelectView(activity);
        view.onCreateView(LayoutInflater.from(activity), null);
        view.setCityData(0, new ArrayList<CitySpell>(), groups,
                new ArrayList<>(Arrays.asList(beijing)), null, new CitySelectView.CitySelectListener() {
                    @Override
                    public boolean onCitySelected(CitySpell city) {
                        picked.add(city);
                        return false;
                    }

                    @Override
                    public void onCityRemoved(CitySpell city) {
                    }

                    @Override
                    public List<CitySpell> onSearching(String key) {
                        return key.startsWith("sh") ? Arrays.asList(shanghai) : new ArrayList<CitySpell>();
                    }

                    @Override
                    public void toLocation() {
                    }
                });

        ListView list = view.findViewById(R.id.city_list_view);
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();
        // located city, hot cities, then B and S; the index jumps to the top with "#"
        assertEquals(4, adapter.getSectionCount());
        assertEquals("当前定位城市", adapter.getSection(0));
        assertEquals("热门城市", adapter.getSection(1));
        assertArrayEquals(new String[]{"#", "B", "S"}, adapter.getSections());
        // each section has its header row: located(2) + hot(2) + B(2) + S(3)
        assertEquals(9, adapter.getCount());
        int sPosition = adapter.getPositionForSection(2);
        assertEquals(6, sPosition);

        list.performItemClick(list, sPosition + 2, 0);
        assertEquals(Arrays.asList(shenzhen), picked);

        EditText search = view.findViewById(R.id.edit_text_search);
        search.setText("sh");
        ListView results = view.findViewById(R.id.search_result_list);
        assertNotNull(results.getAdapter());
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results, 0, 0);
        assertEquals(Arrays.asList(shenzhen, shanghai), picked);
    }
}
