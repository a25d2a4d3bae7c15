/*
 * Base fragment with a wait dialog reused across calls and an optional callback that subclasses
 * fire when their view is ready.
 */
package com.lanvitix.jb_clube.classes;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.R;

public class MyFragment extends Fragment {
    private ProgressDialog progressDialog;
    public String FRAGMENT_TAG = "";
    protected MyFragmentInterface viewDoneListener;
    protected View mView;
    /**
     * A timeout of 0 or less leaves the dialog up until hideWaitDialog; the Handler binds to the
     * calling thread's looper, so call this from a thread that has one.
     */
    protected void showWaitDialog(long timeOutMs){
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if(timeOutMs>0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWaitDialog();
                }
            }, timeOutMs);
    }

    protected void hideWaitDialog(){
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    protected void viewDone(){
        if(viewDoneListener != null){
            // Listener exceptions are printed and not passed on to the subclass.
            try {
                viewDoneListener.onViewDone();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setViewDoneListener(MyFragmentInterface listener){
        viewDoneListener = listener;
    }

    public interface MyFragmentInterface{
        void onViewDone();
    }
}
