/*
 * Models one conversation in a chat list: the local and remote codes, the last message and its
 * time, the unread count, and flags for pinning, sound and receiving. Static factories build the
 * fixed system conversations. TalkComparator orders a list with pinned rows first and then by
 * recency, and getTopCount counts how many pinned rows lead such a sorted list. hasIn looks up a
 * list by target code and type. The object is passed between Android components as a Parcelable
 * that carries only some of its fields.
 */
package com.telrazo.sijibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.List;

public class Talk implements Parcelable {
    /**
     * These are the values stored in type. DIRVER_TYPE is 0, which is also the type of a freshly
     * constructed Talk.
     */
    public static int GROUP_TYPE = 1;
    public static int ORDER_TYPE = 2;
    public static int SYSTEM_MSG_TYPE = 3;
    public static int NEW_GROUP = 4;
    public static int ACTIVITY_MSG = 5;
    public static int OIL_MSG = 6;
    public static int PAY_TYPE = 7;
    public static int DIRVER_TYPE = 0;
    /**
     * Boxed id that stays null until it is set; it is not written to the parcel.
     */
    private Long id;
    public String myCode;// 自己的系统id
    public String targetCode;// 目标的系统id
    public String targetCmpCode;// 目标所在公司的code
    public String targetName;// 目标名称
    public String remark;// 备注
    public String lastMessage;// 最后一次发的消息
    public String distance;//距离
    public String targetLogo;//targetCode 的logo, 不是自己的！
    public long createTime;// 创建的时间
    public long lastMessageTime;//最后一次消息的时间
    public int count;// 未读消息个数
    public boolean istop;// 是否置顶
    public boolean renzheng;// 是否认证
    public int type;// 1 群组 2 订单
    public int targetUserType;// 目标用户类型
    public boolean isSound = true;// 是否开启声音
    public boolean isRecived = true;// 是否接收
    public Talk() {
    }
    public Talk(Long id) {
        this.id = id;
    }
    /**
     * Every boxed argument is unboxed into a primitive field, so passing null for createTime,
     * lastMessageTime, count, istop, renzheng, type, targetUserType, isSound or isRecived throws
     * NullPointerException.
     */
    public Talk(Long id, String myCode, String targetCode, String targetName,
            String remark, String lastMessage, String distance, String targetLogo,
            Long createTime, Long lastMessageTime, Integer count, Boolean istop,
            Boolean renzheng, Integer type, Integer targetUserType,
            String targetCmpCode, Boolean isSound, Boolean isRecived) {
        this.id = id;
        this.myCode = myCode;
        this.targetCode = targetCode;
        this.targetName = targetName;
        this.remark = remark;
        this.lastMessage = lastMessage;
        this.distance = distance;
        this.targetLogo = targetLogo;
        this.createTime = createTime;
        this.lastMessageTime = lastMessageTime;
        this.count = count;
        this.istop = istop;
        this.renzheng = renzheng;
        this.type = type;
        this.targetUserType = targetUserType;
        this.targetCmpCode = targetCmpCode;
        this.isSound = isSound;
        this.isRecived = isRecived;
    }
    public boolean isSound() {
        return isSound;
    }
    public boolean isRecived() {
        return isRecived;
    }
    public void setRecived(boolean recived) {
        isRecived = recived;
    }
    public void setSound(boolean sound) {
        isSound = sound;
    }
    public String getTargetCmpCode() {
        return targetCmpCode;
    }
    public void setTargetCmpCode(String targetCmpCode) {
        this.targetCmpCode = targetCmpCode;
    }
    // 未设置时取 targetCode 的首位数字
    public int getTargetUserType() {
        if(targetUserType==0){
            try {
                targetUserType = Integer.parseInt(""+targetCode.toCharArray()[0]);
            } catch (Exception e) {
                return targetUserType;
            }
        }
        return targetUserType;
    }
    public void setTargetUserType(int targetUserType) {
        this.targetUserType = targetUserType;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    /**
     * Each of the six factories below sets a fixed targetName and the matching type constant and
     * copies both codes. All other fields keep their defaults, so count is 0 and istop is false.
     */
    public static Talk newPayTalk(String myCode,String targetCode){
        Talk talk = new Talk();
        talk.targetName = "付款审批";
        talk.type = PAY_TYPE ;
        talk.myCode = myCode;
        talk.targetCode = targetCode;
        return talk;
    }
    public static Talk newOrderTalk(String myCode,String targetCode){
        Talk talk = new Talk();
        talk.targetName = "运单助手";
        talk.type = ORDER_TYPE ;
        talk.myCode = myCode;
        talk.targetCode = targetCode;
        return talk;
    }
    public static Talk newSystemTalk(String myCode,String targetCode){
        Talk talk = new Talk();
        talk.targetName = "系统消息";
        talk.type = SYSTEM_MSG_TYPE ;
        talk.myCode = myCode;
        talk.targetCode = targetCode;
        return talk;
    }
    public static Talk newGroupTalk(String myCode,String targetCode){
        Talk talk = new Talk();
        talk.targetName = "新的物流圈";
        talk.type = NEW_GROUP ;
        talk.myCode = myCode;
        talk.targetCode = targetCode;
        return talk;
    }
    public static Talk newActivityTalk(String myCode,String targetCode){
        Talk talk = new Talk();
        talk.targetName = "活动消息";
        talk.type = ACTIVITY_MSG ;
        talk.myCode = myCode;
        talk.targetCode = targetCode;
        return talk;
    }
    public static Talk newOilTalk(String myCode,String targetCode){
        Talk talk = new Talk();
        talk.targetName = "消费提醒";
        talk.type = OIL_MSG ;
        talk.myCode = myCode;
        talk.targetCode = targetCode;
        return talk;
    }
    /**
     * Sorts pinned before unpinned, then the larger lastMessageTime first, then the larger
     * createTime first. Example: two unpinned talks with lastMessageTime 200 and 100 compare as
     * -1, so the one at 200 is placed first.
     */
    public static class TalkComparator implements Comparator<Talk> {
        @Override
        public int compare(Talk lhs, Talk rhs) {
            // 置顶排序
            if (lhs.istop && !rhs.istop) {
                return -1;
            } else if (!lhs.istop && rhs.istop) {
                return 1;
            }
            // 根据相同置顶值是否时间排序
            if (lhs.lastMessageTime > rhs.lastMessageTime) {
                return -1;
            } else if (lhs.lastMessageTime < rhs.lastMessageTime) {
                return 1;
            }
            // When lastMessageTime is equal, the later-created talk sorts first; a tie on all
            // three keys returns 0.
            if (lhs.createTime < rhs.createTime) {
                return 1;
            } else if (lhs.createTime > rhs.createTime) {
                return -1;
            }
            return 0;
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * The write order must match the read order in CREATOR exactly. The fields id, targetCmpCode,
     * istop, renzheng, targetUserType, isSound and isRecived are not written. An unparcelled Talk
     * therefore has a null id and targetCmpCode, istop and renzheng false, user type 0, and sound
     * and receiving back at true.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(myCode);
        parcel.writeString(targetCode);
        parcel.writeString(targetName);
        parcel.writeString(lastMessage);
        parcel.writeString(distance);
        parcel.writeLong(createTime);
        parcel.writeLong(lastMessageTime);
        parcel.writeString(targetLogo);
        parcel.writeString(remark);
        parcel.writeInt(type);
        parcel.writeInt(count);
    }

    /**
     * Reads fields in the same sequence that writeToParcel writes them. A new field must go in at
     * the same position on both sides, or every later read picks up the wrong value.
     */
    public static Creator<Talk>CREATOR = new Creator<Talk>() {
        @Override
        public Talk createFromParcel(Parcel source) {
            Talk talk = new Talk();
            talk.myCode = source.readString();
            talk.targetCode = source.readString();
            talk.targetName = source.readString();
            talk.lastMessage = source.readString();
            talk.distance = source.readString();
            talk.createTime = source.readLong();
            talk.lastMessageTime = source.readLong();
            talk.targetLogo=  source.readString();
            talk.remark=  source.readString();
            talk.type=  source.readInt();
            talk.count=  source.readInt();
            return talk;
        }

        @Override
        public Talk[] newArray(int size) {
            return new Talk[size];
        }
    };

    /**
     * Linear scan that must match both targetCode and type, so the same code under another type
     * counts as absent. Every talk in the list needs a non-null targetCode, because equals is
     * called on the element's code; a null argument simply never matches.
     */
    public static boolean hasIn(List<Talk> talks, String targetCode,int type) {
        for (int i = 0; i < talks.size(); i++) {
            if (talks.get(i).targetCode.equals(targetCode)&&talks.get(i).type==type) {
                return true;
            }
        }
        return false;
    }

    //获取第一个不置顶的偏移量
    public static int getTopCount(List<Talk> talks) {
        int i = 0;
        for (i = 0; i < talks.size(); i++) {
            if (!talks.get(i).istop) {
                break;
            }
        }
        return i;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMyCode() {
        return this.myCode;
    }

    public void setMyCode(String myCode) {
        this.myCode = myCode;
    }

    public String getTargetCode() {
        return this.targetCode;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public String getTargetName() {
        return this.targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTargetLogo() {
        return this.targetLogo;
    }

    public void setTargetLogo(String targetLogo) {
        this.targetLogo = targetLogo;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException; the same
     * holds for the Long, Integer and Boolean setters that follow.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getLastMessageTime() {
        return this.lastMessageTime;
    }

    public void setLastMessageTime(Long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Boolean getIstop() {
        return this.istop;
    }

    public void setIstop(Boolean istop) {
        this.istop = istop;
    }

    public Boolean getRenzheng() {
        return this.renzheng;
    }

    public void setRenzheng(Boolean renzheng) {
        this.renzheng = renzheng;
    }
}
