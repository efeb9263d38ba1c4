/*
 * Maps integer event codes to types: APP_LAUNCH_TIME carries 0, NONE carries -1 for unknown codes,
 * and getKey returns the constant's name.
 */
package cn.briletia.martin.model.beans;

public class JsonEvent {
    public enum  JsonEventType{
        NONE(-1),
        APP_LAUNCH_TIME(0);

        private final int value;
        JsonEventType(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
        public String getKey(){
            return toString();
        }
        /**
         * Linear scan over all constants; an unmatched code such as 5 gives NONE, never null.
         */
        public static JsonEventType valueOf(int value){
            for (JsonEventType type : JsonEventType.values()) {
                if(type.getValue() == value)
                    return type;
            }
            return NONE;
        }
    }
}
