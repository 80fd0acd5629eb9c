/*
 * Serializable carrier of five public fields with no methods; callers fill and read the fields
 * directly.
 */
package eh.entity.cdr;

import java.io.Serializable;

public class EMRAddBean implements Serializable {

	private static final long serialVersionUID = 1761704160465902399L;

	public int docContent; // JPG等格式内容
	public String docName; // 文档名称
	public String docType; // 文档类型名称
	public String mpiid; // 用户id
	public String docFormat;// 文档格式
}
