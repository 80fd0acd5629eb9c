/*
 * Queue command naming a queueId and action; LineupData has only its two-argument constructor, so
 * each instance is built with a name and uuid.
 */
package com.normeno.nemo.module;

public class LineupBean extends BaseCmdBean{

    public String queueId;

    public String action;

    public LineupData data;

    public static class LineupData{
        public String name;
        public String uuid;

        public LineupData(String name, String uuid) {
            this.name = name;
            this.uuid = uuid;
        }
    }

}
