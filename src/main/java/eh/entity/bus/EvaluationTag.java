package eh.entity.bus;

/**
 * Public fields pairing an evaluation tag and its text with a count.
 */
public class EvaluationTag {
    public String tabTotem;//评价
    public String tabTotemText;//评价结果
    public int evaluationCount;
}
