/*
 * Single-method contract that lets the loaders empty a list's data source.
 */
package cn.briletia.martin.widget.pageable.binder;

public interface AdapterItemListener<T> {
	/**
	 * 从数据集合中移除所有项目
	 */
	void clearData();

}
