/*
 * Holds the vehicle-owner form state that is passed into the owner-info screen and returned from
 * it as a Serializable intent extra. updateFromVehicle merges server vehicle data into it, the
 * setters record user edits, and idCardError and vehicleLicenseError decide whether the ID number
 * and the licence photos are acceptable. vehicleId starts at -1 and isNeedUpload starts true until
 * a setter changes them.
 */
package cn.briletia.martin.activity.life;

import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;

public class VehicleOwnerInfoActivity$IntentArgs
  implements Serializable
{
  private String idCard;
  private String idCardErrorMessage;
  private boolean isHasBlockedOrder;
  private boolean isNeedIdCard;
  /**
   * Defaults to true, so a caller that never calls setIsNeedUpload gets the upload path.
   */
  private boolean isNeedUpload = true;
  private boolean isNeedVehicleLicense;
  private boolean isRequiredVehicleInfo;
  private String name;
  private String phone;
  /**
   * -1 marks no vehicle. updateFromVehicle keeps the current value whenever the vehicle also
   * reports -1.
   */
  private int vehicleId = -1;
  private String vehicleLicenseErrorMessage;
  private String vehicleLicenseUrlLeft;
  private String vehicleLicenseUrlRight;

  public String getIdCard()
  {
    return this.idCard;
  }

  public String getIdCardErrorMessage()
  {
    return this.idCardErrorMessage;
  }

  public String getName()
  {
    return this.name;
  }

  public String getPhone()
  {
    return this.phone;
  }

  public int getVehicleId()
  {
    return this.vehicleId;
  }

  public String getVehicleLicenseErrorMessage()
  {
    return this.vehicleLicenseErrorMessage;
  }

  public String getVehicleLicenseUrlLeft()
  {
    return this.vehicleLicenseUrlLeft;
  }

  public String getVehicleLicenseUrlRight()
  {
    return this.vehicleLicenseUrlRight;
  }

  /**
   * True if the server sent any ID error message or the stored number fails isValidIdCard. For
   * example, a valid number with a non-empty error message still counts as an error until the
   * message is cleared.
   */
  public boolean idCardError()
  {
    return (StringUtils2.isNotEmpty(this.idCardErrorMessage)) || (!StringUtils2.isValidIdCard(this.idCard));
  }

  public boolean isHasBlockedOrder()
  {
    return this.isHasBlockedOrder;
  }

  public boolean isNeedIdCard()
  {
    return this.isNeedIdCard;
  }

  public boolean isNeedUpload()
  {
    return this.isNeedUpload;
  }

  public boolean isNeedVehicleLicense()
  {
    return this.isNeedVehicleLicense;
  }

  public boolean isRequiredVehicleInfo()
  {
    return this.isRequiredVehicleInfo;
  }

  public void setIdCard(String idCard)
  {
    this.idCard = idCard;
  }

  public void setIdCardErrorMessage(String idCardErrorMessage)
  {
    this.idCardErrorMessage = idCardErrorMessage;
  }

  public void setIsHasBlockedOrder(boolean isHasBlockedOrder)
  {
    this.isHasBlockedOrder = isHasBlockedOrder;
  }

  public void setIsNeedIdCard(boolean isNeedIdCard)
  {
    this.isNeedIdCard = isNeedIdCard;
  }

  public void setIsNeedUpload(boolean isNeedUpload)
  {
    this.isNeedUpload = isNeedUpload;
  }

  public void setIsNeedVehicleLicense(boolean isNeedVehicleLicense)
  {
    this.isNeedVehicleLicense = isNeedVehicleLicense;
  }

  public void setIsRequiredVehicleInfo(boolean isRequiredVehicleInfo)
  {
    this.isRequiredVehicleInfo = isRequiredVehicleInfo;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPhone(String phone)
  {
    this.phone = phone;
  }

  public void setVehicleId(int vehicleId)
  {
    this.vehicleId = vehicleId;
  }

  public void setVehicleLicenseErrorMessage(String vehicleLicenseErrorMessage)
  {
    this.vehicleLicenseErrorMessage = vehicleLicenseErrorMessage;
  }

  public void setVehicleLicenseUrlLeft(String vehicleLicenseUrlLeft)
  {
    this.vehicleLicenseUrlLeft = vehicleLicenseUrlLeft;
  }

  public void setVehicleLicenseUrlRight(String vehicleLicenseUrlRight)
  {
    this.vehicleLicenseUrlRight = vehicleLicenseUrlRight;
  }

  /**
   * Merges server data without wiping good local values. The ID number is copied only when it is
   * valid, and the two licence URLs only when both are non-empty. Both error messages are always
   * overwritten, so a null from the server clears an old message. The vehicle must not be null.
   */
  public void updateFromVehicle(Vehicle vehicle)
  {
    if (StringUtils2.isValidIdCard(vehicle.getIdentity_card()))
      this.idCard = vehicle.getIdentity_card();
    if ((StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_0())) && (StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_1())))
    {
      this.vehicleLicenseUrlLeft = vehicle.getVehicle_license_image_0();
      this.vehicleLicenseUrlRight = vehicle.getVehicle_license_image_1();
    }
    this.idCardErrorMessage = vehicle.getIdentity_card_error_message();
    this.vehicleLicenseErrorMessage = vehicle.getVehicle_license_image_error_message();
    if (vehicle.getVehicle_id() != -1)
      this.vehicleId = vehicle.getVehicle_id();
    this.isHasBlockedOrder = vehicle.isHas_blocked_order();
    // Each document is asked for on any status other than 3. For example, licence status 3 and ID
    // status 0 give isNeedVehicleLicense false and isNeedIdCard true.
    this.isNeedVehicleLicense = vehicle.getVehicle_license_image_status() != 3;
    this.isNeedIdCard = vehicle.getIdentity_card_status() != 3;
  }

  /**
   * True when a licence error message exists or either photo URL is empty. For example, left "a"
   * with right empty gives true.
   */
  public boolean vehicleLicenseError()
  {
    return (StringUtils2.isNotEmpty(this.vehicleLicenseErrorMessage)) || (StringUtils2.isEmpty(this.vehicleLicenseUrlLeft)) || (StringUtils2.isEmpty(this.vehicleLicenseUrlRight));
  }
}
