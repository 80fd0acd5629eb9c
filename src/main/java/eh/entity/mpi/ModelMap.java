/*
 * Pairs one FollowModule with its list of FollowModulePlan entries so they can be serialized and
 * passed around as a single unit.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 随访模块模版ModelMap
 */
public class ModelMap implements Serializable  {

    private FollowModule followModule;
    /**
     * Starts as an empty ArrayList, so the getter returns a non-null list unless the setter was
     * given null.
     */
    private List<FollowModulePlan> followModulePlanList = new ArrayList<FollowModulePlan>();

    public FollowModule getFollowModule() {
        return followModule;
    }

    public void setFollowModule(FollowModule followModule) {
        this.followModule = followModule;
    }

    public List<FollowModulePlan> getFollowModulePlanList() {
        return followModulePlanList;
    }

    /**
     * Stores the caller's list by reference; later changes to that list show through the getter.
     */
    public void setFollowModulePlanList(List<FollowModulePlan> followModulePlanList) {
        this.followModulePlanList = followModulePlanList;
    }

    @Override
    public String toString() {
        // Uses the toString of FollowModule and of the list elements; a null module prints as
        // "null".
        return "ModelMap{" +
                "followModule=" + followModule +
                ", followModulePlanList=" + followModulePlanList +
                '}';
    }
}
