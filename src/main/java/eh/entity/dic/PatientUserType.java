/*
 * Patient kinds as integer codes: adult 0, child with ID 1, child without ID 2.
 */
package eh.entity.dic;

/**
 * 就诊人类型
 */
public enum PatientUserType {
    Adult(0),
    ChildWithId(1),
    ChildWithoutId(2);

    private int value;
    PatientUserType(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }
}
