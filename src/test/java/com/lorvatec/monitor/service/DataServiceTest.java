package com.lorvatec.monitor.service;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import com.lorvatec.monitor.db.DbManager;
import com.lorvatec.monitor.info.EventInfo;
import com.lorvatec.monitor.info.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    @Test
    public void aBoundClientsPagesAndEventsAreStored() throws Exception {
        IBinder binder = Robolectric.buildService(DataService.class).create().get().onBind(null);
        DataServiceInterface service = DataServiceInterface.Stub.asInterface(binder);

        Map<String, Object> page = new HashMap<>();
        page.put("PN", "MainActivity");
        page.put("CT", "3");
        page.put("PST", "1700000000000");
        page.put("PET", "1700000005000");
        service.savePageInfo(page);

        Map<String, Object> params = new HashMap<>();
        params.put("plate", "京A12345");
        Map<String, Object> event = new HashMap<>();
        event.put("EI", "add_vehicle");
        event.put("EN", "添加车辆");
        event.put("EPD", params);
        service.saveEventInfo(event);

        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        List<PageInfo> pages = db.getPageInfos();
        assertEquals(1, pages.size());
        assertEquals("MainActivity", pages.get(0).getPageName());
        assertEquals("1700000005000", pages.get(0).getEndTime());
        List<EventInfo> events = db.getEventInfos();
        assertEquals("add_vehicle", events.get(0).getId());
        assertEquals("{\"plate\":\"京A12345\"}", events.get(0).getParams());
    }
}
