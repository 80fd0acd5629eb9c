/*
 * Serializable holder that ties a user id to a role id, together with the numeric id of that
 * pairing, using plain getters and setters.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 用户角色: the user (userId) in one role; id is the role's urt id.
 */
public class UserRoles implements Serializable {

    private static final long serialVersionUID = 3937510701290180948L;

    private Integer id;
    /**
     * userId and roleId are Strings stored as given, with no lookup or check.
     */
    private String userId;
    private String roleId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
