/*
 * Serializable holder of eight public String fields, the times included, with no parsing, defaults
 * or checks.
 */
package eh.entity.base;

import java.io.Serializable;

public class UserNotifyConfigDTO implements Serializable {
    public String role;
    public String userId;
    public String id;
    public String createTime;
    public String updateTime;
    public String status;
    public String startTime;
    public String endTime;
}
