/*
 * Holds two process-wide flags that start false and are set independently. isReady is true only
 * once both the invoice flag and the display flag are true.
 */
package cn.briletia.account.model.session;

public class InvoiceState {
    private static final InvoiceState INSTANCE = new InvoiceState();
    private boolean invoiceEnabled = false;
    private boolean displayEnabled = false;

    private InvoiceState() {

    }

    public static InvoiceState getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return invoiceEnabled && displayEnabled;
    }

    public void setInvoiceEnabled(boolean invoiceEnabled) {
        this.invoiceEnabled = invoiceEnabled;
    }

    public void setDisplayEnabled(boolean displayEnabled) {
        this.displayEnabled = displayEnabled;
    }
}
