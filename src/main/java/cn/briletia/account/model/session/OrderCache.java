/*
 * Caches orders per account key and, for the current account only, indexed by order group. Every
 * group set is a TreeSet ordered newest-first by CREATE_TIME_COMPARATOR. onLoad loads all stored
 * orders and builds the group index, and each UserPairEvent rebuilds that index for the new
 * account. addOrders merges a response into its group and into the account's set, then writes the
 * group to OrderDao on the calling worker thread.
 */
package cn.briletia.account.model.session;

import androidx.annotation.WorkerThread;

import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderResp;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.common.AppContext;
import cn.briletia.martin.cache.CacheRepository;
import app.db.OrderDao;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderCache extends CacheRepository {
    private static class OrderCacheHolder {
        static OrderCache INSTANCE = new OrderCache();
    }

    public static OrderCache getInstance() {
        return OrderCacheHolder.INSTANCE;
    }

    private Map<String, Set<Order>> ordersByUser = new HashMap<>();
    /**
     * This maps group value to that group's orders, for the current account only.
     */
    private Map<Integer, Set<Order>> ordersByGroup = new HashMap<>();
    private OrderDao database = new OrderDao(AppContext.getContext());

    /**
     * Newest first by create time, then by order id. A TreeSet with this comparator treats only
     * orders with equal create time and equal id as duplicates and keeps one of them.
     */
    public static final Comparator<Order> CREATE_TIME_COMPARATOR = new Comparator<Order>() {
        @Override
        public int compare(Order o1, Order o2) {
            // Example: create times 100 and 200 put the 200 order first. On a tie, ids compare as
            // strings, so id 10 sorts before id 9.
            int diff = o2.getCreate_time() - o1.getCreate_time();
            return diff != 0 ? diff : String.valueOf(o1.getOrder_id()).compareTo(String.valueOf(o2.getOrder_id()));
        }
    };

    private OrderCache() {

    }

    private void rebuildGroupIndex() {
        String userKey = AccountManager.getInstance().getAccountKey();
        // The index is cleared before regrouping, so a new account with no stored orders ends with
        // an empty index.
        ordersByGroup.clear();
        Set<Order> orders = ordersByUser.get(userKey);
        if (orders != null) {
            for (Order order : orders) {
                Set<Order> orderGroup = ordersByGroup.get(order.getOrder_group().getValue());
                if (orderGroup == null) {
                    orderGroup = new TreeSet<>(CREATE_TIME_COMPARATOR);
                    ordersByGroup.put(order.getOrder_group().getValue(), orderGroup);
                }
                orderGroup.add(order);
            }
        }


    }

    @Override
    protected void onLoad() {
        ordersByUser.putAll(database.loadOrdersByUser());
        rebuildGroupIndex();
        EventBus.getDefault().register(this);
    }

    @WorkerThread
    public void addOrders(OrderResp orderResp) {
        // A null response, or one with no orders, changes nothing and writes nothing.
        if (orderResp == null || orderResp.getOrders() == null || orderResp.getOrders().isEmpty()) {
            return;
        }

        Set<Order> orderGroup = ordersByGroup.get(orderResp.getOrder_group().getValue());
        if (orderGroup == null) {
            orderGroup = new TreeSet<>(CREATE_TIME_COMPARATOR);
            ordersByGroup.put(orderResp.getOrder_group().getValue(), orderGroup);
        }

        orderGroup.addAll(orderResp.getOrders());

        Set<Order> orders = ordersByUser.get(AccountManager.getInstance().getAccountKey());
        if (orders == null) {
            orders = new TreeSet<>(CREATE_TIME_COMPARATOR);
            ordersByUser.put(AccountManager.getInstance().getAccountKey(), orders);
        }

        // The whole group set, including earlier orders, is merged into the account's set and
        // inserted into the database.
        orders.addAll(orderGroup);

        database.insertList(new ArrayList<>(orderGroup));
    }

    public List<Order> getOrdersByGroup(OrderGroup orderGroup) {
        // This returns a copy, so callers cannot change the cache. An unknown group gives an empty
        // list.
        List<Order> result = new ArrayList<>();
        if (ordersByGroup.get(orderGroup.getValue()) != null) {
            result.addAll(ordersByGroup.get(orderGroup.getValue()));
        }
        return result;
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event){
        rebuildGroupIndex();
    }
}
