/*
 * A dialog whose content is a `GoodsCardPanel` showing one product. The nested `Builder` collects
 * a context, an activity class and either an alias or a numeric id. Its `build` method returns
 * nothing: it hands itself to a `GoodsDetailLoader` and starts it. The dialog constructor takes
 * that `Builder`. The panel field stays null until `createContentView` has run, so `loadGoods` and
 * `show` need that call to happen first.
 */
package com.youzan.sdk.plugins.goods;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.youzan.sdk.hybrid.internal.BaseDialog;
import com.youzan.sdk.hybrid.internal.GoodsCardData;
import com.youzan.sdk.hybrid.internal.GoodsCardListener;
import com.youzan.sdk.hybrid.internal.GoodsCardPanel;
import com.youzan.sdk.hybrid.internal.GoodsDetailLoader;
import com.youzan.sdk.hybrid.internal.vehicle;
import com.youzan.sdk.model.goods.GoodsDetailModel;

/**
 * 商品卡片的弹出菜单
 */
public class GoodsCardDialog extends BaseDialog {

	/**
	 * 商品卡片展示的面板
	 */
	private GoodsCardPanel panel;

	/**
	 * dialog 构造内容定义
	 */
	public static class Builder {

		final Context mContext;

		Class<? extends Activity> activityClass;

		String alias;

		long numIid;

		public Callback callback;

		/**
		 * @param context 上下文
		 * @param activityClass 关联的打开页面Class
		 */
		public Builder(Context context, Class<? extends Activity> activityClass) {
			mContext = context;
			this.activityClass = activityClass;
		}

		/**
		 * @param alias 商品的别名
		 * @return this
		 */
		public Builder setAlias(String alias) {
			this.alias = alias;
			return this;
		}
		/**
		 * @param numIid 商品的ID
		 * @return this
		 */
		public Builder setNumIid(long numIid) {
			this.numIid = numIid;
			return this;
		}

		/**
		 * @param callback Goods展示的回调
		 */
		public void build(Callback callback) {
			// The callback is stored on the builder before the loader starts, because the loader
			// receives the builder below and can only reach the callback through it.
			this.callback = callback;
			GoodsDetailLoader loader;
			// The alias wins whenever it is non-empty. The id is used only for a null or empty
			// alias. For example, alias "" with id 42 loads by 42, and a builder with neither set
			// loads by the default id 0.
			if(TextUtils.isEmpty(this.alias)) {
				loader = new GoodsDetailLoader(mContext, numIid);
			} else {
				loader = new GoodsDetailLoader(mContext, this.alias);
			}
			loader.setBuilder(this);
			loader.start();
		}

	}

	/**
	 * 使用builder来创建对象
	 * @param builder dialog 构造内容定义
	 */
	public GoodsCardDialog(Builder builder) {
		super(builder.mContext);
		this.builder = builder;
	}

	private final Builder builder;

	/**
	 * 将商品数据交给面板展示
	 * @param data 商品数据
	 * @param cardData 卡片数据
	 * @param listener 回调
	 * @param holder 加载状态面板
	 * @param fromCache 是否获取缓存
	 */
	public void loadGoods(GoodsDetailModel data, GoodsCardData cardData, GoodsCardListener listener, vehicle holder, boolean fromCache) {
		// Binding is delegated to the panel as is, so this throws if `createContentView` has not
		// yet created the panel.
		panel.bind(data, cardData, listener, holder, fromCache);
	}

	@Override
	protected View createContentView(Context context) {
		panel = new GoodsCardPanel(context);
		panel.setPanelColor(Color.WHITE);
		// Passing the dialog itself as the close listener means `BaseDialog` must implement the
		// listener type the panel expects.
		panel.setOnCloseListener(this);
		return panel;
	}

	@Override
	public final void show() {
		panel.setMode(3);
		panel.setActivityHolder(builder.activityClass);
		super.show();
	}

}
