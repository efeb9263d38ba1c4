/*
 * Serializable wrapper around a list of ItemProduct entries whose equality and hash come from that
 * list.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class YouzhanProductResponse implements Serializable {
    private static final long serialVersionUID = -3242139905252366401L;
    private List<ItemProduct> product;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YouzhanProductResponse that = (YouzhanProductResponse) o;

        // Compares the stored field rather than the getter, so an instance with a null list is not
        // equal to one holding an empty list.
        return product != null ? product.equals(that.product) : that.product == null;
    }

    public List<ItemProduct> getProduct() {
        // A null field yields the shared immutable empty list, so callers can iterate without a
        // null check but cannot add to that result.
        return product == null ? Collections.<ItemProduct>emptyList() : product;
    }

    @Override
    public int hashCode() {
        return product != null ? product.hashCode() : 0;
    }

    public void setProduct(List<ItemProduct> product) {
        this.product = product;
    }
}
