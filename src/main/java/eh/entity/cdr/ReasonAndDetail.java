/*
 * Pairs a list of reason texts with a list of Recipedetail entries held by reference. Nothing here
 * ties a reason to a detail by index or keeps the two lists the same size.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.List;

/**
 * 审方不通过的理由 and the prescription details they concern.
 */
public class ReasonAndDetail implements Serializable {

    private static final long serialVersionUID = 4265514088420758734L;

    private List<String> reason;
    private List<Recipedetail> checkNotPassDetails;

    public List<String> getReason() {
        return reason;
    }

    public void setReason(List<String> reason) {
        this.reason = reason;
    }

    public List<Recipedetail> getCheckNotPassDetails() {
        return checkNotPassDetails;
    }

    public void setCheckNotPassDetails(List<Recipedetail> checkNotPassDetails) {
        this.checkNotPassDetails = checkNotPassDetails;
    }
}
