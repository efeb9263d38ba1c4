/*
 * Feeds a ViewPager with one LicensePointsCard per driver license. Each card is cached by the
 * license row id, so the same card view is reused whenever its page is built again. setLicenses
 * copies the list and triggers a refresh; because getItemPosition reports POSITION_NONE for every
 * page, each page is then destroyed and rebuilt from the cache. A card shows the license data when
 * status is above zero and either equals 1 or has a nonzero last success time; otherwise the card
 * is reset. updateLicense, setAdGroup and getScrollView reach cards through the same row-id map,
 * and do nothing or return null for a license whose card has not been built yet.
 */
package app.violation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;

import app.license.view.LicensePointsCard;
import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverLicensePagerAdapter extends PagerAdapter {

    private Context context;

    private DriverLicense getLicense(int position) {
        return this.licenses.get(position);
    }

    private List<DriverLicense> licenses = new ArrayList<>();

    /**
     * Keyed by row id, not position. Entries are never removed, so a card survives destroyItem and
     * keeps its state for reuse.
     */
    private Map<Integer, LicensePointsCard> holders = new HashMap<>();

    /**
     * Handed to a card only when the card is created, so a later change reaches only cards built
     * after it.
     */
    LicensePointsCard.DriverLicenseCardListener callback;

    public DriverLicensePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The card stays in holders and is attached again by
        // instantiateItem.
        container.removeView((View) object);
    }

    public void destroyHolders() {
        // Hides the update status on every cached card. The map itself is left as it is.
        for (Map.Entry<Integer, LicensePointsCard> entry : holders.entrySet()) {
            LicensePointsCard holder = entry.getValue();
            if (holder != null) {
                holder.hideUpdateStatus();
            }
        }
    }


    @Override
    public int getCount() {
        return licenses == null ? 0 : licenses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        DriverLicense license = getLicense(position);
        if (StringUtils.isNotBlank(license.getRemark())) {
            return license.getRemark();
        }
        String licenseId = license.getDriver_license_id();
        // Masks the id down to its first three and last four characters, e.g. "ABC1234567" gives
        // "ABC***4567".
        return licenseId.substring(0, 3) + "***" + licenseId.substring(licenseId.length() - 4);
    }

    public ScrollView getScrollView(int position) {
        // An out-of-range position, a missing card, or a card whose root is not a ScrollView
        // yields null.
        if (position < 0 || position >= licenses.size()) {
            return null;
        }
        int rowId = licenses.get(position).getRow_id();
        BaseView card = holders.get(rowId);
        if (card != null && card.getRootView() instanceof ScrollView) {
            return (ScrollView) card.getRootView();
        }
        return null;
    }

    public void updateLicense(DriverLicense license, boolean success) {
        if (license == null) {
            return;
        }

        LicensePointsCard holder = holders.get(license.getRow_id());
        if (holder == null) {
            return;
        }


        // Example: status 1 binds regardless of time, status 2 binds only with a nonzero last
        // success time, and status 0 or below always resets.
        if (license.getStatus() > 0 && (license.getStatus() == 1 || license.getLast_success_time() != 0)) {
            holder.bindLicense(license);
        } else {
            resetHolder(license);
        }

        // On success, the status shows as succeeded only when status equals 1, together with the
        // license message and time. On failure, one of two texts is chosen by whether an earlier
        // success time exists, and that time is passed along, or 0 when there is none.
        if (success) {
            holder.showUpdateStatus(license.getStatus() == 1, license.getMsg(), license.getLast_success_time());
        } else {
            if (license.getLast_success_time() == 0) {
                holder.showUpdateStatus(false, "\u67E5\u8BE2\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8BBE\u7F6E", 0);
            } else {
                holder.showUpdateStatus(false, "\u67E5\u8BE2\u5931\u8D25", license.getLast_success_time());
            }
        }


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DriverLicense license = getLicense(position);

        // Reuses the cached card for this row id when one exists. Otherwise it creates, inflates,
        // wires and resets a card and caches it.
        LicensePointsCard holder = holders.get(license.getRow_id());
        if (holder == null) {
            holder = new LicensePointsCard(context);
            holder.onCreateView(LayoutInflater.from(AppContext.getContext()), null);
            holder.setListener(this.callback);
            holder.resetView();
            holders.put(license.getRow_id(), holder);
        }

        // Applies the same rule as updateLicense, written negated: the card is reset unless status
        // > 0 and (status == 1 or last success time != 0).
        if (!(license.getStatus() > 0) || !(license.getStatus() == 1 || license.getLast_success_time() != 0)) {
            resetHolder(license);
        } else {
            holder.bindLicense(license);
        }

        // The root view is both attached and returned, so isViewFromObject can match the page by
        // identity.
        container.addView(holder.getRootView());

        return holder.getRootView();
    }

    public void setAdGroup(DriverLicense license, SatelLinkAdGroup adGroup) {
        LicensePointsCard holder = holders.get(license.getRow_id());
        if (holder == null) {
            return;
        }
        holder.showAd(adGroup);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public void resetHolder(DriverLicense license) {
        LicensePointsCard holder = holders.get(license.getRow_id());
        if (holder == null) {
            return;
        }
        holder.resetView();
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setLicenses(List<DriverLicense> licenses, LicensePointsCard.DriverLicenseCardListener listener) {
        // A null or empty list leaves the previous licenses and listener in place, yet the refresh
        // below still runs.
        if (licenses != null && licenses.size() > 0) {
            this.licenses.clear();
            this.licenses.addAll(licenses);
            this.callback = listener;
        }
        notifyDataSetChanged();
    }

}
