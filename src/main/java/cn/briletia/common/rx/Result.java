/*
 * Holds either a value or an error from one job. A null value given without an error is stored as
 * a private marker, so hasValue is true and getValue returns null. getError returns null whenever
 * a value is held, and otherwise falls back to one shared generic exception.
 */
package cn.briletia.common.rx;

/**
 * 结果对象，Job的执行结果
 */
public class Result {
	private static final Object EMPTY_VALUE = new Object();
	private static final RuntimeException UNKNOWN_ERROR = new RuntimeException("Job failed but error is unknown.");
	private final Throwable error;
	private final Object value;
    /**
     * Holds neither value nor error, so hasValue is false and getError returns UNKNOWN_ERROR.
     */
    Result() {
        this.error = null;
        this.value = null;
    }

	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		if (value == null || value == EMPTY_VALUE) return null;
		return (T)value;
	}

    public Throwable getError() {
        if(this.value != null) return null;
        return error != null ? error : UNKNOWN_ERROR;
    }

	public boolean hasValue() {
		return value != null;
	}
	
	public Result(Object value, Throwable error) {
		if (error != null) {
			this.error = error;
			this.value = null;
		} else {
			this.error = null;
			this.value = value == null ? EMPTY_VALUE : value;
		}
	}
}
