/*
 * Holds one patient vital-sign reading, keeping the value as text and converting it to a float
 * only when asked.
 */
package eh.entity.mpi;

import android.text.TextUtils;

import java.io.Serializable;

public class PatientIndicator implements Serializable {


    public int    id;
    public String mpiId;
    public int    indicatorType;
    public String indicatorTypeText;
    public String indicatorValue;
    public String unit;

    public int timeType;
    public String timeTypeText;
    public String takeTime;
    public String createDate;

    public String lastModify;
    public String isRead;
    public String  valueType;
    public String dataSourceType;


    /**
     * TextUtils.isEmpty is true for null as well as "", so both give 0. Any other text goes to
     * Float.parseFloat, so "12.5" gives 12.5f and non-numeric text throws NumberFormatException.
     */
    public float getIdicatorValue() {
        // empty value counts as 0
        if (TextUtils.isEmpty(indicatorValue)) {
            return 0;
        }
        return Float.parseFloat(indicatorValue);
    }

    /**
     * 体征危急值异常预警标识
     */
    public int crisisFlag = 0;
}
