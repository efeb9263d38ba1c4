/*
 * Answers location lookups over two lists parsed lazily from bundled comma-separated resources:
 * boroughs, each tied to a city code, and supported cities. getNearestCity builds a
 * latitude-sorted index of both kinds of entry on first use. It narrows that index by latitude
 * with a binary search, then picks the entry with the smallest distanceKm. A borough hit is mapped
 * to its supported city through the borough's code, while a city hit already carries the city id.
 * The other lookups scan the lists by id or by name.
 */
package cn.briletia.location.cache;

import android.content.Context;

import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.io.FileReader;
import cn.briletia.location.R;
import cn.briletia.location.city.model.Borough;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.geo.GeoDistance;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CityManager {
    private static volatile CityManager instance = null;
    private Context context;
    private ReadWriteList<Borough> boroughs = new ReadWriteList<Borough>();

    private ReadWriteList<WeicheCity> weicheCities;
    private HashMap<String, List<WeicheCity>> cityNameIndex = new HashMap<String, List<WeicheCity>>();
    private ReadWriteList<Borough.SortableBorough> boroughIndex;

    /*
     * 先按纬度二分查找，把候选范围缩小到不超过100个，再逐个按经纬度计算距离，取最近的一个
     */
    private synchronized Borough.SortableBorough findNearestBorough(double latitude, double longitude, boolean withWeicheCities) {
        // The index is built only while it is null or empty, so withWeicheCities takes effect on
        // the call that builds it and is ignored afterwards.
        if (boroughIndex == null || boroughIndex.isEmpty()) {
            buildBoroughIndex(withWeicheCities);
        }

        if (boroughIndex.size() == 0) {
            return null;
        }

        /* get possible city list range */
        int leftPos = 0, rightPos = boroughIndex.size() - 1;
        // Narrows the window until it holds at most 101 entries. An exact latitude match stops
        // the narrowing early.
        while (rightPos - leftPos > 100) {
            // When even the lowest remaining entry lies north of the target, the narrowing stops
            // and the whole remaining window is scanned.
            if (boroughIndex.get(leftPos).latitude > latitude)
                break;
            // With 250 entries the window starts at 0..249. Index 124 lying north of the target
            // sets rightPos to 123, then index 61 lying south of it sets leftPos to 62, and the
            // window 62..123 of 62 entries ends the loop.
            int idx = (leftPos + rightPos) / 2;
            double v = boroughIndex.get(idx).latitude;
            if (v > latitude) {
                rightPos = idx - 1;
            }
            if (v < latitude) {
                leftPos = idx + 1;
            }
            if (v == latitude)
                break;
        }

        /* get the nearest city */
        double minDist = Double.MAX_VALUE;
        Borough.SortableBorough nearestCity = null;
        // Only entries left in the window are compared, using both coordinates; the strict
        // comparison keeps the earlier entry on a tie.
        for (int i = leftPos; i <= rightPos; i++) {
            Borough.SortableBorough b = boroughIndex.get(i);
            double dist = GeoDistance.distanceKm(latitude, longitude, b.latitude, b.longitude);
            if (minDist > dist) {
                minDist = dist;
                nearestCity = b;
            }
        }

        return nearestCity;
    }

    private CityManager(Context c) {
        context = c;
    }

    public static CityManager getInstance() {
        if (instance == null) {
            synchronized (CityManager.class) {
                if (instance == null) {
                    // Construction loads nothing; each list is read from resources the first time
                    // it is needed.
                    instance = new CityManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 建立Borough Index
     */
    private synchronized void buildBoroughIndex(boolean withWeicheCities) {
        if (boroughIndex == null)
            boroughIndex = new ReadWriteList<Borough.SortableBorough>();
        // Cleared first so a rebuild does not duplicate entries already in the index.
        boroughIndex.clear();

        for (Borough b : getBoroughs()) {
            boroughIndex.add(new Borough.SortableBorough(b));
        }

        if (withWeicheCities) {
            for (WeicheCity wc : getWeicheCities()) {
                boroughIndex.add(new Borough.SortableBorough(wc));
            }
        }
        // The latitude narrowing in findNearestBorough assumes this sort leaves the entries in
        // ascending latitude order.
        Collections.sort(boroughIndex);
    }

    /**
     * 加载区县列表，将其解释为数组存起来
     */
    private synchronized void loadBoroughs() {
        InputStream is = context.getResources().openRawResource(R.raw.boroughlist);
        String result = FileReader.readString(is);
        try {
            is.close();
        } catch (Exception e) {
        }
        // When the read yields null, the list ends up cleared and empty.
        String[] lines = new String[0];
        if (result != null)
            lines = result.split("\r\n");
        if (boroughs == null)
            boroughs = new ReadWriteList<Borough>();
        boroughs.clear();
        for (String line : lines) {
            // Each CRLF-separated line holds id, address, city code, name, latitude and longitude
            // in that order; a short line or a non-numeric field throws out of this method.
            String[] elems = line.split(",");
            int boroughs_id = Integer.parseInt(elems[0]);
            int city_code = Integer.parseInt(elems[2]);
            double latitude = Double.parseDouble(elems[4]);
            double longitude = Double.parseDouble(elems[5]);
            Borough borough = new Borough(boroughs_id, city_code);
            borough.setName(elems[3]);
            borough.setAddress(elems[1]);
            borough.setLongitude(longitude);
            borough.setLatitude(latitude);
            boroughs.add(borough);
        }
    }

    /**
     * 加载支持的城市列表，将其构建成数据存储起来
     */
    private synchronized void loadWeicheCities() {
        InputStream is = context.getResources().openRawResource(R.raw.citylist);
        String result = FileReader.readString(is);
        try {
            is.close();
        } catch (Exception e) {
        }
        String[] lines = result.split("\r\n");
        // getWeicheCities calls this only while the list is null, so entries are appended to a
        // fresh list without clearing.
        if (weicheCities == null)
            weicheCities = new ReadWriteList<WeicheCity>();
        for (String line : lines) {
            String elems[] = line.split(",");

            // Unlike the borough file, longitude (column 5) comes before latitude (column 6);
            // columns 1 to 4 go to the constructor, province, pinyin and code.
            int id = Integer.parseInt(elems[0]);
            double longitude = Double.parseDouble(elems[5]);
            double latitude = Double.parseDouble(elems[6]);
            WeicheCity wc = new WeicheCity(id, elems[1], null);
            wc.setProvince(elems[2]);
            wc.setPinyin(elems[3]);
            wc.setCode(elems[4]);
            wc.setLongitude(longitude);
            wc.setLatitude(latitude);

            List<WeicheCity> inner = weicheCities;
            if (inner == null) {
                return;
            }
            inner.add(wc);
        }
    }

    public List<Borough> getBoroughs() {
        // Reloads whenever the list is empty, not only on the first call.
        if (boroughs == null || boroughs.isEmpty())
            loadBoroughs();
        return boroughs;
    }

    public synchronized List<WeicheCity> getWeicheCities() {
        if (weicheCities == null) {
            loadWeicheCities();
        }
        return weicheCities;
    }

    /**
     * The fast path assumes 1-based ids in file order, so id 5 is looked for at index 4; if that
     * entry has another id, a linear scan finds it. Ids above the list size return null without a
     * scan.
     */
    public Borough getBoroughById(int boroughsId) {
        if (boroughsId <= 0)
            return null;
        else if (boroughsId > getBoroughs().size())
            return null;
        else {
            Borough borough = boroughs.get(boroughsId - 1);
            if (borough != null && borough.getId() == boroughsId) {
                return borough;
            } else {
                Iterator<Borough> iter = boroughs.iterator();
                while (iter.hasNext()) {
                    Borough b = iter.next();
                    if (b.getId() == boroughsId) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    public WeicheCity getWeicheCityById(int cityId) {
        Iterator<WeicheCity> iter = getWeicheCities().iterator();
        while (iter.hasNext()) {
            WeicheCity c = iter.next();
            if (c.getId() == cityId) {
                return c;
            }
        }
        return null;
    }

    public WeicheCity getNearestCity(double latitude, double longitude) {
        Borough.SortableBorough closetCity = findNearestBorough(latitude, longitude, true);
        if (closetCity == null)
            return null;
        WeicheCity city = null;
        int cityCode = 0;
        // Index entries built from supported cities carry the city id in boroughId; borough
        // entries go through their city code, which stays 0 when the borough is not found.
        if (closetCity.fromWeiche) {
            cityCode = closetCity.boroughId;
        } else {
            Borough b = getBoroughById(closetCity.boroughId);
            if (b != null)
                cityCode = b.getCode();
        }
        // The code is looked up as a supported city id, so a result comes back only when a
        // borough's code equals some city's id.
        city = getWeicheCityById(cityCode);
        return city;
    }
    
    public WeicheCity getCityByName(String name) {
        if (name == null)
            return null;
        // Matches when the given text contains a city's name, so a longer address also works; the
        // first match in list order wins.
        for (WeicheCity city : getWeicheCities()) {
            if (name.contains(city.getName())) {
                return city;
            }
        }
        return null;
    }
}
