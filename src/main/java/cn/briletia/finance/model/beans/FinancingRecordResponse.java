/*
 * Wraps a list of FinancingRecord entries, held in new_records, in a serializable response that is
 * compared and hashed on that list alone.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class FinancingRecordResponse implements Serializable {

    private static final long serialVersionUID = 1940213911542252985L;

    private List<FinancingRecord> new_records;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinancingRecordResponse response = (FinancingRecordResponse) o;

        // Null matches only null; otherwise List.equals compares the records in order using
        // FinancingRecord.equals.
        return new_records != null ? new_records.equals(response.new_records) : response.new_records == null;

    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, while an empty list hashes to 1 under the List contract, which
        // agrees with equals treating the two as different.
        return new_records != null ? new_records.hashCode() : 0;
    }

    public List<FinancingRecord> getNew_records() {
        return new_records;
    }

    public void setNew_records(List<FinancingRecord> new_records) {
        this.new_records = new_records;
    }
}
