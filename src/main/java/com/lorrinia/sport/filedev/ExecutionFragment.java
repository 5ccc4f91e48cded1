package com.lorrinia.sport.filedev;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinia.sport.R;

public class ExecutionFragment extends Fragment {

    @Override
    public void onCreate(@android.support.a.ad Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @android.support.a.ad
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.a.ad ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, because the container only supplies layout params and the
        // fragment attaches the view itself.
        return inflater.inflate(R.layout.excution,container,false);

    }
}
