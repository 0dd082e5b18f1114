/*
 * Parcelable record holding channel, name, broadcast time and date, link, state and canPlay
 * strings, plus integer len, groud, isPlaying and _id values. writeToParcel and CREATOR must keep
 * the same field order, nine strings then four ints, because Parcel reads are positional. assetId
 * and categoryId are not written to the parcel, so an instance rebuilt by CREATOR carries empty
 * strings for both.
 */
package cn.obrinex.kznk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EPGInfo extends Entity implements Parcelable {

    /**
     * These two fields start as "" and their setters ignore null, so their getters never return
     * null; the remaining strings default to null.
     */
    private String assetId="";
    private String categoryId="";
    private String channelId;
    private String channel;
    private String name;
    private String broadcastTime; // 播放时间
    private String link;
    private String state;
    private String date; // 播放日期
    private String canPlay;
    private String epgId;
    private int len;
    private int groud;
    private int isPlaying; // 是否在播放
    private int _id;

    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them, so
     * adding a field means changing both places together.
     */
    public static final Parcelable.Creator<EPGInfo> CREATOR = new Creator<EPGInfo>() {
        public EPGInfo createFromParcel(Parcel source) {
            EPGInfo epg = new EPGInfo();
            epg.channelId = source.readString();
            epg.channel = source.readString();
            epg.name = source.readString();
            epg.broadcastTime = source.readString();
            epg.link = source.readString();
            epg.state = source.readString();
            epg.date = source.readString();
            epg.canPlay = source.readString();
            epg.epgId = source.readString();
            epg.len = source.readInt();
            epg.groud = source.readInt();
            epg.isPlaying = source.readInt();
            epg._id = source.readInt();
            return epg;
        }

        public EPGInfo [] newArray(int size) {
            // Allocates an array of the requested size, as Parcelable.Creator requires.
            return new EPGInfo [size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, nine strings then four ints, is the contract that CREATOR reads back;
        // assetId and categoryId are skipped.
        dest.writeString(this.channelId);
        dest.writeString(this.channel);
        dest.writeString(this.name);
        dest.writeString(this.broadcastTime);
        dest.writeString(this.link);
        dest.writeString(this.state);
        dest.writeString(this.date);
        dest.writeString(this.canPlay);
        dest.writeString(this.epgId);
        dest.writeInt(this.len);
        dest.writeInt(this.groud);
        dest.writeInt(this.isPlaying);
        dest.writeInt(this._id);
    }

    /**
     * No-argument constructor, which CREATOR also uses before filling the fields.
     */
    public EPGInfo() {

    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        // A null argument is ignored and the previous value, initially "", is kept.
        if(assetId!=null){
            this.assetId = assetId;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        // As with assetId, null leaves the current value in place.
        if(categoryId!=null) {
            this.categoryId = categoryId;
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(String broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCanPlay() {
        return canPlay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCanPlay(String canPlay) {
        this.canPlay = canPlay;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getGroud() {
        return groud;
    }

    public void setGroud(int groud) {
        this.groud = groud;
    }

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public String toString() {
        // The output includes channelId, channel, name, broadcastTime, state, date, canPlay, _id,
        // groud and isPlaying; link, epgId, len, assetId and categoryId are left out.
        return "{channelId=" + channelId + ",channel=" + channel + ", name=" + name + ",broadcastTime=" + broadcastTime + ",state=" + state + ",date=" + date + ",canPlay=" + canPlay +
                ",_id=" + _id +",groud=" + groud + ",isPlaying=" + isPlaying + "}";
    }
}
