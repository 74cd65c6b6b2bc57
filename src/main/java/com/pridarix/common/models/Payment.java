/*
 * One payment entry holding an amount and a type. The no-argument constructor leaves both null,
 * and the two-argument one sets both. Afterwards only amount can change, through setAmount.
 */
package com.pridarix.common.models;

public class Payment {

    /**
     * amount has no getter.
     */
    private Double amount;
    private String paymentType;

    public Payment() {
    }

    public Payment(Double amount, String paymentType) {
        this.amount = amount;
        this.paymentType = paymentType;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
