package eh.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 职称 (dictionary item: key and text); ischeck is the selection in the lists.
 */
public class ProTitle implements Serializable {

    private static final long serialVersionUID = 2654671758920215572L;

    public String key;
    public String text;
    @JsonIgnore
    public boolean ischeck;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
