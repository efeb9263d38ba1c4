/*
 * Sorts dealers by vendor price, lowest first; for example, 98000 sorts before 120000, and equal
 * prices compare as 0 because BigDecimal holds each double's exact value.
 */
package cn.briletia.martin.mvp.quote;

import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;

import java.math.BigDecimal;
import java.util.Comparator;

public class PriceComparator implements Comparator<CarQuoteDealer> {
    @Override
    public int compare(CarQuoteDealer left, CarQuoteDealer right) {
        double discountPriceLeft = left.getVendor_price();
        double discountPriceRight = right.getVendor_price();

        return new BigDecimal(discountPriceLeft).compareTo(new BigDecimal(discountPriceRight));
    }
}
