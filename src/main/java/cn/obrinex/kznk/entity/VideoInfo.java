/*
 * Carries one video or live channel's descriptive data and viewing state between screens. The
 * setters map null text to "", and the int and float fields start at Java's default 0. Parcelable
 * support writes every field to a Parcel and reads it back in one fixed order, which is how the
 * object travels inside an Intent or Bundle. Both the no-argument constructor and CREATOR produce
 * instances, and only the Parcel route sets every field at once.
 */
package cn.obrinex.kznk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video or live channel as the screens pass it around (intent extra "video"/"live", list rows,
 * play records). Text fields are never null: they start as "".
 */
public class VideoInfo extends Entity implements Parcelable {

    /**
     * Every field from here down to willPlayString is one of 27 Strings, and each is written and
     * read by the Parcel code in this declaration order.
     */
    private String id = "";
    private String name = "";
    private String type = "";
    private String assetsId = "";
    private String categoryId = "";
    private String desc = "";
    private String director = "";
    private String roleName = "";  // actors
    private String kind = "";  // genre
    private String focus = "";  // watch focus (one-line pitch)
    private String zoom = "";  // area
    private String updateTime = "";  // show time
    private String length = "";  // length in seconds, as text
    private String thumb = "";
    private String thumbH = "";
    private String thumb_v = "";
    private String thumb_h = "";
    private String thumb_s = "";
    private String img_top_left = "";
    private String img_top_right = "";
    private String online_time = "";
    private String otherId = "";  // id of the favourite or record row
    private String url = "";
    private String viewingTime = "";  // when it was last watched
    private String subTitle = "";
    private String beingPlay = "";
    private String willPlayString = "";
    /**
     * The five ints and the float have no "unset" marker, so 0 means both "not given" and a real
     * zero.
     */
    private int index;
    /**
     * Progress is counted in seconds; a player that resumes from it must convert it to its own
     * time unit.
     */
    private int viewingProgress;  // seconds watched
    private int sets;  // number of episodes
    private int update_index;
    private int playNum;
    private float score;

    /**
     * This keeps the "" defaults and 0 values; code that builds an item from parsed data starts
     * here and then calls setters.
     */
    public VideoInfo() {
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        // The setters map null to "" so later reads such as getId().equals(...) need no null
        // check.
        this.id = id == null ? "" : id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name == null ? "" : name;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type == null ? "" : type;
    }
    public String getAssetsId() {
        return assetsId;
    }
    public void setAssetsId(String assetsId) {
        this.assetsId = assetsId == null ? "" : assetsId;
    }
    public String getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId == null ? "" : categoryId;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc == null ? "" : desc;
    }
    public String getDirector() {
        return director;
    }
    public void setDirector(String director) {
        this.director = director == null ? "" : director;
    }
    public String getRoleName() {
        return roleName;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName == null ? "" : roleName;
    }
    public String getKind() {
        return kind;
    }
    public void setKind(String kind) {
        this.kind = kind == null ? "" : kind;
    }
    public String getFocus() {
        return focus;
    }
    public void setFocus(String focus) {
        this.focus = focus == null ? "" : focus;
    }
    public String getZoom() {
        return zoom;
    }
    public void setZoom(String zoom) {
        this.zoom = zoom == null ? "" : zoom;
    }
    public String getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime == null ? "" : updateTime;
    }
    public String getLength() {
        return length;
    }
    public void setLength(String length) {
        // Length stays text; a caller comparing it with viewingProgress must parse it first, and
        // parsing the "" default fails.
        this.length = length == null ? "" : length;
    }
    public String getThumb() {
        return thumb;
    }
    public void setThumb(String thumb) {
        this.thumb = thumb == null ? "" : thumb;
    }
    public String getThumbH() {
        return thumbH;
    }
    public void setThumbH(String thumbH) {
        this.thumbH = thumbH == null ? "" : thumbH;
    }
    public String getThumb_v() {
        return thumb_v;
    }
    public void setThumb_v(String thumb_v) {
        this.thumb_v = thumb_v == null ? "" : thumb_v;
    }
    public void setThumb_h(String thumb_h) {
        this.thumb_h = thumb_h == null ? "" : thumb_h;
    }
    public void setThumb_s(String thumb_s) {
        this.thumb_s = thumb_s == null ? "" : thumb_s;
    }
    public String getImg_top_left() {
        return img_top_left;
    }
    public void setImg_top_left(String img_top_left) {
        this.img_top_left = img_top_left == null ? "" : img_top_left;
    }
    public String getImg_top_right() {
        return img_top_right;
    }
    public void setImg_top_right(String img_top_right) {
        this.img_top_right = img_top_right == null ? "" : img_top_right;
    }
    public String getOnline_time() {
        return online_time;
    }
    public void setOnline_time(String online_time) {
        this.online_time = online_time == null ? "" : online_time;
    }
    public String getOtherId() {
        return otherId;
    }
    public void setOtherId(String otherId) {
        this.otherId = otherId == null ? "" : otherId;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }
    public String getViewingTime() {
        return viewingTime;
    }
    public void setViewingTime(String viewingTime) {
        this.viewingTime = viewingTime == null ? "" : viewingTime;
    }
    public String getSubTitle() {
        return subTitle;
    }
    public void setBeingPlay(String beingPlay) {
        this.beingPlay = beingPlay == null ? "" : beingPlay;
    }
    public void setWillPlayString(String willPlayString) {
        this.willPlayString = willPlayString == null ? "" : willPlayString;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        // index, sets and update_index are stored as given, with no range check against each
        // other.
        this.index = index;
    }
    public int getViewingProgress() {
        return viewingProgress;
    }
    public void setViewingProgress(int viewingProgress) {
        this.viewingProgress = viewingProgress;
    }
    public int getSets() {
        return sets;
    }
    public void setSets(int sets) {
        this.sets = sets;
    }
    public int getUpdate_index() {
        return update_index;
    }
    public void setUpdate_index(int update_index) {
        this.update_index = update_index;
    }
    public int getPlayNum() {
        return playNum;
    }
    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }
    public float getScore() {
        return score;
    }
    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Reads exactly what writeToParcel wrote, in the same order: 27 strings, then 5 ints, then a
     * float. The values are assigned directly rather than through the setters, so the null-to-""
     * mapping is not applied here.
     */
    protected VideoInfo(Parcel in) {
        // Parcel reads are positional, not by name: if one read is added, dropped or moved without
        // the same change in writeToParcel, every later field gets another field's value.
        id = in.readString();
        name = in.readString();
        type = in.readString();
        assetsId = in.readString();
        categoryId = in.readString();
        desc = in.readString();
        director = in.readString();
        roleName = in.readString();
        kind = in.readString();
        focus = in.readString();
        zoom = in.readString();
        updateTime = in.readString();
        length = in.readString();
        thumb = in.readString();
        thumbH = in.readString();
        thumb_v = in.readString();
        thumb_h = in.readString();
        thumb_s = in.readString();
        img_top_left = in.readString();
        img_top_right = in.readString();
        online_time = in.readString();
        otherId = in.readString();
        url = in.readString();
        viewingTime = in.readString();
        subTitle = in.readString();
        beingPlay = in.readString();
        willPlayString = in.readString();
        // The ints start only after all 27 strings, so a String added to the field list must go
        // before this point in both methods.
        index = in.readInt();
        viewingProgress = in.readInt();
        sets = in.readInt();
        update_index = in.readInt();
        playNum = in.readInt();
        // score is read last and must stay the last value written.
        score = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(assetsId);
        dest.writeString(categoryId);
        dest.writeString(desc);
        dest.writeString(director);
        dest.writeString(roleName);
        dest.writeString(kind);
        dest.writeString(focus);
        dest.writeString(zoom);
        dest.writeString(updateTime);
        dest.writeString(length);
        dest.writeString(thumb);
        dest.writeString(thumbH);
        dest.writeString(thumb_v);
        dest.writeString(thumb_h);
        dest.writeString(thumb_s);
        dest.writeString(img_top_left);
        dest.writeString(img_top_right);
        dest.writeString(online_time);
        dest.writeString(otherId);
        dest.writeString(url);
        dest.writeString(viewingTime);
        dest.writeString(subTitle);
        dest.writeString(beingPlay);
        dest.writeString(willPlayString);
        // index, viewingProgress, sets, update_index and playNum follow in this order, then score.
        dest.writeInt(index);
        dest.writeInt(viewingProgress);
        dest.writeInt(sets);
        dest.writeInt(update_index);
        dest.writeInt(playNum);
        dest.writeFloat(score);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no special objects such as file descriptors.
        return 0;
    }
    /**
     * Android looks up a public static field with exactly this name when it rebuilds a VideoInfo
     * from a Parcel; renaming it breaks unparcelling.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, so a rebuilt instance has every field
            // restored from the parcel.
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            // The array's entries start as null; the framework fills them.
            return new VideoInfo[size];
        }
    };
}
