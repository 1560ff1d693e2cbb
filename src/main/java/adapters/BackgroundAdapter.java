package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Background thumbnails of the detector's background sheet. A tap reports the thumbnail's position.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
	private final ArrayList<Integer> images;
	private final Callback callback;

	public interface Callback {
		void onItemClick(int position);
	}

	public BackgroundAdapter(ArrayList<Integer> images, Callback callback) {
		this.images = images;
		this.callback = callback;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		int size = (int) (96 * parent.getResources().getDisplayMetrics().density);
		ImageView imageView = new ImageView(parent.getContext());
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
		lp.setMargins(size / 12, size / 12, size / 12, size / 12);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return new ViewHolder(imageView);
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		holder.imageView.setImageResource(images.get(position));
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onItemClick(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView imageView;

		ViewHolder(ImageView imageView) {
			super(imageView);
			this.imageView = imageView;
		}
	}
}
