/*
 * Provides one process-wide single-thread executor, separate from the one BackgroundExecutor
 * supplies, so tasks given to it run one at a time in the order they were submitted.
 */
package cn.briletia.martin.task;

import cn.briletia.common.thread.BackgroundExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SerialExecutorTask extends BackgroundExecutor{

    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static Executor getSerialExecutor(){
        return executor;
    }

}
