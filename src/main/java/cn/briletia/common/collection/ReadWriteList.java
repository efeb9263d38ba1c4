/*
 * An ArrayList whose methods take a ReentrantReadWriteLock: mutators lock for writing and queries
 * lock for reading. Every constructor calls init, so mRLock and mWLock are set before any subclass
 * uses them. readLock and writeLock expose the locks so callers can hold one across compound
 * operations.
 */
package cn.briletia.common.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteList<E> extends ArrayList<E>{
	private ReadWriteLock mLock;
	/**
	 * Protected so that subclasses such as PersistList can lock around their own bounds checks.
	 */
	protected Lock mRLock, mWLock;

	public ReadWriteList(){
		init();
	}
	
	public ReadWriteList(int capacity){
		super(capacity);
		init();
	}
	
	public ReadWriteList(Collection<? extends E> collection){
		super(collection);
		init();
	}
	
	private void init(){
		mLock = new ReentrantReadWriteLock();
		mRLock = mLock.readLock();
		mWLock = mLock.writeLock();
	}
	
	@Override
	public void add(int index, E object) {
		mWLock.lock();
		// If super.add throws, the finally block still releases the write lock.
		try{
			super.add(index, object);
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public boolean add(E object) {
		mWLock.lock();
		try{
			return super.add(object);
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		mWLock.lock();
		try{
			return super.addAll(index, collection);
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		mWLock.lock();
		try{
			return super.addAll(collection);
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public void clear() {
		mWLock.lock();
		try{
			super.clear();
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public boolean equals(Object o) {
		mRLock.lock();
		try{
			return super.equals(o);
		}finally{
			mRLock.unlock();
		}
	}
	
	@Override
	public E get(int index) {
		mRLock.lock();
		try{
			return super.get(index);
		}finally{
			mRLock.unlock();
		}
	}
	
	@Override
	public int hashCode() {
		mRLock.lock();
		try{
			return super.hashCode();
		}finally{
			mRLock.unlock();
		}
	}

	@Override
	public int indexOf(Object o) {
		mRLock.lock();
		// Copies the elements into an array under the read lock, then scans the copy unlocked, so
		// the result describes the list as it was at the moment of the copy.
		int size = super.size();
		Object[] arr = new Object[size]; 
		super.toArray(arr);
		mRLock.unlock();
		
		if(o != null){
			for(int i = 0; i < size; i++){
				if(o.equals(arr[i]))
					return i;
			}
		} else{
			for(int i = 0; i < size; i++){
				if(arr[i] == null)
					return i;
			}
		}
		
		return -1;
	}

	@Override
	public boolean isEmpty() {
		mRLock.lock();
		try{
			return super.isEmpty();
		}finally{
			mRLock.unlock();
		}
	}

	@Override
	public int lastIndexOf(Object o) {
		mRLock.lock();
		// Uses the same copy-then-scan approach as indexOf, searching from the end so the highest
		// matching index wins.
		int size = super.size();
		Object[] arr = new Object[size]; 
		super.toArray(arr);
		mRLock.unlock();
		
		if(o != null){
			for(int i = size - 1; i >= 0; i--){
				if(o.equals(arr[i]))
					return i;
			}
		} else{
			for(int i = size - 1; i >= 0; i--){
				if(arr[i] == null)
					return i;
			}
		}
		
		return -1;
	}

	@Override
	public ListIterator<E> listIterator() {
		// The iterator is created under the read lock but used after the lock is released; hold
		// readLock() while iterating.
		mRLock.lock();
		try{
			return super.listIterator();
		}finally{
			mRLock.unlock();
		}
	}
	
	@Override
	public ListIterator<E> listIterator(int location) {
		mRLock.lock();
		try{
			return super.listIterator(location);
		}finally{
			mRLock.unlock();
		}
	}
	
	/**
	 * 获取读锁
	 * */
	public Lock readLock(){
		// Callers lock this around multi-step reads, e.g. size() then get(i), so no writer changes
		// the list between them; the lock is reentrant, so the inner calls still succeed.
		return mRLock;
	}

	@Override
	public E remove(int index) {
		mWLock.lock();
		try{
			return super.remove(index);
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public E set(int index, E object) {
		mWLock.lock();
		try{
			return super.set(index, object);
		}finally{
			mWLock.unlock();
		}
	}

	@Override
	public int size() {
		mRLock.lock();
		try{
			return super.size();
		}finally{
			mRLock.unlock();
		}
	}

	@Override
	public List<E> subList(int start, int end) {
		// The view is returned after the read lock is released; hold a lock from readLock() or
		// writeLock() while using it.
		mRLock.lock();
		try{
			return super.subList(start, end);
		}finally{
			mRLock.unlock();
		}
	}

	/**
	 * 获取写锁
	 */
	public Lock writeLock(){
		return mWLock;
	}
}
