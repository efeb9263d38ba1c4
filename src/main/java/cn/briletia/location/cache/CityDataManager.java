/*
 * Keeps one process-wide list of City records, filled at construction from a JSON file in
 * app-private storage or, when that file is absent, from a bundled raw resource. updateCities
 * replaces the list's contents and writes them back to that same file, so the next construction
 * reads the latest data. refreshCities runs a network job whose success handler feeds updateCities
 * and then posts a CityInfoUpdateEvent, so listeners can reread the list.
 */
package cn.briletia.location.cache;

import android.content.Context;

import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.io.FileReader;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.location.R;
import cn.briletia.location.city.event.CityInfoUpdateEvent;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.CityList;

import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

import rx.functions.Action1;

public class CityDataManager {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CityDataManager instance = null;
    private ReadWriteList<City> cities = new ReadWriteList<City>();
    private final Context context;

    private CityDataManager(Context context) {
        this.context = context;
        loadCities();
    }

    public static CityDataManager getInstance() {
        if (instance == null) {
            synchronized (CityDataManager.class) {
                if (instance == null) {
                    // Construction reads and parses the city file synchronously on the calling
                    // thread, so the first call does disk I/O.
                    instance = new CityDataManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private void loadCities() {
        InputStream is = null;
        // The private file exists only after saveCities has written it once; until then the
        // bundled resource is read instead.
        try {
            is = context.openFileInput("defaultcityinfo");
        } catch (FileNotFoundException e) {
            is = context.getResources().openRawResource(R.raw.defaultcityinfo);
        }
        String result = FileReader.readString(is);
        // Failures from here on are only logged, so the list stays as it was and nothing is thrown
        // out of the constructor.
        try {
            is.close();
            CityList list = JsonUtils2.fromJson(result, CityList.class);
            if (list != null) {
                cities.addAll(list);
            }
        } catch (IOException e) {
            Logger.error("Init cities failed!Please make sure the cache file is valid! IO problem");
        } catch (JsonSyntaxException e) {
            Logger.error("Init cities failed!Please make sure the cache file is valid! JSON problem");
        } catch (Exception e) {
            Logger.error("Init cities failed!Please make sure the cache file is valid!");
        }
    }

    private void saveCities() {
        FileOutputStream output = null;
        FileChannel fileChannel = null;
        FileLock lock = null;
        try {
            output = context.openFileOutput("defaultcityinfo", Context.MODE_PRIVATE);
            fileChannel = output.getChannel();
            // tryLock does not wait: it returns null when another process holds an overlapping
            // lock, and the write is then skipped.
            lock = fileChannel.tryLock();
            if (lock == null || !lock.isValid()) {
                Logger.error("file locked " + System.currentTimeMillis());
                return;
            }
            output.write(JsonUtils2.toJson(cities).getBytes());
        } catch (IOException e) {
            Logger.error("city info cache write failed\n" + e.getMessage());
        } finally {
            // Cleanup releases the lock, then closes the channel, then the stream, each in its own
            // try, so one failure does not stop the later steps.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * Linear scan that returns the first city whose id matches, or null when none does.
     */
    public City getCityById(int id) {
        for (City c : cities) {
            if (c.getCity_id() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * Synchronized so two replacements cannot interleave their clear and addAll steps; a null list
     * leaves both the data and the file untouched.
     */
    public synchronized void updateCities(List<City> cities) {
        if (cities == null) return;
        this.cities.clear();
        this.cities.addAll(cities);
        saveCities();
    }

    private ApiJob<CityList> cityRequest;

    public void refreshCities(ApiRequest request, final boolean aggressive) {
        if (request == null) return;

        // A new job starts only when none exists or the last one has finished; a call made while a
        // job runs is dropped, along with its aggressive flag.
        if (cityRequest == null || cityRequest.isFinished()) {
            cityRequest = new ApiJob<CityList>(request);
            cityRequest.setSuccessHandler(new Action1<CityList>() {
                @Override
                public void call(CityList list) {
                    // The list is replaced and saved before the event is posted, so listeners see
                    // the new data; a null list is skipped by updateCities, but the event is still
                    // posted.
                    updateCities(list);
                    EventBus.getDefault().post(new CityInfoUpdateEvent(aggressive));
                }
            });
            cityRequest.setErrorCallback(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.debug("refresh city list failed");
                }
            });
            cityRequest.execute();
        }
    }
}
