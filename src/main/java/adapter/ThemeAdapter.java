/*
 * Shows a list of drawable resource ids as fixed-size thumbnails in a RecyclerView and reports a
 * tapped thumbnail's adapter position to a Callback. Each holder sets its click listener once, in
 * its constructor, and reads the position only at tap time, so the position stays right after the
 * holder is rebound to another item.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The theme thumbnails of the standard detector's theme sheet (and the digital detector's
 * background sheet); a tap reports the position.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    public interface Callback {
        void onItemSelected(int position);
    }

    /**
     * The caller's list itself is kept, not a copy, so later changes to it show only after the
     * adapter is notified.
     */
    private final ArrayList<Integer> images;
    private final Callback callback;

    public ThemeAdapter(ArrayList<Integer> images, Callback callback) {
        this.images = images;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 96 dp to pixels for the height; the width is two thirds of it. At density 2,
        // size is 192 and the thumbnail is 128 px wide by 192 px tall.
        int size = (int) (96 * parent.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size * 2 / 3, size));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The padding is 8 raw pixels, not dp.
        image.setPadding(8, 8, 8, 8);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each list entry goes to setImageResource, so it must be a drawable resource id.
        holder.image.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while updates are
                    // pending, and it is passed on as it is.
                    callback.onItemSelected(getAdapterPosition());
                }
            });
        }
    }
}
