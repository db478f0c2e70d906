/*
 * Builds a share dialog for a List model with four share targets and two buttons that turn list
 * sharing on or off. Each button gets a touch effect and an OnClick that reads the list at click
 * time, checks that it exists and is not empty, then either calls share with a target name or sets
 * the share flag.
 */
package com.bellatec.facehub.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.bellatec.facehub.models.List;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;

public class ListShareDialog extends DialogFragment {
	private List list;

	public void setList(List list) {
		this.list = list;
	}

	private ListShareDialog dialog = this;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Inflated without a parent because the AlertDialog becomes the container through setView.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.share_list_dialog, null);

		View qq = view.findViewById(R.id.list_share_qq);
		View wechat = view.findViewById(R.id.list_share_wechat);
		View timeline = view.findViewById(R.id.list_share_timeline);
		View weibo = view.findViewById(R.id.list_share_weibo);

		View on = view.findViewById(R.id.list_share_on);
		View off = view.findViewById(R.id.list_share_off);
		
		// Each view gets its own touch-effect instance.
		qq.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		wechat.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		timeline.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		weibo.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		on.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		off.setOnTouchListener(new HelpMethods.OnTouchEffect1());
		
		qq.setOnClickListener(new OnClick());
		wechat.setOnClickListener(new OnClick());
		timeline.setOnClickListener(new OnClick());
		weibo.setOnClickListener(new OnClick());
		on.setOnClickListener(new OnClick());
		off.setOnClickListener(new OnClick());

		
		// AlertDialog closes itself when a button is pressed, so the cancel listener needs no
		// body.
		builder.setView(view).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		return builder.create();
	}

	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The list is read on each click, so setList may be called after the dialog is shown;
			// a null list gives the retry toast.
			if (list == null)
				Toast.makeText(v.getContext(), "分享失败,请重试", Toast.LENGTH_SHORT).show();
			else {
				// An empty list blocks every button, including the on and off switches.
				if(list.getCount() < 1)
					Toast.makeText(v.getContext(), "空列表不能分享!", Toast.LENGTH_SHORT).show();
				else {
					switch (v.getId()) {
						case R.id.list_share_qq:
							list.share("qq");
							break;

						case R.id.list_share_wechat:
							list.share("wechat");
							break;

						case R.id.list_share_timeline:
							list.share("timeline");
							break;

						case R.id.list_share_weibo:
							list.share("weibo");
							break;

						case R.id.list_share_on:
							list.setCanShare(true);
							break;

						case R.id.list_share_off:
							list.setCanShare(false);
							break;
						default:
							Toast.makeText(v.getContext(), "分享失败,请重试", Toast.LENGTH_SHORT).show();
							break;
					}
				}
			}
		}
	}
}
