/*
 * Runnable that sends every currently stored event, with the device info, to the log endpoint in
 * one POST, and deletes those events from the store once the server answers 200. It works on a
 * snapshot, so events added while the request is in flight stay stored for the next upload. Any
 * failure is only printed, and the events remain for a later run.
 */
package cn.briletia.martin.servicelog;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.common.net.client.RequestBodies;
import cn.briletia.common.util.DialogProvider;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUploader implements Runnable {
    private DeviceInfo deviceInfo;
    private EventStore eventStore;

    public EventUploader(EventStore eventStore, DeviceInfo deviceInfo) {
        this.eventStore = eventStore;
        this.deviceInfo = deviceInfo;
    }
    @Override
    public void run() {
        // 导出上传数据
        JSONObject jobj = new JSONObject();
        JSONArray array = new JSONArray();
        // 避免log事件被修改
        List<Event> events = new ArrayList<>();
        events.addAll(eventStore.getEvents());
        Logger.debug("send events = "+events);
        try {
            // Payload shape: {"user_info": device fields, "data": [event objects]}.
            jobj.put("user_info",deviceInfo.toJSON());
            for(Event e: events) {
                array.put(e.toJSON());
            }
            jobj.put("data", array);
            // 没有数据不上传
            if (jobj.length() == 0) return;
            final RequestBody body = RequestBodies.createBodyFromJson(jobj);
            // 发送服务器
            Response r = (Response)CachedRequests.loadRequest(new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>(){
                @Override
                public Request get() {
                    return new ApiRequestBuilder().post(body).url(AppConfig.getMainApiUrl() + "/log/android").build();
                }
            }).build());
            // Any other status code, or an exception, leaves the snapshot in the store for the
            // next upload.
            if(r.code() == 200) {
                eventStore.removeEvents(events);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
