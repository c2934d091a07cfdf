/*
 * Holds one recorded push message with its receive time, and turns pushlist.xml, written by
 * BaiduPushReceiver, back into objects. getPushContentList parses the file's JSON array into
 * PushContent entries in stored order, newest first. getPushNoticeList goes one step further and
 * parses each stored message text into a Notice for display. Both return a new list, empty when
 * the file is missing or empty.
 */
package com.zenronex.ikk.receive;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.notice.Notice;
import com.zenronex.ikk.utils.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PushContent implements Serializable{

    /**
     * Boxed, so an entry read from a file without receiveTime keeps null.
     */
    public Long receiveTime;
    public String messageInfo;
    public PushContent() {

    }
    public PushContent(long receiveTime , String messageInfo){
        this.receiveTime = receiveTime;
        this.messageInfo = messageInfo;
    }
    /**
     * Each stored message text is parsed as a JSON object. Every Notice gets type id 4 and message
     * id 0, while create_time and open_type fall back to 0 when absent.
     */
    public static ArrayList<Notice> getPushNoticeList(Context context){
        String pushString = FileUtil.readTextFile(context, "pushlist.xml");

        ArrayList<Notice> pushList = new ArrayList<>();
        Log.e("channelId","pushString:"+pushString);

        // The file is read here only to test that it has content; getPushContentList then reads
        // and parses it again.
        if(pushString!=null&&pushString.length()>0){

            List<PushContent> pushContentList = getPushContentList(context);
            if (pushContentList != null&&pushString.length()>0) {
                for(PushContent pushContent:pushContentList){
                    JSONObject jsonObject = JSON.parseObject(pushContent.messageInfo);
                    Notice notice = new Notice();
                    notice.setTitle(jsonObject.getString("title"));
                    notice.setCreate_time(jsonObject.getLongValue("create_time"));
                    notice.setDescription(jsonObject.getString("description"));
                    notice.setType_id(4);
                    notice.setPkg_content(jsonObject.getString("pkg_content"));
                    notice.setOpen_type(jsonObject.getIntValue("open_type"));
                    notice.setMsg_id(0L);

                    pushList.add(notice);
                }
            }
        }



        return pushList;
    }
    public static List<PushContent> getPushContentList(Context context){
        String pushJsonListString = FileUtil.readTextFile(context, "pushlist.xml");
        List<PushContent> pushContentList = new ArrayList<PushContent>();
        Log.e("channelId","pushlist:"+pushJsonListString);
        if(pushJsonListString!=null&&pushJsonListString.length()>0){
            JSONArray jsonArray = JSON.parseArray(pushJsonListString);
            if (jsonArray != null && jsonArray.size() > 0) {
                // Entries keep file order, and a missing field leaves its member null.
                for (int i = 0; i < jsonArray.size(); ++i) {
                    JSONObject jObject = jsonArray.getJSONObject(i);

                    PushContent pushContent = new PushContent();
                    pushContent.messageInfo = jObject.getString("messageInfo");
                    pushContent.receiveTime = jObject.getLong("receiveTime");

                    pushContentList.add(pushContent);

                }
                Log.e("channelId","pushlist2:"+pushContentList.size());
            }
        }
        return pushContentList;
    }
}
