/*
 * A ReadWriteList in which removing by index does not shift elements. The slot is overwritten with
 * a sentinel object given at construction, and get maps that sentinel back to null, so indices
 * stay stable.
 */
package cn.briletia.common.collection;

public class PersistList<E> extends ReadWriteList<E>{
	
	private final E NULL;

	public PersistList(E nullObject){
		super();
		this.NULL = nullObject;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		mRLock.lock();
		try{
			// An out-of-range index returns null instead of throwing.
			if (index < 0 || index >= size()){
				return null;
			}

			Object o = super.get(index);
			return o != NULL ? (E)o: null;
		}finally{
			mRLock.unlock();
		}
	}
	
	/**
	 * 获得真实size（非空值个数）
	 */
	public int realSize(){
		// Counts slots holding neither null nor the sentinel, scanning a copy taken under the read
		// lock.
		int c = 0;
		mRLock.lock();
		int size = super.size();
		Object[] arr = new Object[size];
		super.toArray(arr);
		mRLock.unlock();
		
		for(int i = 0; i < size; i++){
			if(arr[i] == null || arr[i] == NULL)
				c++;
		}
		
		return size - c;
	}

	@Override
	public E remove(int index) {
		return set(index, null);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public E set(int index, E object){
		if(object == null)
			object = NULL;
		
		mWLock.lock();
		Object o;
		try{
			o = (index >= 0 && index < size()) ? super.set(index, object) : null;
		}finally{
			mWLock.unlock();
		}
		
		return (E)o;
	}
}
