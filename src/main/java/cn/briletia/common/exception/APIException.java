package cn.briletia.common.exception;

/**
 * 服务端返回了错误体（ErrorResp），或响应无法解析（code 10）。
 */
public class APIException extends CustomException {
    private ErrorResp error;

    public APIException(ErrorResp error) {
        super(error == null ? "api error" : error.detail);
        this.error = error;
        if (error != null) {
            setCode(error.code);
        }
    }

    public APIException(String message, Throwable cause) {
        super(message, cause);
    }

    public ErrorResp getError() {
        return error;
    }
}
