package cn.briletia.common.exception;

/**
 * 业务异常基类，带一个错误码（默认 -1）。
 */
public class CustomException extends Exception {
    private int code = -1;

    public CustomException() {
        super();
    }

    public CustomException(int code) {
        super("error code " + code);
        this.code = code;
    }

    public CustomException(String message) {
        super(message);
    }

    public CustomException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
