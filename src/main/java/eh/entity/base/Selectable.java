/*
 * Selected-flag contract; @JsonIgnore keeps both accessors out of Jackson's JSON reading and
 * writing.
 */
package eh.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface Selectable {
    /**
     * 是否选中
     * @return
     */
    @JsonIgnore
    boolean getIsSelected();

    /**
     * 设置是否被选中
     * @param isSelected
     */
    @JsonIgnore
    void setIsSelected(boolean isSelected);
}
