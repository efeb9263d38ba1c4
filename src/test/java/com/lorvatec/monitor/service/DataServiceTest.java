package com.lorvatec.monitor.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.lorvatec.monitor.db.DbManager;
import com.lorvatec.monitor.info.EventInfo;
import com.lorvatec.monitor.info.HostOCInfo;
import com.lorvatec.monitor.info.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The monitor service, bound as the vendor's app binds it: by its component, from another
 * process, so that its calls reach it as parcels; the host's open and close times, pages and events
 * it is sent are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    @Test
    public void aBoundClientsHostTimesPagesAndEventsAreStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent().setClassName(app.getPackageName(), DataService.class.getName());
        ResolveInfo declared = app.getPackageManager().resolveService(bind, 0);
        assertEquals(true, declared.serviceInfo.exported);
        IBinder local = Robolectric.buildService(DataService.class, bind).create().get().onBind(bind);
        // what the other process holds: no local interface, each call a transaction
        IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> "queryLocalInterface".equals(method.getName()) ? null : method.invoke(local, args));
        DataServiceInterface service = DataServiceInterface.Stub.asInterface(remote);

        Map<String, Object> host = new HashMap<>();
        host.put("AST", "1700000000000");
        host.put("AET", "1700000060000");
        service.saveHostOCInfo(host);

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

        DbManager db = DbManager.getInstance(app);
        List<HostOCInfo> hosts = db.getHostOCInfos();
        assertEquals(1, hosts.size());
        assertEquals("1700000060000", hosts.get(0).getEndTime());
        List<PageInfo> pages = db.getPageInfos();
        assertEquals(1, pages.size());
        assertEquals("MainActivity", pages.get(0).getPageName());
        assertEquals("1700000005000", pages.get(0).getEndTime());
        List<EventInfo> events = db.getEventInfos();
        assertEquals("add_vehicle", events.get(0).getId());
        assertEquals("{\"plate\":\"京A12345\"}", events.get(0).getParams());
    }
}
