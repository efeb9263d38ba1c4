/*
 * Stores orders in the orders table tagged with their order group and the account that owned them,
 * and reloads all rows grouped by user. toContentValues supplies the order type and current
 * account key for writes through the base DAO. loadOrdersByUser reads every row back with readBean
 * into per-user sets sorted by creation time.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.OrderCache;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OrderDao extends BaseBeanDao<Order> {
	
	/**
	 * This schema has no primary key or unique constraint.
	 */
	public static AppDatabase.TableDefinition CREATE_TABLE_SQL = new AppDatabase.TableDefinition("orders", 
			"CREATE TABLE orders" + "(_ordertype TEXT, " + "_username TEXT, " + "_data TEXT)");
	

	public OrderDao(Context context) {
		super(context);
	}
	
	@Override
	protected Class<Order> getBeanClass() {
		return Order.class;
	}
	
	@Override
	protected ContentValues toContentValues(Order bean) {
		ContentValues bean2content = new ContentValues();
		bean2content.put("_ordertype", bean.getOrder_group().getValue());
		// The user column records the account active at write time, not a field of the order.
		bean2content.put("_username", AccountManager.getInstance().getAccountKey());
		return bean2content;
	}

	public Map<String, Set<Order>> loadOrdersByUser() {
		String[] columns = new String[] { "_ordertype", "_username", "_data" };
		Map<String, Set<Order>> ordersMap = new HashMap<String, Set<Order>>();
		Cursor cursor = null;
		try {
			cursor = this.getDatabase().query("orders", columns, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String user = cursor.getString(cursor.getColumnIndex("_username"));
				Set<Order> orders = ordersMap.get(user);
				if (orders == null) {
					// The TreeSet orders by creation time and treats orders the comparator ranks
					// equal as one, keeping only the first of them.
					orders = new TreeSet<Order>(OrderCache.CREATE_TIME_COMPARATOR);
					ordersMap.put(user, orders);
				}
				orders.add(this.readBean(cursor));
			}
		} catch (Exception e) {
			// On failure the error is logged and whatever map was built so far is returned.
			Log.i("DBHandler", "query orders failed." , e);
		} finally {
			if (cursor != null) {
				try {
					// A close failure is ignored so the map is still returned.
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return ordersMap;
	}

	@Override
	protected String getTableName() {
		return "orders";
	}
}
