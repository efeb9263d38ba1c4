package cn.briletia.martin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.listview.ListAdapterHelper;
import cn.briletia.martin.widget.pageable.listview.PageableListHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pageableview.core.PageableLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A paged list asks for the next page when its end shows, shows the state in its footer, and
 * retries from the footer after an error.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    private static class Loader implements PageableLoader {
        boolean more = true;
        int requests;

        @Override
        public boolean hasMoreData() {
            return more;
        }

        @Override
        public boolean loadNextPage() {
            requests++;
            return true;
        }
    }

    private static class EndWatcher extends PageableListHelper {
        EndWatcher(ListView lv) {
            super(lv);
        }

        void endVisible(boolean visible) {
            setLoadingMore(visible);
        }
    }

    @Test
    public void endOfListLoadsNextPageOnceAndFooterRetriesAfterError() {
        Application app = RuntimeEnvironment.getApplication();
        ListView listView = new ListView(app);
        ListLoadingHelper footer = new ListLoadingHelper(app);
        ListAdapterHelper decorator = new ListAdapterHelper(listView, footer);
        listView.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        EndWatcher controller = new EndWatcher(listView);
        Loader loader = new Loader();
        controller.setLoader(loader);
        controller.bind(decorator, null);
        assertEquals(View.GONE, footer.getView().getVisibility());

        controller.endVisible(true);
        controller.endVisible(true);
        assertEquals(1, loader.requests);
        assertEquals(PageState.LOADING, controller.getState());
        assertEquals(View.VISIBLE, footer.getView().getVisibility());

        controller.setState(PageState.ERROR);
        assertTrue(((View) footer.getView().getParent()).performClick());
        assertEquals(2, loader.requests);

        loader.more = false;
        controller.setState(PageState.LOADED);
        controller.endVisible(false);
        controller.endVisible(true);
        assertEquals(2, loader.requests);
        assertEquals(PageState.COMPLETE, controller.getState());
    }

    @Test
    public void withoutAutoLoadTheFooterAsksAndATapLoads() {
        Application app = RuntimeEnvironment.getApplication();
        ListView listView = new ListView(app);
        ListLoadingHelper footer = new ListLoadingHelper(app);
        ListAdapterHelper decorator = new ListAdapterHelper(listView, footer);
        EndWatcher controller = new EndWatcher(listView);
        Loader loader = new Loader();
        controller.setLoader(loader);
        controller.setOptions(new PageableController.PageableOptions(false));
        controller.bind(decorator, null);

        controller.endVisible(true);
        assertEquals(0, loader.requests);
        assertEquals(PageState.PENDING, controller.getState());
        assertFalse(controller.getState() == PageState.LOADING);
        ((View) footer.getView().getParent()).performClick();
        assertEquals(1, loader.requests);
    }

    @Test
    public void aShortListShowingItsLastRowLoadsTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        new ListAdapterHelper(listView, new ListLoadingHelper(activity));
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        Loader loader = new Loader();
        new PageableListHelper(listView).setLoader(loader);
        activity.setContentView(listView);
        ShadowLooper.idleMainLooper();
        assertEquals(1, loader.requests);
    }
}
