/*
 * Lists one channel's programme guide entries, each an EPGInfo, and drives replay, return to live
 * and reminder booking from row clicks. Each row's look comes from the entry's canPlay code and
 * isPlaying flag, and from the appointments set of booked video ids. That set is reloaded from
 * AppDatabase whenever notifyDataSetChanged runs. Replay clicks reach the player through the
 * supplied Handler, live clicks call the PlayLive activity directly, and reminder clicks add or
 * cancel an alarm aimed at Receiver. Booked rows also register a callback in Receiver.callbacks so
 * that their icons flip when the alarm fires.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.EPGInfo;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.ui.player.PlayLive;
import cn.obrinex.kznk.utils.alarmUtils.AlarmCallback;
import cn.obrinex.kznk.utils.alarmUtils.AlarmScheduler;
import cn.obrinex.kznk.utils.alarmUtils.Receiver;

import java.util.HashSet;
import java.util.Set;

/**
 * 节目单列表适配器
 */
public class EpgAdapter extends BaseAdapter {
    /**
     * Must be non-null and hold EPGInfo items, since getCount and getView use and cast each entry
     * without checks.
     */
    private Entities entities;
    private Context context;
    /**
     * Video ids with a booked reminder. The lookup uses only the first entry's channel id.
     */
    private Set<String> appointments;
    /**
     * Receives replay requests as messages with what = 3. When it is null, replay and live clicks
     * start no playback.
     */
    private Handler handler;

    public EpgAdapter(Context context, Entities entities, Handler handler) {
        this.context = context;
        this.entities = entities;
        this.handler = handler;
        updateAppointments();
    }

    /**
     * 更新预约列表
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every refresh also reloads the booked ids from AppDatabase.
        updateAppointments();
    }

    private void updateAppointments() {
        // Starts as an empty set so later contains checks work before any entries exist. With an
        // empty entity list, the previous set is kept.
        if (appointments == null) {
            appointments = new HashSet<>();
        }
        if (entities != null && entities.size() != 0) {
            appointments = AppDatabase.getInstance().getAppointmentVideoIds(((EPGInfo) entities.get(0)).getChannelId());
        }
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EpgViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_epg, null);
            holder = new EpgViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (EpgViewHolder) convertView.getTag();
        }

        // These lookups run on every bind, for new and recycled rows alike, so the holder always
        // points at this row's views.
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.appointView = (ImageView) convertView.findViewById(R.id.iv_appointment);
        holder.notAppointView = (ImageView) convertView.findViewById(R.id.iv_not_appointment);
        holder.scheduleView = (ImageView) convertView.findViewById(R.id.schedule);

        // The click handler reads the position and the canPlay code back from these tags on the
        // clicked row.
        holder.scheduleView.setTag((Integer) position);

        EPGInfo epgInfo = (EPGInfo) entities.get(position);
        String butime = epgInfo.getBroadcastTime();
        // broadcastTime is sliced as hhmmss, so "203015" shows as 20:30:15. Fewer than four
        // characters throws StringIndexOutOfBoundsException.
        String hour = butime.substring(0, 2);
        String minute = butime.substring(2, 4);
        String second = butime.substring(4);
        holder.timeView.setText(hour + ":" + minute + ":" + second);
        holder.nameView.setText(epgInfo.getName() + "");
        holder.nameView.setTag(epgInfo.getCanPlay());
        // Both booking icons are hidden and the schedule icon is shown first, because a recycled
        // row may still carry the previous row's state.
        holder.appointView.setVisibility(View.GONE);
        holder.notAppointView.setVisibility(View.GONE);
        holder.scheduleView.setVisibility(View.VISIBLE);

        // Codes 1 and 2 draw the same way. An isPlaying of 1 grays the text and uses live_rev_ico;
        // any other value makes it red with onlive_ico.
        if (epgInfo.getCanPlay().equals("1")) {  //可以回看
            holder.scheduleView.setVisibility(View.VISIBLE);
            if (epgInfo.getIsPlaying() == 1) {
                setTextsGray(holder.timeView, holder.nameView);
                holder.scheduleView.setImageResource(R.drawable.live_rev_ico);
            } else {
                setTextsRed(holder.timeView, holder.nameView);
                holder.scheduleView.setImageResource(R.drawable.onlive_ico);
            }
        } else if (epgInfo.getCanPlay().equals("2")) {  //正在播放
            holder.scheduleView.setVisibility(View.VISIBLE);
            if (epgInfo.getIsPlaying() == 1) {
                setTextsGray(holder.timeView, holder.nameView);
                holder.scheduleView.setImageResource(R.drawable.live_rev_ico);
            } else {
                setTextsRed(holder.timeView, holder.nameView);
                holder.scheduleView.setImageResource(R.drawable.onlive_ico);
            }
        } else {                                               //即将播放
            // Upcoming rows show the booked icon when the epgId is in appointments, and the
            // not-booked icon otherwise. Either way the text is gray and the schedule icon is
            // hidden.
            if (appointments != null
                    && appointments.size() > 0
                    && appointments.contains(epgInfo.getEpgId())) {
                holder.appointView.setVisibility(View.VISIBLE);
                final EpgViewHolder itemHolder = holder;
                // The key is channelId and epgId joined as text, so channel "12" and entry "345"
                // give "12345".
                Receiver.callbacks.put(epgInfo.getChannelId() + epgInfo.getEpgId(),
                        new AlarmCallback() {
                            @Override
                            public void onAlarm() {
                                itemHolder.appointView.setVisibility(View.GONE);
                                itemHolder.notAppointView.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                holder.notAppointView.setVisibility(View.VISIBLE);
            }
            setTextsGray(holder.timeView, holder.nameView);
            holder.scheduleView.setVisibility(View.GONE);
        }

        final EpgViewHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String canPlay = v.findViewById(R.id.name).getTag().toString();
                int pos = (int) v.findViewById(R.id.schedule).getTag();

                // Replay: marks PlayLive as not in live mode, posts a what = 3 message with the
                // entry's date, start time, length, id, name and isLive 1, then resets the player.
                // Clearing isPlaying and refreshing redraws this row red with onlive_ico.
                if (canPlay.equals("1")) {
                    if (handler != null) {
                        if (PlayLive.class.isInstance(context)) {
                            ((PlayLive) context).isLiveMode = false;
                        }
                        EPGInfo epgInfo = (EPGInfo) entities.get(pos);
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("date", epgInfo.getDate());
                        b.putString("beginTime", epgInfo.getBroadcastTime());
                        b.putInt("len", epgInfo.getLen());
                        b.putString("videoId", epgInfo.getEpgId());
                        b.putString("billName", epgInfo.getName());
                        b.putInt("isLive", 1);
                        msg.what = 3;
                        msg.setData(b);
                        handler.sendMessage(msg);
                        ((PlayLive) context).resetPlayState();
                        epgInfo.setIsPlaying(0);
                        EpgAdapter.this.notifyDataSetChanged();
                    }
                } else if (canPlay.equals("2")) {
                    clickHolder.scheduleView.setImageResource(R.drawable.onlive_ico);
                    if (handler != null) {
                        if (PlayLive.class.isInstance(context)) {
                            EPGInfo epgInfo = (EPGInfo) entities.get(pos);
                            Message msg = handler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("date", epgInfo.getDate());
                            b.putString("videoId", epgInfo.getEpgId());
                            b.putInt("isLive", 0);
                            ((PlayLive) context).resetPlayState();
                            ((PlayLive) context).resumePlayback();
                            epgInfo.setIsPlaying(0);
                            EpgAdapter.this.notifyDataSetChanged();
                        }
                    }
                } else if (canPlay.equals("0")) {
                    EPGInfo epgInfo = (EPGInfo) entities.get(pos);
                    // The same intent, with these extras, is passed to both cancelAlarm and
                    // addAlarm.
                    Intent intent = new Intent(EpgAdapter.this.context, Receiver.class);
                    intent.putExtra("channelId", epgInfo.getChannelId());
                    intent.putExtra("videoId", epgInfo.getEpgId());
                    intent.putExtra("channelName", epgInfo.getChannel());
                    intent.putExtra("videoName", epgInfo.getName());
                    intent.putExtra("appointDate", epgInfo.getDate());
                    intent.putExtra("appointTime", epgInfo.getBroadcastTime());
                    intent.putExtra("assetId", epgInfo.getAssetId());
                    intent.putExtra("categoryId", epgInfo.getCategoryId());

                    // The visible booked icon is the toggle state. If it is visible, the alarm is
                    // cancelled and the not-booked icon is shown. If it is hidden, an alarm is
                    // added whose callback later swaps back to not-booked.
                    if (clickHolder.appointView.getVisibility() == View.VISIBLE) {
                        AlarmScheduler.getInstance().cancelAlarm(EpgAdapter.this.context,
                                intent);
                        clickHolder.appointView.setVisibility(View.GONE);
                        clickHolder.notAppointView.setVisibility(View.VISIBLE);
                    } else {
                        AlarmScheduler.getInstance().addAlarm(EpgAdapter.this.context,
                                intent, new AlarmCallback() {
                                    @Override
                                    public void onAlarm() {
                                        clickHolder.appointView.setVisibility(View.GONE);
                                        clickHolder.notAppointView.setVisibility(View.VISIBLE);
                                    }
                                });
                        clickHolder.appointView.setVisibility(View.VISIBLE);
                        clickHolder.notAppointView.setVisibility(View.GONE);
                    }
                    // Reloads the booked set without redrawing, since the icons were already
                    // switched above.
                    EpgAdapter.this.updateAppointments();
                }
            }
        });

        return convertView;
    }

    /**
     * 设置文字颜色为红色
     */
    private void setTextsRed(TextView... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setTextColor(context.getResources().getColor(R.color.red_F0635C));
        }
    }

    /**
     * 设置文字颜色为灰色
     */
    private void setTextsGray(TextView... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setTextColor(context.getResources().getColor(R.color.gray_696969));
        }
    }

    /**
     * Caches the five row views. It is attached as the row's tag and refilled on every bind.
     */
    class EpgViewHolder {
        TextView timeView;
        TextView nameView;
        ImageView scheduleView;
        ImageView appointView;
        ImageView notAppointView;
    }

}
