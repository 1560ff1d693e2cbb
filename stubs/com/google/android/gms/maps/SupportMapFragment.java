package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import h4.c_2;
import h4.e_2;

/**
 * Stand-in for the map service's map fragment (Google Maps), which can't run here: it shows a
 * plain placeholder, and P1(callback) hands its map (h4.c_2) to callback.b(...) on the main
 * thread once the placeholder exists.
 */
public class SupportMapFragment extends Fragment {

    private final List<e_2> callbacks = new ArrayList<>();
    private c_2 map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        map = new c_2(placeholder);
        handOver();
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void P1(e_2 callback) {
        callbacks.add(callback);
        handOver();
    }

    private void handOver() {
        if (map == null) {
            return;
        }
        final c_2 readyMap = map;
        for (final e_2 callback : callbacks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.b(readyMap);
                }
            });
        }
        callbacks.clear();
    }
}
