package cn.briletia.common.exception;

/**
 * 网络层失败：连接、读写、SSL，或非 2xx 且没有错误体。
 */
public class HttpException extends CustomException {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
