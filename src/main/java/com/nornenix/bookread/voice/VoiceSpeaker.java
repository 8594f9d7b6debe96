/*
 * Parses a JSON speaker listing into name and nickname pairs read from the tts array under result.
 * Missing or empty sections give an empty list, and empty input gives null. A malformed document
 * yields the items parsed before the failure.
 */
package com.nornenix.bookread.voice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有发音人
 */
public class VoiceSpeaker {
    private String nickname; //昵称
    private String name; //发音人名称

    /**
     * 解析JSON数据
     */
    public static List<VoiceSpeaker> parseSpeakers(String json) {
        // Null or empty input returns null rather than an empty list, so callers must handle both.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<VoiceSpeaker> speakers = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject result = jsonObject.optJSONObject("result");
            if (result == null){
                return speakers;
            }
            JSONArray jsonArray = result.optJSONArray("tts");
            if (jsonArray == null) {
                return speakers;
            } else {
                int count = jsonArray.length();
                if (count == 0) {
                    return speakers;
                }
                for (int i = 0; i < count; i++) {
                    VoiceSpeaker voiceSpeaker = new VoiceSpeaker();
                    JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                    // optString gives an empty string for a missing key, so entries without
                    // nickname or name are still added.
                    voiceSpeaker.setNickname(jsonItem.optString("nickname"));
                    voiceSpeaker.setName(jsonItem.optString("name"));
                    speakers.add(voiceSpeaker);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return speakers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
