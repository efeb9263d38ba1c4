/*
 * Shows the result of a driving-licence points check in one inflated layout. onViewInflated binds
 * the views, and then showResult picks one of five display paths from the response status. Each
 * path only makes its own views visible and sets their text; no path hides anything, so the
 * layout's default visibility decides what else appears. showResult must run after inflation,
 * because the view fields are null until onViewInflated assigns them.
 */
package cn.briletia.violation.activity.pay;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.violation.model.beans.violation.vio.QueryDrivingLicenseResponse;

public class DeductPointsView extends BaseView {
    private TextView titleView, pointsText, messageText, reasonText;
    private ImageView errorIcon;
    private LinearLayout pointsLayout, reasonLayout;


    /**
     * BAD status: the title says payment is refused, and the points box shows the points already
     * accumulated in the current cycle. The message text is left untouched.
     */
    private void showBadStatus(QueryDrivingLicenseResponse dl) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("抱歉，无法办理扣分违章\n您的驾驶证在当前记分周期已累计");
        pointsLayout.setVisibility(View.VISIBLE);
        pointsText.setText(dl.getCurrent_points() + "");
    }

    /**
     * ERROR status: the server's error message is rendered as HTML under an error icon. The points
     * box stays at its layout default.
     */
    private void showErrorMessage(QueryDrivingLicenseResponse dl) {
        errorIcon.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(Html.fromHtml(dl.getError_message()));
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * FAIL status: licence data could not be fetched, so only the points this payment needs are
     * shown, inside a warning that a failed deduction is refunded.
     */
    private void showNeedPoints(QueryDrivingLicenseResponse dl) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setText(Html.fromHtml("暂未获取到您的驾驶证信息<br/>本次缴费需要<font color='#ff5a5a'>" + dl.getNeed_points() + "分</font><br/>继续提交<font color='#ff5a5a'>请确保驾驶证分数够用</font><br/>如果扣分不成功则会退款"));
    }

    /**
     * OK status: the points box shows the points this payment will deduct. The message shows the
     * projected cycle total, current plus needed; for example, 3 current and 6 needed shows 9. The
     * reason row appears only for a non-blank extra.
     */
    private void showOkResult(QueryDrivingLicenseResponse dl, String extra) {
        pointsLayout.setVisibility(View.VISIBLE);
        pointsText.setText(dl.getNeed_points() + "");

        messageText.setVisibility(View.VISIBLE);
        String totalPoints = String.valueOf(dl.getCurrent_points() + dl.getNeed_points());
        messageText.setText(Html.fromHtml("办理成功后<br/>您的驾驶证当前记分周期将累计至<font color='#ff5a5a'>" + totalPoints + "分</font>"));
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);

        if (StringUtils.isNotBlank(extra)) {
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(extra);
        }
    }

    /**
     * INSUFFICIENT status: the title and points box show the points to be deducted, and the
     * message quotes the points left. This is the only path that left-aligns the message, because
     * its text is a long paragraph.
     */
    private void showInsufficientPoints(QueryDrivingLicenseResponse dl) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("本次缴费将扣");
        pointsLayout.setVisibility(View.VISIBLE);
        pointsText.setText(dl.getNeed_points() + "");

        messageText.setVisibility(View.VISIBLE);
        messageText.setText(Html.fromHtml("因办理后驾驶证在当前记分周期将低于2分(剩余<font color='#ff5a5a'>" + dl.getLeft_points() + "分</font>)，故本次将无法办理。请减少已选扣分违章数量，再次提交"));
        messageText.setGravity(Gravity.LEFT);
    }

    @Override protected void onViewInflated() {
        titleView = findViewById2(R.id.tv_points_title);
        pointsLayout = findViewById2(R.id.layout_points);
        pointsText = findViewById2(R.id.tv_points);
        errorIcon = findViewById2(R.id.iv_error_icon);
        messageText = findViewById2(R.id.tv_message);
        reasonLayout = findViewById2(R.id.layout_reason);
        reasonText = findViewById2(R.id.tv_reason);
    }

    /**
     * A null response does nothing. A status outside the five cases also shows nothing, because
     * the switch has no default branch.
     */
    public void showResult(QueryDrivingLicenseResponse dl, String extra) {
        if (dl == null) {
            return;
        }
        switch (dl.getStatus()) {
            case OK:
                showOkResult(dl, extra);
                break;
            case BAD:
                showBadStatus(dl);
                break;
            case INSUFFICIENT:
                showInsufficientPoints(dl);
                break;
            case ERROR:
                showErrorMessage(dl);
                break;
            case FAIL:
                showNeedPoints(dl);
                break;
        }
    }

    @Override public int getLayoutId2() {
        return R.layout.layout_deduct_points;
    }

}
