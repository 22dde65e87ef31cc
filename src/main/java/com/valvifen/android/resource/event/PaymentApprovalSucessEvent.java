/*
 * Carries one boolean flag, read through isApproval and written through setApproval, following the
 * JavaBean naming for boolean properties.
 */
package com.valvifen.android.resource.event;

public class PaymentApprovalSucessEvent {
    private boolean isApproval;

    public PaymentApprovalSucessEvent(boolean isApproval){
        this.isApproval=isApproval;
    }

    public boolean isApproval() {
        return isApproval;
    }

    public void setApproval(boolean approval) {
        isApproval = approval;
    }
}
