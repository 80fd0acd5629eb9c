package eh.entity.mpi;

import java.io.Serializable;

/**
 * 人群--生活习惯数据
 */
public class ActionHabit implements Serializable {

    /**
     * All fields are public with no accessors or checks, so any string, including null, can be
     * stored.
     */
    public int actionHabitId;
    public String mpiId;
    /**
     * Coded fields hold digit codes as strings, for example "0" for no smoking; compare them as
     * strings, not ints.
     */
    public String smoke; // 是否吸烟  0、不吸烟 1、已戒 2、偶尔吸 3、经常吸 现仅 有是否吸烟 需求，其余也可不填
    public String startSmokeTime; //开始吸烟时间
    public String endSmokeTime;  //戒烟时间
    public String smokeFrequency;  //吸烟频率（支/天）
    public String alcohol; //是否饮酒  0、不饮酒   1、很少饮 2、偶尔饮  3、经常饮 现仅 有是否饮酒 的需求，其余也可不填
    public String endAlcoholTime; //戒酒时间
    public String alcoholType;  //饮酒类型 0、白酒  1、啤酒  2、红酒/果酒  3、其他
    public String alcoholRate;  //饮酒酒度  0、低度(≤16度左右)   1、中度(17-25度左右)  2、高度(≥25度左右)
    /**
     * This code list starts at 2; there are no codes 0 or 1.
     */
    public String alcoholFrequency; //饮酒频率 2、天（饮1天，停2天）  3、周（饮1天，停3天） 4、半年(或1年)
    public String smokeText; // 是否吸烟  0、不吸烟 1、已戒 2、偶尔吸 3、经常吸 现仅 有是否吸烟 需求，其余也可不填
    public String alcoholText; //是否饮酒  0、不饮酒   1、很少饮 2、偶尔饮  3、经常饮 现仅 有是否饮酒 的需求，其余也可不填
    public String smokeFrequencyText; //吸烟频率文本

    public String alcoholTypeText;  //饮酒类型 0、白酒  1、啤酒  2、红酒/果酒  3、其他
    public String alcoholRateText;  //饮酒酒度  0、低度(≤16度左右)   1、中度(17-25度左右)  2、高度(≥25度左右)
    public String alcoholFrequencyText; //饮酒频率 2、天（饮1天，停2天）  3、周（饮1天，停3天） 4、半年(或1年)

    public String eatingType; //饮食习惯 0、分餐不饮酒   1、当地食物 2、喜辣 3、喜甜 4、喜油
    public String eatingTypeText; //饮食习惯 0、分餐不饮酒   1、当地食物 2、喜辣 3、喜甜 4、喜油

    public String eatingFrequency; //饮食频率

    public String sleepTime; //入睡时间
    public String sleepTimeText; //入睡时间
    public String sleepingNormal; // 睡眠状况 0、正常  1、偶尔失眠  2、经常失眠 3、惊醒, 心慌  4、早醒 5、嗜睡
    public String sleepingNormalText;
    public String training; //锻炼方式 是否锻炼 0、从不 1、偶尔锻炼 2、一直锻炼
    public String trainingText;
    public String trainingType; //运动方式 0、有氧运动  1、无氧运动  2、空闲运动 3、户外运动
    public String trainingTypeText;

    public String trainingDetail; //锻炼类型细节

    public String trainingDetailText; //锻炼类型细节

    public String trainingTime; //训练时间

    public String trainingTimeText; //训练时间

    public String  smokeTime;  //吸烟时间
}
