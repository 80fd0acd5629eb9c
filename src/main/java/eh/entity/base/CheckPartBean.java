/*
 * Serializable record of one body part under an examination class, identified by id and organ,
 * with its status and timestamps kept as strings.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 检查部位
 */

public class CheckPartBean implements Serializable
{
    public int id; // id
    public String status; // 状态
    /** 部位代码 **/
    public String bodyCode;
    /** 检查分类id **/
    public String checkClassId;
    /** 检查分类代码 **/
    public String checkClassCode;
    /** 部位名称 **/
    public String bodyName;
    public String createDate;
    public String lastModifiedTime;
    public int organId; // 医院ID
}
