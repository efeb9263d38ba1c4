/*
 * Wraps an array of UserRollNum, and its equality and hash depend on the elements rather than on
 * the array reference.
 */
package cn.briletia.martin.model.beans.roll;

import java.io.Serializable;
import java.util.Arrays;

public class UserRollNumList implements Serializable {
	private static final long serialVersionUID = 4535992086523599020L;
	private UserRollNum[] roll_nums;

	public UserRollNum[] getRoll_nums() {
		return roll_nums;
	}

	public void setRoll_nums(UserRollNum[] roll_nums) {
		this.roll_nums = roll_nums;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UserRollNumList that = (UserRollNumList) o;

		// Compares element by element in order using UserRollNum.equals, so the same records in a
		// different order are unequal; two null arrays are equal.
		return Arrays.equals(roll_nums, that.roll_nums);

	}

	@Override
	public int hashCode() {
		// A null array hashes to 0, consistent with equals treating two null arrays as equal.
		return roll_nums != null ? Arrays.hashCode(roll_nums) : 0;
	}
}
