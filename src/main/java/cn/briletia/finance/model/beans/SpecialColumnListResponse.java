/*
 * Wraps the list of columns from one response; its equality and hash come straight from the List.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class SpecialColumnListResponse implements Serializable {
    private List<SpecialColumn> special_columns;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpecialColumnListResponse that = (SpecialColumnListResponse) o;

        // List.equals compares element by element in order, so the same columns in another order
        // do not match; a null list equals only null and hashes to 0.
        return special_columns != null ? special_columns.equals(that.special_columns) : that.special_columns == null;

    }

    @Override
    public int hashCode() {
        return special_columns != null ? special_columns.hashCode() : 0;
    }

    public List<SpecialColumn> getSpecial_columns() {
        return special_columns;
    }

    public void setSpecial_columns(List<SpecialColumn> special_columns) {
        this.special_columns = special_columns;
    }

}
