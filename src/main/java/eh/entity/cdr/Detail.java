/*
 * Holds the card data as a serializable bean: private fields with accessors and public fields set
 * directly, with no logic beyond storage.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.List;

/**
 * The detail card of a chat message (an inquiry, consultation or report sent in a chat).
 */
public class Detail implements Serializable {

    private static final long serialVersionUID = 428501466790166537L;

    private int id;
    private String name;
    /**
     * age is a String, not a number, so it is kept exactly as given and no arithmetic or range
     * check is made on it.
     */
    private String age;
    private String sex;
    private String desc;
    private String diagianName;
    /**
     * imgUrl and pdfUrl are lists of Integer. The setters store the given list itself, so later
     * changes to that list show through the getters, and a null list stays null.
     */
    private List<Integer> imgUrl;
    private List<Integer> pdfUrl;
    /**
     * timestamp is a long with no unit fixed here, and it defaults to 0 when never set.
     */
    public long timestamp;
    public String groupName;
    public String type;
    public String appid;
    public String openId;
    public String msgId;
    public String mpiPhoto;
    public String patPhoto;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDiagianName() {
        return diagianName;
    }

    public void setDiagianName(String diagianName) {
        this.diagianName = diagianName;
    }

    public List<Integer> getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(List<Integer> imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<Integer> getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(List<Integer> pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
