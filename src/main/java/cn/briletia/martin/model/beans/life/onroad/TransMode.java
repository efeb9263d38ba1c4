/*
 * Maps transport mode codes 0 to 6 to constants.
 */
package cn.briletia.martin.model.beans.life.onroad;

public enum TransMode {

	Stay(0),
	Walk(1),
	Bike(2),
	Car(3),
	Run(4),
	/**
	 * 公交
	 */
	Bus(5),
	
	/**
	 * 关机
	 */
	Off(6);
	
	private final int value;
	
	private TransMode(int value) {
		this.value = value;
	}
	
	/**
	 * Reverse lookup by switch; any code outside 0 to 6 returns null, so callers must check before
	 * using the result.
	 */
	public static TransMode findByValue(int value) { 
        switch (value) {
	        case 0: return Stay;
	        case 1: return Walk;
	        case 2: return Bike;
	        case 3: return Car;
	        case 4: return Run;
	        case 5: return Bus;
	        case 6: return Off;
	        default: return null;
        }
    }
	
	public int getValue() {
		return value;
	}	
}
