/*
 * A three-button screen for switching a rogue cat mode. Each tap shows a progress dialog that
 * cannot be cancelled and sends a close function message to the service engine. Two seconds later
 * it dismisses the dialog, calls the host activity's commonStop and sends the message for the
 * chosen mode. It then opens AlwaysActivity for modes 1 and 2 with "type" 0 or 1, or
 * SuddenlyActivity for mode 3 with "type" 2. The handler holds that delayed step, and
 * onDestroyView drops it and the dialog.
 */
package com.brarero.foh_100.ui.Hooligan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brarero.foh_100.R;
import com.brarero.foh_100_fr.mvp.always.AlwaysActivity;
import com.brarero.foh_100.mvp.suddenly.SuddenlyActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;

public class HooliganCatFragment extends Fragment implements View.OnClickListener {

    protected ProgressDialog progressDialog;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; handleMessage only calls super, and the handler is used just to post
     * the delayed switch.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static HooliganCatFragment newInstance(String param1, String param2) {
        HooliganCatFragment fragment = new HooliganCatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_hooligan_fragment_cat, container, false);
        view.findViewById(R.id.mode1).setOnClickListener(this);
        view.findViewById(R.id.mode2).setOnClickListener(this);
        view.findViewById(R.id.mode3).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the pending two-second switch so it cannot call getActivity() or startActivity
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(final View v) {

        // Each click makes a new dialog and overwrites the field, so the delayed task dismisses
        // only the latest one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.tips);
        progressDialog.setMessage(getResources().getString(R.string.rogue_cat_switching_rogue_cat_mode));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The close message goes out at once, while the mode message is only sent after the delay.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent();
                ((MainActivity) getActivity()).commonStop();
                // The clicked view's id picks the "type" extra, the target activity and the
                // function message together.
                if (v.getId() == R.id.mode1) {
                    intent.putExtra("type", 0);
                    intent.setClass(getContext(), AlwaysActivity.class);
                    ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue1));
                } else if (v.getId() == R.id.mode2) {
                    intent.putExtra("type", 1);
                    intent.setClass(getContext(), AlwaysActivity.class);
                    ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue2));
                } else if (v.getId() == R.id.mode3) {
                    intent.putExtra("type",2);
                    intent.setClass(getContext(), SuddenlyActivity.class);
                    ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue3));
                }
                startActivity(intent);
            }
        }, 2000);

    }

}
