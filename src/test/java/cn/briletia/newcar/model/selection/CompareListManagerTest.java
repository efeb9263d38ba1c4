package cn.briletia.newcar.model.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.briletia.newcar.model.CarModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * The compare list. Models picked for comparing are listed newest first, at most ten are ticked,
 * and the list with its ticks outlives the screen (kept in preferences).
 */
@RunWith(RobolectricTestRunner.class)
public class CompareListManagerTest {

    @Before
    public void setUp() {
        new cn.briletia.common.BaseAppInitializer() {
            @Override
            protected void onUpgrade(int oldVersionCode, int newVersionCode) {
            }

            @Override
            protected void initNonMainProcess(String processName) {
            }

            @Override
            protected void initUnknownProcess(String processName) {
            }
        }.initContext(RuntimeEnvironment.getApplication());
    }

    /** A manager over the stored list, emptied first: the preferences may outlive one test. */
    private static CompareListManager emptied() throws Exception {
        CompareListManager manager = new CompareListManager();
        manager.load();
        manager.clearAll();
        flushSaves();
        return manager;
    }

    private static CarModel model(String cmid) {
        CarModel model = new CarModel();
        model.setCmid(cmid);
        model.setName("车型" + cmid);
        return model;
    }

    /** Waits for the saves queued on the repositories' one writer thread. */
    private static void flushSaves() throws Exception {
        new CompareListManager() {
            void flush() throws Exception {
                getSharedExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
        }.flush();
    }

    @Test
    public void pickedModelsAreKeptNewestFirstWithTheirTicks() throws Exception {
        CompareListManager manager = emptied();
        manager.addToCompare(model("1"));
        manager.addToCompare(model("2"));
        assertEquals("a model picked again moves to the front, listed once", 2, manager.addToCompare(model("1")));
        manager.setSelected("2", false);
        flushSaves();

        CompareListManager reopened = new CompareListManager();
        reopened.load();
        assertEquals(2, reopened.getCompareCount());
        assertEquals("1", reopened.getCompareModels().get(0).getCmid());
        assertTrue(reopened.isSelected("1"));
        assertFalse(reopened.isSelected("2"));
        assertEquals(1, reopened.getSelectedModels().size());
    }

    @Test
    public void atMostTenModelsAreTicked() throws Exception {
        CompareListManager manager = emptied();
        for (int i = 1; i <= 11; i++) {
            manager.addToCompare(model(String.valueOf(i)));
        }
        assertEquals(11, manager.getCompareCount());
        assertEquals(10, manager.getSelectedCount());
        assertFalse(manager.isSelected("11"));
        assertFalse(manager.setSelected("11", true));
    }

    @Test
    public void removingModelsDropsTheirTicks() throws Exception {
        CompareListManager manager = emptied();
        manager.addToCompare(model("1"));
        manager.addToCompare(model("2"));
        manager.addToCompare(model("3"));
        assertEquals(2, manager.removeModel("2"));
        assertFalse(manager.isSelected("2"));
        HashSet<String> remove = new HashSet<>();
        remove.add("1");
        assertEquals(1, manager.removeModels(remove));
        assertEquals("3", manager.getCompareModels().get(0).getCmid());
        assertEquals(1, manager.getSelectedCount());
        manager.clearAll();
        assertEquals(0, manager.getSelectedCount());
    }

    @Test
    public void removingAModelLeavesOneWhoseIdIsPartOfItsId() throws Exception {
        CompareListManager manager = emptied();
        manager.addToCompare(model("12"));
        manager.addToCompare(model("1"));
        assertEquals(1, manager.removeModel("12"));
        assertEquals("1", manager.getCompareModels().get(0).getCmid());
        assertTrue(manager.isSelected("1"));
    }
}
