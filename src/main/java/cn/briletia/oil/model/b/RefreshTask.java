/*
 * Package-private Runnable whose run method does nothing.
 */
package cn.briletia.oil.model.b;

class RefreshTask implements Runnable {

	@Override
	public void run() {
	}
}
