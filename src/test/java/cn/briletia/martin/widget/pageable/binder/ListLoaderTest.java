package cn.briletia.martin.widget.pageable.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.host.HostServer;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.news.beans.ClassifyResponse;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The paged lists (the new-car search, the followed series, the comments): a pull to refresh or
 * to load more runs the page's own job, whose result the page shows, and then ends the pull.
 */
@RunWith(RobolectricTestRunner.class)
public class ListLoaderTest {

    private HostServer host;
    private final List<Object> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewsRoutes());
        JsonObject classify = new JsonObject();
        classify.addProperty("classify_name", "新车");
        host.store().insert(NewsRoutes.CLASSIFY, "classify_id", classify);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private Job page() {
        ApiJob<ClassifyResponse> job = new ApiJob<>(ApiRequests.getClassify());
        job.setOnNext(new Action1<ClassifyResponse>() {
            @Override
            public void call(ClassifyResponse response) {
                shown.add(response);
            }
        }).execute();
        return job;
    }

    /** The job runs on the app's executor and delivers on the main looper. */
    private void awaitShown(int count) throws InterruptedException {
        for (int i = 0; i < 250 && shown.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void thePagesOwnResultIsShownBeforeThePullEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartRefreshLayout refreshLayout = new SmartRefreshLayout(app);
        ListLoader loader = new ListLoader.ListBinderBuilder(app)
                .setRefreshLayout(refreshLayout)
                .setDataClearer(shown::clear)
                .setTaskProvider(new ListLoader.ConditionFilterDelegate() {
                    @Override
                    public Job refresh() {
                        return page();
                    }

                    @Override
                    public Job loadMore() {
                        return page();
                    }
                })
                .build();

        loader.refreshData(false);
        awaitShown(1);
        assertEquals(1, shown.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refreshLayout.isRefreshing());

        refreshLayout.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitShown(2);
        assertEquals("the loaded page is added, not dropped", 2, shown.size());
    }
}
