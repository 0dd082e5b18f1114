/*
 * Lists the channels of a live player as centered text rows, one per VideoInfo in Entities. The
 * row at selectedPosition is drawn red and the rest white. setSelectedPosition stores the index
 * and redraws the list, and a row click hands its position to the hosting PlayLive activity's
 * switchChannel.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayLive;

/**
 * 播放页选集adapter
 *
 */
public class ChannelAdapter extends BaseAdapter {
	private final String tag = ChannelAdapter.class.getSimpleName();
	/**
	 * item选中位置，初始为-1，即未选中任何数据。
	 */
	private int selectedPosition = -1;

	private Context context;
	private Entities entities;

	public ChannelAdapter(Context context, Entities entities) {
		this.context = context;
		this.entities = entities;
	}

	/**
	 * Any index outside the list, such as the initial -1, leaves every row white.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_textview, null);
		} else {
			view = convertView;
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		// Each entry is cast to VideoInfo, so Entities must hold only that type here.
		text.setText(((VideoInfo) entities.get(position)).getName() + "");
		text.setGravity(Gravity.CENTER);
		if (position == selectedPosition) {
			text.setTextColor(context.getResources().getColor(R.color.red_F0635C));
		} else {
			text.setTextColor(context.getResources().getColor(R.color.white));
		}

		// The listener is replaced on every bind, so a recycled row calls switchChannel with its
		// current position; context must be a PlayLive or the cast throws.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((PlayLive) context).switchChannel(position);
			}
		});

		return view;
	}
}
