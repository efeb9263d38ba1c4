package cn.briletia.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    private static class CodeTask extends BaseTask {
        private final int code;

        CodeTask(int code) {
            super(RuntimeEnvironment.getApplication());
            this.code = code;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return code;
        }
    }

    private static List<String> run(BaseTask task) throws Exception {
        final List<String> calls = new ArrayList<>();
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask t, Object result) {
                calls.add("success " + result);
            }

            @Override
            public void onFail(BaseTask t, Object result) {
                calls.add("fail " + result);
            }

            @Override
            public void onFinished(BaseTask t, Object result) {
                calls.add("finished " + result);
            }
        });
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void successThenFinishedAndFailureShowsItsCodeMessage() throws Exception {
        List<String> ok = run(new CodeTask(1).addCodeMessage(1, "修改成功"));
        assertEquals("[success 1, finished 1]", ok.toString());
        assertTrue(ShadowToast.showedToast("修改成功"));

        BaseTask failing = new CodeTask(1016).addErrorMessage(1016, "您已经添加过相同的车辆");
        failing.setShowErrorMessage(true);
        assertEquals("[fail 1016, finished 1016]", run(failing).toString());
        assertTrue(ShadowToast.showedToast("您已经添加过相同的车辆"));

        // error messages stay silent unless switched on or put with override
        ShadowToast.reset();
        assertEquals("[fail -1, finished -1]", run(new CodeTask(-1).putMessage(-1, "网络连接失败")).toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aResultObjectIsASuccess() throws Exception {
        // as the licence OCR task answers with what it read
        BaseTask task = new BaseTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected Object doInBackground(Void... params) {
                return "京A12345";
            }
        };
        assertEquals("[success 京A12345, finished 京A12345]", run(task).toString());
    }
}
