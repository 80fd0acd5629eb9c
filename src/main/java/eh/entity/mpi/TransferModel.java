/*
 * Serializable bean naming the transfer to cancel, the organ, department and doctor behind the
 * cancel, and the cause text, through plain getters and setters.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 转诊取消 (the cancel of a transfer): who cancels it and why.
 */
public class TransferModel implements Serializable {

    private static final long serialVersionUID = 648869923068289094L;

    /**
     * Every id here is a boxed Integer, so each stays null until set, and no setter checks that
     * the ids belong together.
     */
    private Integer transferId;
    private Integer cancelOrgan;
    private Integer cancelDepart;
    private Integer cancelDoctor;
    /**
     * cancelCause is stored as given, with no length or empty check.
     */
    private String cancelCause;

    public Integer getTransferId() {
        return transferId;
    }

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    public Integer getCancelOrgan() {
        return cancelOrgan;
    }

    public void setCancelOrgan(Integer cancelOrgan) {
        this.cancelOrgan = cancelOrgan;
    }

    public Integer getCancelDepart() {
        return cancelDepart;
    }

    public void setCancelDepart(Integer cancelDepart) {
        this.cancelDepart = cancelDepart;
    }

    public Integer getCancelDoctor() {
        return cancelDoctor;
    }

    public void setCancelDoctor(Integer cancelDoctor) {
        this.cancelDoctor = cancelDoctor;
    }

    public String getCancelCause() {
        return cancelCause;
    }

    public void setCancelCause(String cancelCause) {
        this.cancelCause = cancelCause;
    }
}
