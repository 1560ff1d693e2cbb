package adapters;

import java.util.ArrayList;

import adapter.ThemeAdapter;

/**
 * Background thumbnails of the detector's background sheet, shown as the theme thumbnails are. A
 * tap reports the thumbnail's position.
 */
public class BackgroundAdapter extends ThemeAdapter {

	public interface Callback {
		void onItemClick(int position);
	}

	public BackgroundAdapter(ArrayList<Integer> images, Callback callback) {
		super(images, callback::onItemClick);
	}
}
