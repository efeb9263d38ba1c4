package cn.briletia.martin.mvp.quote;

import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Orders dealers by vendor price, lowest first.
 */
public class PriceComparator implements Comparator<CarQuoteDealer> {
    @Override
    public int compare(CarQuoteDealer s, CarQuoteDealer t1) {
        double discountPriceLeft = s.getVendor_price();
        double discountPriceRight = t1.getVendor_price();

        // Compares the exact BigDecimal values of the prices to give -1, 0 or 1.
        return new BigDecimal(discountPriceLeft).compareTo(new BigDecimal(discountPriceRight));
    }
}
