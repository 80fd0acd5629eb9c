/*
 * Pairs one OrganCheckItem with an ArrayList of CheckPart entries for its body parts.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.ArrayList;

public class OrganCheckList implements Serializable {
    public OrganCheckItem item;//检查项目
    public ArrayList<CheckPart> body;//检查部位
}
