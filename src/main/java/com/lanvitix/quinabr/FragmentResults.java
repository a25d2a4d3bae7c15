/*
 * Shows the QuinaBr draw results for one picked date, grouped by draw group, and lets the user
 * print a chosen subset. Picking a date calls update, which fetches all results for that date and
 * passes the QuinaBr list to updateDisplay. updateDisplay groups the draws into raffleGroups
 * through buildList and adds one expandable button per group. The print button opens RafflesDialog
 * over the same raffleGroups; the draws picked there are regrouped into toPrint and sent to the
 * printer with the chosen Date. Date, Results and raffleGroups are shared by these steps, and
 * printing is only enabled after a fetch succeeds.
 */
package com.lanvitix.quinabr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.quinabr.classes.MyToggleButton;
import com.lanvitix.quinabr.classes.RaffleGroupInfo;
import com.lanvitix.quinabr.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
	private ResultsInfo Results;
	private FragmentResults4Interface listener;
	private TextView tv;
	private Button btDate;
	private Button btPrint;
	/**
	 * Date last chosen in the picker. It is null until the first pick and is used both for the
	 * fetch and as the date passed to the printer.
	 */
	private Calendar Date;
	private LinearLayout llViewRoot;
	/**
	 * Groups of draws from the last successful fetch. They are rebuilt on each fetch and handed to
	 * the print dialog as its group list.
	 */
	private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<RaffleGroupInfo>();
	/**
	 * Groups made only of the draws chosen in the print dialog; cleared and refilled on each OK
	 * before printing.
	 */
	private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<RaffleGroupInfo>();

	public interface FragmentResults4Interface {
		public void onClose();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls, so a later onCreateView reuses it and only
		// rewires the listeners.
		if (mView == null)
			mView = inflater.inflate(R.layout.fragment_results, container, false);
		llViewRoot = (LinearLayout) mView.findViewById(R.id.llViewRoot);

		mView.findViewById(R.id.button19).setVisibility(View.GONE);
		mView.findViewById(R.id.textView15).setVisibility(View.GONE);
		mView.findViewById(R.id.textView16).setVisibility(View.GONE);

		tv = (TextView) mView.findViewById(R.id.textView);

		btDate = (Button) mView.findViewById(R.id.button14);
		btDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker callback gets null when no date is given; the previous Date and
				// display are then left as they are.
				final MyDatePickerDialog picker = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, cal -> {
					if (cal != null) {
						Date = cal;
						update();
					}
				});
				picker.show();
			}
		});

		mView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});

		btPrint = (Button) mView.findViewById(R.id.button2);
		// Printing stays disabled until updateDisplay has groups from a successful fetch to offer.
		btPrint.setEnabled(false);

		// Without a printer the button is hidden entirely, not just disabled.
		if (!PrinterAgent.PrinterAvailable) {
			btPrint.setVisibility(View.GONE);
		} else {
			btPrint.setVisibility(View.VISIBLE);
		}

		btPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RafflesDialog rafflesDialog = new RafflesDialog(getContext());
				rafflesDialog.setGroups(raffleGroups);
				rafflesDialog.setListener(new RafflesDialog.RafflesDialogInterface() {
					@Override
					public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles) {
						dialog.dismiss();
						showWaitDialog(2000);
						// The dialog returns the picks as one flat list, so they are regrouped by
						// name before printing, under the date the results were fetched for.
						buildList(toPrint, selectedRaffles);
						PrinterAgent.printResultsQuinaBr(getActivity(), toPrint, Date);
					}

					@Override
					public void onCancel(RafflesDialog dialog) {
						dialog.dismiss();
					}
				});
				rafflesDialog.show();
			}
		});

		// The close button wired above is hidden here, so its handler only runs if the button is
		// shown again.
		mView.findViewById(R.id.button1).setVisibility(View.GONE);

		btDate.setText(R.string.data);
		tv.setText(R.string.selecione_a_data);
		tv.setVisibility(View.VISIBLE);

		return mView;
	}

	/**
	 * Regroups a flat draw list by GroupName into list, which is emptied first. Example: draws in
	 * groups A, empty and A give two groups: A with two draws, and the R.string.outras group with
	 * one. With no activity, findOrCreateInListByName returns null and building stops, leaving
	 * only the draws handled so far.
	 */
	private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> selectedRaffles) {
		list.clear();
		RaffleGroupInfo groupInfo;
		for (RaffleInfo r : selectedRaffles) {
			groupInfo = findOrCreateInListByName(list, r.GroupName);
			if (groupInfo == null)
				return;
			groupInfo.addRaffle(r);
		}
	}

	/**
	 * Returns the group in list whose Name equals name, or adds a new group at the end when none
	 * matches. An empty name stands for the R.string.outras group, so all unnamed draws land
	 * together. Reading that string needs an attached activity.
	 */
	private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
		Context ctx = getActivity();
		if (ctx == null)
			return null;

		if (name.length() == 0) {
			name = ctx.getString(R.string.outras);
		}
		for (RaffleGroupInfo g : list) {
			if (g.Name == null) {
				name = ctx.getString(R.string.outras);
			}
			if (g.Name.equals(name)) {
				return g;
			}
		}
		RaffleGroupInfo newone = new RaffleGroupInfo(name);
		list.add(newone);
		return newone;
	}

	/**
	 * Disables both buttons so no second fetch or print starts during the request, and writes the
	 * date on its button as dd/MM/yyyy. hideWaitDialog is the first step of the callback, on
	 * success and on failure alike.
	 */
	private void update() {
		// The root is emptied of earlier group buttons and result texts, and tv is added back to
		// carry the status text.
		llViewRoot.removeAllViews();
		llViewRoot.addView(tv);
		btPrint.setEnabled(false);
		btDate.setEnabled(false);
		tv.setText(getString(R.string.aguarde_));
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.VISIBLE);
		btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
		showWaitDialog(0);
		TransactionHelper th = new TransactionHelper();
		// On success the response data is the day's ResultsInfo, stamped with the requested Date.
		// On failure the data is the message text shown in tv, and only the date button is
		// re-enabled for another try.
		th.getResultsAll(getContext(), Date, 8, response -> {
			hideWaitDialog();
			if (response.Success) {
				Results = (ResultsInfo) response.Data;
				Results.Date = Date;
			} else {
				tv.setText((String) response.Data);
				btDate.setEnabled(true);
				return;
			}
			updateDisplay(Results.QuinaBr);
		});
	}

	/**
	 * Rebuilds raffleGroups from data and adds one button per group below the status text, in
	 * group order. Each button shows + or - in front of the group name, and that prefix alone
	 * decides whether a click expands or collapses.
	 */
	private void updateDisplay(ArrayList<RaffleInfo> data) {
		buildList(raffleGroups, data);
		tv.setGravity(Gravity.START);
		btDate.setEnabled(true);
		// Print is enabled as soon as results exist, then narrowed at the end to whether they hold
		// any draw. An exception while building the buttons leaves this first setting in place.
		btPrint.setEnabled(Results != null);
		try {
			tv.setText("");
			tv.setVisibility(View.GONE);

			for (final RaffleGroupInfo groupInfo : raffleGroups) {
				final Button bt = new Button(getContext());
				bt.setText("+ " + groupInfo.Name);
				// tag holds the group and, once expanded, its results view
				bt.setTag(new Object[]{groupInfo, null});
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button clicked = (Button) v;
						// Slot 1 of the tag is null until the first expand, when the results text
						// is created and the tag is replaced with one that holds it.
						TextView tv = (TextView) ((Object[]) v.getTag())[1];
						if (clicked.getText().toString().startsWith("+")) {
							RaffleGroupInfo groupInfo = (RaffleGroupInfo) ((Object[]) v.getTag())[0];
							clicked.setText("- " + groupInfo.Name);
							if (tv == null) {
								tv = new TextView(getContext());
								Calendar cal = Calendar.getInstance();
								// Only the group's first date entry is formatted, with its key
								// read as the draw time in milliseconds.
								long d = groupInfo.RaffleDates.keyAt(0);
								cal.setTimeInMillis(d);
								String s = ResultsInfo.getFormattedQuinaBr(groupInfo.RaffleDates.get(d), cal);
								tv.setText(s);
								v.setTag(new Object[]{groupInfo, tv});
								// Inserted right after its button, so the text appears under the
								// group it belongs to.
								llViewRoot.addView(tv, llViewRoot.indexOfChild(clicked) + 1);
							} else {
								tv.setVisibility(View.VISIBLE);
							}

						} else {
							bt.setText("+ " + groupInfo.Name);
							// A minus prefix is only set after an expand, so the text view exists
							// when this branch runs.
							tv.setVisibility(View.GONE);
						}
					}
				});
				llViewRoot.addView(bt);
			}

			btPrint.setEnabled(Results.hasAny());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(FragmentResults4Interface l) {
		listener = l;
	}

	/**
	 * Two-step picker over the fetched groups. Step 0 lists the groups; tapping one shows that
	 * group's draws as toggles (step 1), and the back image button returns to the groups.
	 * selectedRaffles keeps picks across both steps and all groups, OK hands that list to the
	 * listener, and the dialog never dismisses itself.
	 */
	static class RafflesDialog extends Dialog {
		private final Context context;
		RafflesDialogInterface listener;
		/**
		 * 0 while the group list is shown, 1 while one group's draws are shown; item clicks and
		 * the back button branch on it.
		 */
		private int step = 0;
		private RaffleGroupInfo selectedRaffleGroupInfo;
		private ArrayList<RaffleInfo> selectedRaffles;
		private ArrayList<RaffleGroupInfo> raffleGroups;
		private ListView lv;
		private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (step) {
					case 0:
						selectedRaffleGroupInfo = raffleGroups.get(position);
						switchToRaffles();
						step = 1;
						break;

					case 1:
						MyToggleButton vv = ((MyToggleButton) view);
						RaffleInfo r = vv.getRaffle();
						// A tap moves the draw in or out of selectedRaffles, depending on whether
						// one with its Id is already there, and the toggle's check mark follows.
						boolean selected = isRaffleSelected(r);
						if (!selected) {
							selectedRaffles.add(r);
						} else {
							selectedRaffles.remove(r);
						}
						vv.setChecked(!selected);
						((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
						break;
				}
			}
		};

		public RafflesDialog(Context context) {
			super(context);
			this.context = context;
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// The window feature is requested before setContentView, since Android requires
			// features to be requested before any content is added.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.raffles_dialog4);

			lv = (ListView) findViewById(R.id.lv);
			lv.setOnItemClickListener(onItemClickListener);

			findViewById(R.id.progressBar3).setVisibility(View.GONE);

			((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (step == 1) {
						switchToGroups();
						step = 0;
					}
				}
			});
			selectedRaffles = new ArrayList<RaffleInfo>();
		}

		public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
			this.raffleGroups = raffleGroups;
		}

		public void setListener(RafflesDialogInterface listener) {
			this.listener = listener;
		}

		@Override
		protected void onStart() {
			super.onStart();
			findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();
			// Each start rewires OK and Cancel, then shows the group list.
			findViewById(R.id.button26).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOk(RafflesDialog.this, selectedRaffles);
					}
				}
			});
			findViewById(R.id.button25).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel(RafflesDialog.this);
					}
				}
			});
			switchToGroups();
		}

		private void switchToGroups() {
			BaseAdapter gridViewAdapter = new RafflesDialogGroups();
			lv.setAdapter(gridViewAdapter);
		}

		private void switchToRaffles() {
			BaseAdapter gridViewAdapter = new RafflesDialogRaffles();
			lv.setAdapter(gridViewAdapter);
		}

		/**
		 * Linear search by Id over the current picks.
		 */
		private boolean isRaffleSelected(RaffleInfo r) {
			for (RaffleInfo rr : selectedRaffles) {
				if (rr.Id == r.Id)
					return true;
			}
			return false;
		}

		public interface RafflesDialogInterface {
			void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles);

			void onCancel(RafflesDialog dialog);
		}

		/**
		 * Lists every group, each with a summary of the draws picked from it.
		 */
		class RafflesDialogGroups extends BaseAdapter {

			public RafflesDialogGroups() {
			}

			@Override
			public int getCount() {
				return raffleGroups.size();
			}

			@Override
			public Object getItem(int position) {
				return raffleGroups.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (context == null)
					return convertView;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A fresh row is inflated for each position; convertView is not reused.
				View view = inflater.inflate(R.layout.raffle_group_date, null);
				// The row is neither clickable nor focusable, so taps reach the list's item-click
				// listener.
				view.setClickable(false);
				view.setFocusable(false);
				RaffleGroupInfo groupInfo = raffleGroups.get(position);

				TextView tv = (TextView) view.findViewById(R.id.textView33);
				tv.setText(groupInfo.Name);

				view.setSelected(false);
				tv = (TextView) view.findViewById(R.id.textView34);
				String s = "";
				for (RaffleInfo r : selectedRaffles) {
					// An empty GroupName maps to the R.string.outras name, the same rule buildList
					// uses, so unnamed draws match that group's row. Each match adds a "date -
					// name" line joined with <br/> for Html.fromHtml, and the row is marked
					// selected 100 ms later.
					if ((r.GroupName.length() == 0 ? context.getString(R.string.outras) : r.GroupName).equals(groupInfo.Name)) {
						s += Globals.dateToString(r.Date) + " - " + r.Name + "<br/>";
						final View vz = view;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								vz.setSelected(true);
							}
						}, 100);
					}
				}
				tv.setText(Html.fromHtml(s));
				return view;
			}
		}

		/**
		 * Lists the draws in the first date entry of selectedRaffleGroupInfo, with each draw's Id
		 * as its item id. It is only used after a group has been picked in step 0.
		 */
		class RafflesDialogRaffles extends BaseAdapter {
			@Override
			public int getCount() {
				return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
			}

			@Override
			public Object getItem(int position) {
				return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
			}

			@Override
			public long getItemId(int position) {
				return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position).Id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final RaffleInfo r = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
				View view;
				view = new MyToggleButton(getContext(), r);
				final View vz = view;
				// The toggle must not take the tap itself, so that onItemClickListener can flip
				// the selection.
				view.setClickable(false);
				view.setFocusable(false);
				Handler handler = new Handler();
				// The checked state is set now, and again when the posted runnable runs on the
				// main looper.
				handler.post(new Runnable() {
					public void run() {
						((MyToggleButton) vz).setChecked(isRaffleSelected(r));
					}
				});

				MyToggleButton myToggleButton = (MyToggleButton) view;
				myToggleButton.setChecked(isRaffleSelected(r));

				return view;
			}
		}
	}

}
