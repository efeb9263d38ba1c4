/*
 * Plays a list of GIF items one after another, each once: the current item's GIF is loaded into
 * its ImageView with Glide, and when the drawable is ready a message is posted with the GIF's
 * duration as its delay. That message leads back to playNext, which restores the previous item's
 * static image and cover and then loads the next item. One static GifHandler is shared by every
 * loader and routes each message to the registered loader whose createTime equals msg.obj. start
 * must come first; pause, resume and stop do nothing on a loader that has not started.
 */
package cn.briletia.martin.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 循环播放一组Gif的加载器
 * 使用方式：
 * 调用start()开始播放，stop()停止播放；
 * 调用pause()暂停，resume()继续播放
 */
public class GifImageLoader {
	//run handler
	private static GifHandler handler;
	//唯一标识
	private final Long createTime = System.currentTimeMillis();
	//当前GifItem
	private GifItem currentItem;
	//提供界面元素的回调接口
	private GifViewProvider callback;
	//当前位置
	private int index = 0;
	//是否已经开始
	private boolean started = false;
	//是否暂停
	private boolean paused = false;
	//是否可见
	private boolean visible = false;

	/**
	 * 构造方法
	 */
	public GifImageLoader(GifViewProvider c) {
		this.callback = c;
		// The handler is static and created only once, by the first loader constructed. Handler's
		// no-argument constructor binds it to that thread's Looper, so the first construction must
		// run on a thread that has a Looper.
		if (handler == null) {
			handler = new GifHandler();
		}
	}

	/**
	 * get唯一标识
	 */
	Long getCreateTime() {
		return createTime;
	}

	/**
	 * 开始播放
	 */
	public void start() {
		// This guard keeps a second start from registering the same loader twice with the shared
		// handler.
		if (started) return;
		if (callback == null || callback.getItems() == null || callback.getItems().size() == 0) return;

		cancelMessages();
		handler.register(this);
		index = 0;
		started = true;
		visible = true;
		paused = false;
		playNext();
	}

	/**
	 * 停止GifImageLoader
	 */
	public void stop() {
		if (!started) return;

		handler.unregister(this);
		started = false;
		visible = false;
		paused = false;
		cancelMessages();
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (!started || !visible || paused) return;
		// Pausing only drops the queued advance; the GIF already running still finishes its single
		// loop, but nothing moves to the next item.
		paused = true;
		cancelMessages();
	}

	/**
	 * 继续播放
	 */
	public void resume() {
		if (!started || !visible || !paused) return;
		paused = false;
		cancelMessages();
		// Resume does not replay the paused item: playNext first restores it to its static image
		// and cover, then loads the item at index, which already points past it.
		playNext();
	}

	/**
	 * 取消message
	 */
	private void cancelMessages() {
		// removeMessages with an object argument matches by identity, so this depends on
		// scheduleNext putting this same createTime Long instance into msg.obj.
		handler.removeMessages(1, getCreateTime());
	}

	/**
	 * callback回调接口
	 */
	public interface GifViewProvider {
		//获取item列表
		List<GifItem> getItems();

		//获取GifItem内部的ImageView
		ImageView getImageView(View itemView);

		//获取封面View
		View getCoverView(View itemView);
	}

	/**
	 * GifItem bean
	 */
	public static class GifItem {
		private View view;
		private String key;
		private String url;

		public GifItem(View view, String key, String url) {
			this.view = view;
			this.key = key;
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public String getKey() {
			return key;
		}

		public View getView() {
			return view;
		}

		public boolean isValid() {
			return view != null && StringUtils.isNotBlank(key) && StringUtils.isNotBlank(url);
		}
	}

	/**
	 * Gif加载完成后播放一次，并在播放时长后切换到下一张
	 */
	private void onGifReady(GifDrawable gifDrawable, View coverView) {
		// 隐藏封面View
		if (coverView != null) {
			coverView.setVisibility(View.GONE);
		}
		// The next advance is queued before the GIF starts, using the duration
		// ImageLoader.getGifDuration returns, so the switch comes at about the end of the single
		// loop.
		scheduleNext(ImageLoader.getGifDuration(gifDrawable));

		gifDrawable.setLoopCount(1);
		gifDrawable.start();
	}

	/**
	 * delay 毫秒后切换到下一张；已停止或暂停时不安排
	 */
	private void scheduleNext(long delay) {
		// These flags are checked when the Glide callback runs, so a loader that was stopped or
		// paused while its GIF loaded schedules nothing.
		if (handler != null && started && visible && !paused) {
			Message m = new Message();
			m.what = 1;
			m.obj = getCreateTime();
			handler.sendMessageDelayed(m, delay);
		}
	}

	/**
	 * 播放下一张
	 */
	private void playNext() {
		if (callback == null) return;

		if (!started || !visible || paused) return;

		//show current
		showCurrent();
		//show next if is valid
		List<GifItem> items = callback.getItems();
		if (items == null || items.size() <= 0) {
			return;
		}
		// Past the end, index wraps to 0, so 3 items play as 0,1,2,0,1,… and a list that shrank
		// between calls is still handled.
		if (index >= items.size()) {
			index = 0;
		}
		GifItem item = items.get(index);
		// An invalid item returns before loadGif, so this call schedules no advance and index
		// stays on that item.
		if (!item.isValid()) return;

		View view = item.getView();
		ImageView img = callback.getImageView(view);
		View coverView = callback.getCoverView(view);
		loadGif(img, coverView, item.getUrl());
		currentItem = item;
		index++;
	}

	/**
	 * 显示当前图片
	 */
	private void showCurrent() {
		if (currentItem == null || !currentItem.isValid()) return;

		View view = currentItem.getView();
		ImageView img = callback.getImageView(view);
		View coverView = callback.getCoverView(view);
		//显示当前图片
		ImageLoader.loadUrl(AppContext.getContext(), currentItem.getKey())
				.placeholder(R.drawable.spash_defualt_bg)
				.error(R.drawable.spash_defualt_bg)
				.into(img);
		//显示封面
		coverView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载Gif，失败时显示默认图片
	 */
	private void loadGif(ImageView img, View coverView, String url) {
		// 无法播放的情况
		if (img == null || StringUtils.isBlank(url)) {
			return;
		}

		// 显示Gif
		RequestOptions option = new RequestOptions().error(R.drawable.spash_defualt_bg).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
		// Using the image already on screen as the placeholder keeps it visible while the GIF
		// downloads, instead of flashing the default background.
		Drawable drawable = img.getDrawable();
		if (drawable != null) {
			option = option.placeholder(drawable);
		} else {
			option = option.placeholder(R.drawable.spash_defualt_bg);
		}
		// Passing SIZE_ORIGINAL to override asks Glide for the GIF at its own pixel size. Both
		// listener methods return false, so Glide still puts the error image or the GIF into img.
		Glide.with(AppContext.getContext()).asGif().load(url)
				.apply(option)
				.listener(new RequestListener<GifDrawable>() {

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
						// 失败后稍等再播下一张，免得全部失败时不停重试
						scheduleNext(2000);
						return false;
					}

					@Override
					public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
						onGifReady(gifDrawable, coverView);
						return false;
					}
				}).into(img);
	}

	/**
	 * Run Handler
	 */
	private static class GifHandler extends Handler {

		/**
		 * Weak references let registered loaders be garbage collected; a message whose loader was
		 * collected finds no match and is dropped.
		 */
		private List<WeakReference<GifImageLoader>> targets = new ArrayList<WeakReference<GifImageLoader>>();

		void register(GifImageLoader c) {
			WeakReference<GifImageLoader> weak = new WeakReference<GifImageLoader>(c);
			targets.add(weak);
		}

		void unregister(GifImageLoader c) {
			WeakReference<GifImageLoader> weak = null;
			for (WeakReference<GifImageLoader> t : targets) {
				if (t.get() != null && t.get().equals(c)) {
					weak = t;
					break;
				}
			}
			if (weak != null)
				targets.remove(weak);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				for (WeakReference<GifImageLoader> w : targets) {
					if (w.get() != null && w.get().getCreateTime().equals(msg.obj)) {
						w.get().playNext();
					}
				}
			}
		}
	}

}
