/*
 * Click listener that, on every click, reads a map stored in the view's tag under
 * R.id.statistics_data and queues an analytics Event built from it through ReportSender. When
 * constructed with a Context it then starts an activity chosen by the map's "type", "value" and
 * "class" entries. Subclasses may override onBeforeClick, which runs first, and navigate. A
 * missing tag or missing navigation entries end the click without effect, because the
 * NullPointerException is caught.
 */
package com.veldadex.statistics.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldadex.statistics.R;
import com.veldadex.statistics.core.ReportSender;
import com.veldadex.statistics.proto.ProtoMessages;

import java.util.Map;

public abstract class ClickHandler implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor; when null, clicks are recorded but never navigate.
     */
    private Context context;

    public ClickHandler() {

    }

    public ClickHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        onBeforeClick(view);

        try {
            // The tag must be a Map<String, Object>; a null tag makes recordClick throw the caught
            // NullPointerException.
            Map<String, Object> map = (Map<String, Object>) view.getTag(R.id.statistics_data);
            recordClick(map);

            // Handle navigation
            if (context != null) {
                // The event is queued before this, so a click is recorded even when navigation is
                // skipped or fails.
                navigate(map.get("type").toString(), map.get("value").toString(), context, map.get("class"));
            }
        } catch (NullPointerException e) {
        }
    }

    public void onBeforeClick(View view) {
    }

    /**
     * Each handled type stores value under its own extra and starts the same target; "bl_goods_id"
     * reuses the "goods_id" extra, and "url" also sets an empty "groupbuy_id". Unknown types start
     * nothing.
     */
    public void navigate(String type, String value, Context context, Object nextClass) {
        Intent intent = new Intent();
        switch (type){
            case "url":
                intent.putExtra("url", value);
                intent.putExtra("groupbuy_id", "");
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            case "goods":
                intent.putExtra("goods_id", value);
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            case "special":
                intent.putExtra("special_id", value);
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            case "keyword":
                intent.putExtra("words", value);
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            case "gc_id":
                intent.putExtra("gc_id", value);
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            case "bl_goods_id":
                intent.putExtra("goods_id", value);
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            case "bl_id":
                intent.putExtra("bl_id", value);
                intent.setClass(context, targetClass(nextClass));
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts a Class or an instance whose runtime class is used; a null nextClass throws
     * NullPointerException, which onClick catches.
     */
    private static Class<?> targetClass(Object nextClass) {
        return nextClass instanceof Class ? (Class<?>) nextClass : nextClass.getClass();
    }

    /**
     * Copies only the keys present, leaving protobuf defaults for missing ones; "dataType" and
     * "eventType" must hold the proto enum types or the cast throws.
     */
    private void recordClick(Map<String, Object> map) {
        ProtoMessages.EventData.Builder dataBuilder = ProtoMessages.EventData.newBuilder();
        if (map.containsKey("dataType")) {
            dataBuilder.setDataType((ProtoMessages.DataType)map.get("dataType"));
        }
        if (map.containsKey("seatId")) {
            dataBuilder.setSeatId(map.get("seatId").toString());
        }
        if (map.containsKey("targetId")) {
            dataBuilder.setTargetId(map.get("targetId").toString());
        }

        ProtoMessages.EventData data = dataBuilder.build(); // build the data

        ProtoMessages.Event.Builder eventBuilder = ProtoMessages.Event.newBuilder();
        eventBuilder.setTimestamp(System.currentTimeMillis());

        if (map.containsKey("eventType")) {
            eventBuilder.setEventType((ProtoMessages.EventType)map.get("eventType"));
        }
        eventBuilder.setData(data);

        ProtoMessages.Event event = eventBuilder.build(); // event completed

        ReportSender.getInstance().enqueue(event);
    }
}
