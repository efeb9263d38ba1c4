/*
 * Screenshot task that first waits, polling once a second, for the first config's view to be set,
 * then takes the screenshots as ScreenShotTask does.
 */
package cn.briletia.martin.task;

import android.content.Context;

import cn.briletia.martin.util.screenshot.ScreenShotConfig;

/**
 * 设置了需要截图的视图，需要等待一段时间再行截图
 */
public class DelayedScreenShotTask extends ScreenShotTask {
	public DelayedScreenShotTask(Context context, ScreenShotConfig config) {
		super(context, config);
	}

	@Override
	protected Object doInBackground(Void... values) {
		if( screenShots == null || screenShots.length == 0 ) return -1;
		ScreenShotConfig config = screenShots[0];
		if( config == null ) return -1;

		int count = 0;
		// count++ < 10 allows at most ten one-second sleeps (about 10 s); after that the shots run
		// even if view is still null.
		while( count++ < 10 && config.view == null ){
			try {
				// 等待视图就绪
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {
				// Restores the interrupt flag and gives up with -1 without taking any shots.
				Thread.currentThread().interrupt();
				return -1;
			}
		}

		return executeScreenShots();
	}
}
