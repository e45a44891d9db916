/*
 * Progress screen for a firmware upload whose widgets are driven by the hosting activity, not by
 * the fragment itself. The host must implement OnCompleteListener: onAttach checks this, and once
 * the views are bound onViewCreated calls onComplete. After that call the getters return the
 * progress bars and text views instead of null.
 */
package com.ixrevo.smokebeat.firmwareupdate;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrevo.smokebeat.R;

public class UpdatingFragment extends Fragment {
    public static final String NAME = "UpdatingFragment";
    ProgressBar mProgressBar;
    TextView mTextPercentage, mTextUploading;
    ProgressBar mWaitingProgress;
    private OnCompleteListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrown with a message naming the host, so a missing interface fails at attach time
            // and not later at the onComplete call.
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.updating_fragment, container, false);
        mProgressBar = view.findViewById(R.id.circularProgressbar);
        mTextPercentage = view.findViewById(R.id.textviewProgress);
        mTextUploading = view.findViewById(R.id.textviewUploading);
        mWaitingProgress = view.findViewById(R.id.waiting_progress);
        return view;
    }

    /**
     * Runs after onCreateView has assigned all four view fields, so the listener can use the
     * getters at once.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notify on complete of view created
        mListener.onComplete();
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getTextPercentage() {
        return mTextPercentage;
    }

    public TextView getTextUploading() {
        return mTextUploading;
    }

    public ProgressBar getWaitingProgress() {
        return mWaitingProgress;
    }

    /**
     * The host activity implements this; onComplete fires on each creation of the fragment's view.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
