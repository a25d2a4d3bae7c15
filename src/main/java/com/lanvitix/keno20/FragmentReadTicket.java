/*
 * Collects a ticket serial and verification code, typed into two fields or read from a scanned
 * code with the camera, and passes them to the listener's onFinish. The camera button switches
 * between the typed form and the scanner panel, and the visibility of scanner_root is the only
 * record of which mode is on. onPause stops the scanner and onResume restarts it when that mode is
 * on. setTitle and setButton keep their text so that calls made before the view exists are applied
 * in onCreateView.
 */
package com.lanvitix.keno20;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.Scanner;

public class FragmentReadTicket extends MyFragment {
	public interface ReadTicketFragmentInterface {
		/**
		 * Receives the serial and the code, or two nulls when button6 is tapped.
		 */
		void onFinish(String Serial, String Code);
	}

	/**
	 * The field is static, so every instance shares it and the listener set last receives every
	 * result.
	 */
	private static ReadTicketFragmentInterface listener;
	public void setListener(ReadTicketFragmentInterface l) { listener = l; }

	public FragmentReadTicket() { FRAGMENT_TAG = "fragment_tag_read_ticket"; }

	private EditText etNumber, etCode;
	private Button bt;
	private ImageButton camera;

	/**
	 * Cached by setTitle and setButton and applied in onCreateView, because those setters can run
	 * before mView exists.
	 */
	private String titleText, btText;

	private FrameLayout scanner_cont; private RelativeLayout scanner_root;
	private Scanner scanner;
	private ToneGenerator toneGen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);
		}

		bt = mView.findViewById(R.id.button1);

		etNumber = mView.findViewById(R.id.editText1);
		etCode = mView.findViewById(R.id.editText2);

		camera = mView.findViewById(R.id.imageButton1);

		scanner_cont = mView.findViewById(R.id.frameLayout1);
		scanner_root = mView.findViewById(R.id.RelativeLayout1);

		etCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once the code field holds exactly six characters the keyboard closes and the
				// button is enabled; a shorter code does not disable the button again.
				if (etCode.getText().toString().length() == 6) {
					hideKeyboardFrom(etCode);
					bt.setEnabled(true);
				}
			}
		});

		bt.setOnClickListener(v -> {
			String NrVal = etNumber.getText().toString();
			String Code = etCode.getText().toString();

			// Checks run in this order: number empty, code empty, then number parsable as an int.
			// For example "12a" fails, and so does "2147483648" because it is larger than the int
			// range; the parsed value itself is not used.
			if (NrVal.length() == 0) {
				Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_n_mero_do_bilhete));
				etNumber.requestFocus();
				return;
			}

			if (Code.length() == 0) {
				Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_c_digo_de_verifica_o));
				etCode.requestFocus();
				return;
			}

			try {
				Integer.parseInt(NrVal);
			} catch (NumberFormatException e) {
				Globals.showMessage(getActivity(), getActivity().getString(R.string.n_mero_do_bilhete_inv_lido));
				etNumber.selectAll();
				etNumber.requestFocus();
				return;
			}

			// Disabled after reporting, so a second tap cannot send the same pair again; the text
			// watcher enables it once the code field changes and holds six characters.
			bt.setEnabled(false);

			if (listener != null) listener.onFinish(NrVal, Code);
		});

		camera.setOnClickListener(v -> {
			// Scanner mode is on, so this restores the typed form. A failing stop, for example
			// when no scanner was ever created, is ignored.
			if (isScannerActive()) {
				scanner_root.setVisibility(View.GONE);
				bt.setVisibility(View.VISIBLE);
				etNumber.setVisibility(View.VISIBLE);
				etCode.setVisibility(View.VISIBLE);
				camera.setImageResource(R.drawable.camera);
				try { scanner.stop(); } catch(Exception e) { }
				return;
			}

			bt.setVisibility(View.GONE);
			etNumber.setVisibility(View.GONE);
			etCode.setVisibility(View.GONE);
			scanner_root.setVisibility(View.VISIBLE);
			camera.setImageResource(R.drawable.keyboard);

			try {
				// The scanner is created and initialised only on the first switch to scan mode;
				// later switches only call startScan.
				if (scanner == null) {
					initScanner();
					scanner.init();
				}

				scanner.startScan();
			} catch(Exception e) { }
		});

		mView.findViewById(R.id.button6).setOnClickListener(v -> {
			if (listener != null) listener.onFinish(null, null);
		});

		// Every view creation starts in typed mode, whatever mode was showing before.
		scanner_root.setVisibility(View.GONE);
		bt.setVisibility(View.VISIBLE);
		etNumber.setVisibility(View.VISIBLE);
		etCode.setVisibility(View.VISIBLE);
		camera.setImageResource(R.drawable.camera);

		// The camera button works only if the camera permission is already granted, and a missing
		// context counts as denied; this fragment never asks for the permission.
		int permissionCheck = PackageManager.PERMISSION_DENIED;
		if (getContext() != null) permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
		camera.setEnabled(permissionCheck == PackageManager.PERMISSION_GRANTED);

		setTitle(titleText);
		setButton(btText);

		final Handler h = new Handler();
		// The fields are cleared in a posted task, so this runs after onCreateView has returned.
		h.postDelayed(() -> {
			etNumber.setText("");
			etCode.setText("");
		}, 1);

		viewDone();

		return mView;
	}

	/**
	 * Scan mode is read from the panel's visibility rather than from a separate flag, so the two
	 * cannot disagree.
	 */
	private boolean isScannerActive() {
		return scanner_root.getVisibility() == View.VISIBLE;
	}

	public void hideKeyboardFrom(View view) {
		Activity a = getActivity();
		if (a == null) return;

		InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Tapping the preview container asks the scanner to autofocus. If the Scanner constructor
	 * throws, the error is swallowed and scanner stays null, and later scanner calls fail inside
	 * their own try blocks.
	 */
	private void initScanner() {
		scanner_cont.setOnClickListener(v -> { try { scanner.autoFocus(); } catch(Exception e) { } });

		try {
			scanner = new Scanner(getActivity(), scanner_cont, codes -> {
				beep();

				// Only the first decoded code is used.
				String code = codes[0];

				String[] codePieces = code.split("\\|");

				// The scanned text must split on '|' into exactly six fields. Otherwise a message
				// is shown and scanning resumes once it is dismissed.
				if (codePieces.length != 6) {
					Globals.showMessage(getActivity(), getActivity().getString(R.string.c_digo_inv_lido), () -> scanner.startScan());
					return;
				}

				if (codePieces[0].contains("//")) codePieces[0] = codePieces[0].substring(codePieces[0].indexOf("//") + 2);
				codePieces[0] = codePieces[0].replace("/", "");

				if (!codePieces[0].equals(NetServices.SERVER_BASE.replace("/", ""))) {
					Globals.showMessage(getActivity(), getActivity().getString(R.string.bilhete_pertence_a_outro_sistema), () -> scanner.startScan());
					return;
				}

				// Field 5 is the serial and field 4 the code; fields 1 to 3 are not read here.
				String Serial = codePieces[5];
				String Code = codePieces[4];

				if (listener != null) listener.onFinish(Serial, Code);
			});
		} catch (Exception e) {}
	}

	private void beep() {
		// Created once on the notification stream at volume 100, reused for every beep and
		// released in onDestroy.
		if (toneGen == null) toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
	}

	public void setTitle(String text) {
		titleText = text;

		// Before the view exists only the cached text is updated, and onCreateView applies it
		// later.
		if (mView == null) return;

		TextView tv = mView.findViewById(R.id.textView1);
		tv.setText(text);
	}

	public void setButton(String text) {
		btText = text;

		if (mView == null) return;

		bt.setText(text);
	}

	@Override
	public void onPause() {
		// The scanner may be null if scan mode was never used; the resulting exception is ignored.
		try { scanner.stop(); } catch(Exception e) { }
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			// The scanner is initialised again and restarted only if the scan panel was showing
			// when the fragment paused.
			if (isScannerActive()) {
				scanner.init();
				scanner.startScan();
			}
		} catch(Exception e) { }

		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (toneGen != null) {
			toneGen.release();
			toneGen = null;
		}
		super.onDestroy();
	}

}
