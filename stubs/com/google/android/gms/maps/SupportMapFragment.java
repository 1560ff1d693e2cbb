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

/**
 * Stand-in for the map service's map fragment (Google Maps), which can't run here: it shows a
 * plain placeholder, and getMapAsync(callback) hands its map to callback.onMapReady(...) on the main
 * thread once the placeholder exists.
 */
public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        map = new GoogleMap(placeholder);
        handOver();
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        handOver();
    }

    private void handOver() {
        if (map == null) {
            return;
        }
        final GoogleMap readyMap = map;
        for (final OnMapReadyCallback callback : callbacks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(readyMap);
                }
            });
        }
        callbacks.clear();
    }
}
