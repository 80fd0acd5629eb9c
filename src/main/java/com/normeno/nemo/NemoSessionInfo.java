package com.normeno.nemo;

import com.valvirex.sdk.otf.VideoInfo;

import java.util.List;

public class NemoSessionInfo {

    /**
     * connect to nemo
     */
    public static String roomName;

    /**
     * remote video layout infos
     */
    public static List<VideoInfo> videoInfos;


}
