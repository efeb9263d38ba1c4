/*
 * A LinkedHashMap whose methods take a ReentrantReadWriteLock: put, putAll, remove and clear lock
 * for writing, and lookups and views lock for reading. mAccessOrder records whether the map was
 * built in access order, which decides which lock get uses. Key, entry and value views are
 * returned after the lock is released, so callers iterating them must hold getReadLock()
 * themselves.
 */
package cn.briletia.common.collection;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteMap<K, V> extends LinkedHashMap<K, V>{
	private ReadWriteLock mLock = new ReentrantReadWriteLock();
	private Lock mReadLock = mLock.readLock(), mWriteLock = mLock.writeLock();
	/**
	 * Only the three-argument constructor sets this; every other constructor leaves it false,
	 * giving insertion order.
	 */
	private boolean mAccessOrder;
	
	public ReadWriteMap() {
		super();
	}

	public ReadWriteMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public ReadWriteMap(int capacity) {
		super(capacity);
	}

	public ReadWriteMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	public ReadWriteMap(int capacity, float loadFactor, boolean order) {
		super(capacity, loadFactor, order);
		mAccessOrder = order;
	}
	
	@Override
	public void clear() {
		mWriteLock.lock();
		super.clear();
		mWriteLock.unlock();
	}
	
	@Override
	public boolean containsKey(Object key) {
		mReadLock.lock();
		boolean b = super.containsKey(key);
		mReadLock.unlock();
		
		return b;
	}
	
	@Override
	public boolean containsValue(Object value) {
		mReadLock.lock();
		boolean b = super.containsValue(value);
		mReadLock.unlock();
		
		return b;
	}
	
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		mReadLock.lock();
		Set<java.util.Map.Entry<K, V>> set = super.entrySet();
		mReadLock.unlock();
		
		return set;
	}
	
	@Override
	public V get(Object key) {
		// With access order enabled, get reorders entries, which is a structural change, so it
		// takes the write lock.
		Lock lock = mAccessOrder ? mWriteLock : mReadLock;
		lock.lock();
		V value = super.get(key);
		lock.unlock();
		
		return value;
	}
	
	/**
	 * 获取读锁
	 */
	public Lock getReadLock(){
		// A thread holding this read lock must not call get on an access-ordered map, because get
		// would then wait for the write lock, which a read-lock holder cannot acquire.
		return mReadLock;
	}
	
	/**
	 * 获取写锁
	 */
	public Lock getWriteLock(){
		return mWriteLock;
	}

	@Override
	public Set<K> keySet() {
		mReadLock.lock();
		Set<K> set = super.keySet();
		mReadLock.unlock();
		
		return set;
	}
	
	/**
	 * In access order, a put of an existing key also moves that key to the end, and the write lock
	 * covers this.
	 */
	@Override
	public V put(K key, V value) {
		mWriteLock.lock();
		V v = super.put(key, value);
		mWriteLock.unlock();
		
		return v;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> datas) {
		mWriteLock.lock();
		super.putAll(datas);
		mWriteLock.unlock();
	}
	
	@Override
	public V remove(Object key) {
		mWriteLock.lock();
		V value = super.remove(key);
		mWriteLock.unlock();
		
		return value;
	}
	
	@Override
	public int size() {
		mReadLock.lock();
		int size =  super.size();
		mReadLock.unlock();
		
		return size;
	}
	
	@Override
	public Collection<V> values() {
		mReadLock.lock();
		Collection<V> values = super.values();
		mReadLock.unlock();
		
		return values;
	}
}
