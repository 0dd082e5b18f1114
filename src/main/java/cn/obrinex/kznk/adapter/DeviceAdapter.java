/*
 * Shows DLNA devices in a ListView through an ArrayAdapter that is also given the caller's device
 * list. Each row holds one TextView with the device's toString text, and rows are recycled through
 * a holder kept in the view's tag.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import com.veldadex.dlna.DlnaDevice;

import java.util.ArrayList;

public class DeviceAdapter extends ArrayAdapter<DlnaDevice> {
    private static final String TAG = "DeviceAdapter";
    private LayoutInflater inflater;
    /**
     * getCount and getView read this reference, so the rows follow whatever the list holds when
     * the list is redrawn.
     */
    private ArrayList<DlnaDevice> devices;
    public int selectedPosition = 0;

    public DeviceAdapter(Context context, int textViewResourceId, ArrayList<DlnaDevice> playList){
        super(context, textViewResourceId, playList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = playList;
    }

    @Override
    public int getCount(){
        return devices.size();
    }

    @Override
    public long getItemId(int position){
        // The id is the row position, so ids change if devices are added or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parentView){
        DeviceViewHolder deviceViewHolder;

        if(view==null){
            // A view from item_dmr is created only when no recycled view is passed in; the holder
            // stored in its tag saves the TextView lookup on later calls.
            view=inflater.inflate(R.layout.item_dmr, null);
            deviceViewHolder= new DeviceViewHolder();

            deviceViewHolder.nameText=(TextView)view.findViewById(R.id.dmr_name_tv);

            view.setTag(deviceViewHolder);
        } else{
            deviceViewHolder=(DeviceViewHolder)view.getTag();
        }

        DlnaDevice dev=devices.get(index);
        deviceViewHolder.nameText.setText(dev.toString());

        return view;
    }

    public final class DeviceViewHolder{
        public TextView nameText;
    }


}
