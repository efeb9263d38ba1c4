package cn.briletia.newcar.model.selection;

import static org.junit.Assert.assertEquals;

import cn.briletia.newcar.model.CarSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Seen on the new-car home: the series whose detail page was opened are kept as a browse
 * history, newest first, each series once, the ten latest, and the history outlives the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryListManagerTest {

    private static CarSeries series(String csid) {
        CarSeries series = new CarSeries();
        series.setCsid(csid);
        series.setName("车系" + csid);
        return series;
    }

    @Test
    public void tenLatestSeriesAreKeptNewestFirstAndOutliveTheScreen() throws Exception {
        HistoryListManager history = new HistoryListManager();
        history.load();
        history.getHistory().clear();
        for (int i = 1; i <= 12; i++) {
            history.addHistory(series(String.valueOf(i)));
        }
        history.addHistory(series("5"));
        new HistoryListManager() {
            void flush() throws Exception {
                getSharedExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
        }.flush();

        HistoryListManager reopened = new HistoryListManager();
        reopened.load();
        assertEquals(10, reopened.getHistory().size());
        assertEquals("5", reopened.getHistory().getFirst().getCsid());
        assertEquals("12", reopened.getHistory().get(1).getCsid());
        assertEquals("the oldest drop out", "3", reopened.getHistory().getLast().getCsid());
    }
}
