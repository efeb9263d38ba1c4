/*
 * Maps int status codes 0 to 3 to constants. findByValue returns UNKNOWN for 0 and for any code
 * outside 1 to 3, such as -1 or 4, so findByValue(s.getValue()) gives back s for all four
 * constants.
 */
package cn.briletia.account.model.beans.membership;

public enum DriverInfoUserStatus {
	UNKNOWN(0),
	RESERVED(1),
	VERIFIED(2),
	FAILED(3);
	private final int value;
	DriverInfoUserStatus(int value){
		this.value = value;
	}
	
	public static DriverInfoUserStatus findByValue(int value)
    {
      switch (value)
      {
      case 1:
        return RESERVED;
      case 2:
        return VERIFIED;
      case 3:
        return FAILED;
      }
      return UNKNOWN;
      
    }
  public int getValue()
  {
    return value;
  }
}
