/*
 * Lists coupons for a set of violation tickets and prices the selection. The ticket list and
 * vehicle id come from intent extras, and createTask queries coupons by vehicle id and violation
 * ids. The total fee sums fines and service fees, and both the payable amount and the savings text
 * subtract the selected coupon's discount. Picking a coupon returns the given intent as an OK
 * result and closes the screen.
 */
package cn.briletia.martin.activity.life;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.martin.model.json.Coupon;
import cn.briletia.martin.model.json.ViolationTicket;
import cn.briletia.martin.task.restful.CouponQueryTask;
import cn.briletia.martin.util.StringUtils2;

import java.util.ArrayList;

public class ViolationCouponActivity extends CouponListActivity
{
  private ArrayList<ViolationTicket> selectedTickets;
  private int vehicleId;

  private void readIntentExtras()
  {
    this.selectedTickets = ((ArrayList)getIntent().getSerializableExtra("extra_violation_tickets"));
    this.vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
  }

  /**
   * Sums the ticket service fees. An empty list gives 0.0.
   */
  private double sumServiceFee()
  {
    double total = 0.0D;
    for (ViolationTicket ticket : this.selectedTickets)
      total = ticket.getService_fee() + total;
    return total;
  }

  private double sumViolationFine()
  {
    double total = 0.0D;
    for (ViolationTicket ticket : this.selectedTickets)
      total = ticket.getViolation_fine() + total;
    return total;
  }

  @Override
  protected CouponListTask createTask()
  {
    // Reads the extras itself, so the ticket list is set at whatever point the base class calls
    // this method.
    readIntentExtras();
    // One violation id per ticket, in list order.
    int[] violationIds = new int[this.selectedTickets.size()];
    for (int i = 0; i < this.selectedTickets.size(); i++)
      violationIds[i] = this.selectedTickets.get(i).getViolation_id();
    CouponQueryTask task = new CouponQueryTask(this, this.vehicleId, violationIds);
    task.setShowErrorMessage(true);
    task.setShowProgress(true);
    return task;
  }

  @Override
  protected double getPayableFee()
  {
    Coupon coupon = getSelectedCoupon();
    double total = getTotalFee();
    // With no coupon the payable fee equals the total. For example, fines of 200 plus fees of 30
    // give 230, and a discount of 10 leaves 220.
    return total - (coupon != null ? coupon.getDiscount(total, this.selectedTickets) : 0.0D);
  }

  @Override
  protected String getSavingText()
  {
    String str = "";
    if (getSelectedCoupon() != null)
    {
      // The discount is computed against the same total that getPayableFee uses, so the savings
      // text matches the payable amount.
      double discount = getSelectedCoupon().getDiscount(getTotalFee(), this.selectedTickets);
      str = "已节省服务费：￥" + StringUtils2.formatDecimal(discount, 2);
    }
    return str;
  }

  @Override
  protected double getTotalFee()
  {
    return sumViolationFine() + sumServiceFee();
  }

  @Override
  protected void initViews()
  {
    super.initViews();
    setFooterLayout(2130903327);
  }

  @Override
  public void onCouponCleared()
  {
  }

  @Override
  protected void onCouponChanged(Coupon coupon)
  {
  }

  @Override
  public void onCouponSelected(Coupon coupon, Intent intent)
  {
    // -1 is Activity.RESULT_OK. The caller receives the coupon intent unchanged.
    setResult(-1, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    readIntentExtras();
  }
}
