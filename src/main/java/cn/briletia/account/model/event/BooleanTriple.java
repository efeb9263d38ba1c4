/*
 * Immutable holder for three boolean values, exposed as public final fields and set once by the
 * constructor.
 */
package cn.briletia.account.model.event;

public class BooleanTriple {

	public final boolean first;
	public final boolean second;
	public final boolean third;

	public BooleanTriple(boolean first, boolean second, boolean third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
