/*
 * Carries one examination class entry for an organ as public serializable fields, with its sort
 * order, appointment limit and the larger category it belongs to.
 */
package eh.entity.base;

import java.io.Serializable;

public class CheckClassBean implements Serializable{
    public int id;
    public int sortNum;
    public int appointNumLimit;
    public String checkClass;//检查名称
    public String lastModifiedTime;//最后修改时间
    public Integer checkClassId;// 检查信息id
    public String checkClassName;// 检查信息名称
    public String labClassCode;// 检查所属大类别编码
    public String labClassName;// 检查所属大类
    public Integer labClassId;// 检查大类id
    public Integer organId;
}
