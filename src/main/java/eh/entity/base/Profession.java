/*
 * Serializable profession item that holds an id and a name as public fields, a code and a name
 * behind accessors, and a selection flag.
 */
package eh.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 专科 (dictionary item of the profession tree); isclick is the selection in the lists.
 */
public class Profession implements Serializable {

    private static final long serialVersionUID = 2970456435991066777L;

    public int id;
    public String name;
    private String professionCode;
    private String professionName;
    @JsonIgnore
    private boolean isclick;

    public String getProfessionCode() {
        return professionCode;
    }

    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public boolean isIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }
}
