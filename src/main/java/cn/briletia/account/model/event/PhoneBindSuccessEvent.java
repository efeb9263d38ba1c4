package cn.briletia.account.model.event;

/**
 * 手机号绑定成功后发出。
 */
public class PhoneBindSuccessEvent {
}
