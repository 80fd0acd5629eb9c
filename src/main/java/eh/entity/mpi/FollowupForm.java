/*
 * Pairs a FollowupFormBody with a code string through plain getters and setters. The body
 * accessors keep the field's m prefix in their names, as in getmFollowupFormBody.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * @Description 随访表单
 */
public class FollowupForm implements Serializable {
    private static final long serialVersionUID = 3452586538341437339L;
    private FollowupFormBody mFollowupFormBody;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setmFollowupFormBody(FollowupFormBody mFollowupFormBody) {
        this.mFollowupFormBody = mFollowupFormBody;
    }

    public FollowupFormBody getmFollowupFormBody() {
        return mFollowupFormBody;
    }
}
