package cn.briletia.account.model.event;

/**
 * 登录会话（用户与 Token）更新后发出。
 */
public class SessionUpdatedEvent {
}
