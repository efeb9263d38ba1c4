/*
 * A serializable holder of a wallet balance and a flag for whether a payment password is set, with
 * plain getters and setters and no checks.
 */
package cn.briletia.martin.model.json.wallet;

import java.io.Serializable;

public class WeixinBalance implements Serializable {
    /**
     * A fixed stream version. Changing it breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 1L;
    private double balance;
    private boolean has_payment_password;

    public double getBalance() {
        return balance;
    }

    public boolean isHas_payment_password() {
        return has_payment_password;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setHas_payment_password(boolean has_payment_password) {
        this.has_payment_password = has_payment_password;
    }
}
