package cn.briletia.dianping.model.pay

/**
 * Has no members or state; it is a bare marker type in this package.
 */
class PaymentPlaceholder
