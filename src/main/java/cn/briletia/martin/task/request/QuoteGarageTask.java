package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.database.CarQuoteGarageTable;
import cn.briletia.martin.model.json.carquoter.QuoteGarageResp;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

/**
 * Loads one page of the quote garage and merges it into the signed-in user's garage table.
 */
public class QuoteGarageTask extends ApiTask {
    private int pageIndex;
    private int pageSize;
    private boolean refresh;
    private QuoteGarageResp garage;

    public QuoteGarageTask(Context context, int pageIndex, int pageSize, boolean refresh) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.refresh = refresh;
        setCancelable(false);
        setShowSuccessToast(false);
        setShowProgress(true);
    }

    @Override
    protected Object request() throws CustomException {
        garage = (QuoteGarageResp) CachedRequests.loadRequest(ApiRequests.getCarQuoteVehicles(pageIndex, pageSize));

        // A refresh replaces the stored vehicles instead of adding to them.
        CarQuoteGarageTable table = new CarQuoteGarageTable(context);
        if (refresh) {
            table.clearUserGarage();
        }

        // An empty page leaves the table unchanged, apart from the clear done on refresh.
        if (garage != null && !garage.getVehicles().isEmpty()) {
            table.insertList(garage.getVehicles());
        }

        return 1;
    }

    /**
     * Never returns null; it falls back to an empty response when the request failed.
     */
    public QuoteGarageResp getGarage() {
        if (garage == null) {
            garage = new QuoteGarageResp();
        }

        return garage;
    }
}
