package cn.briletia.common.exception;

/**
 * 服务端非 2xx 响应的错误体，例如 {"code":1016,"detail":"您已经添加过相同的车辆"}。
 */
public class ErrorResp {
    public int code;
    public String detail;

    public ErrorResp() {
    }

    public ErrorResp(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "ErrorResp{code=" + code + ", detail='" + detail + "'}";
    }
}
