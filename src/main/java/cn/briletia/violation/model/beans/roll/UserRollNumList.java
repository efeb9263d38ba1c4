/*
 * Wraps an array of UserRollNum and compares by content: Arrays.equals and Arrays.hashCode go
 * element by element, in order, through each record's equals and hashCode. A reordered array is
 * unequal, and a null array hashes to 0.
 */
package cn.briletia.violation.model.beans.roll;

import java.io.Serializable;
import java.util.Arrays;

public class UserRollNumList implements Serializable {

    private static final long serialVersionUID = 4535992086523599020L;

    /**
     * 用户摇号列表
     */
    private UserRollNum[] roll_nums;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserRollNumList that = (UserRollNumList) o;

        return Arrays.equals(roll_nums, that.roll_nums);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(roll_nums);
    }

    /**
     * Returns the stored array itself, so element changes made through it alter this list's equals
     * and hashCode.
     */
    public UserRollNum[] getRoll_nums() {
        return roll_nums;
    }

    public void setRoll_nums(UserRollNum[] roll_nums) {
        this.roll_nums = roll_nums;
    }
}
